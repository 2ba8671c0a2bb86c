package com.calnedex.babycaret6.bean;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded pictures, keyed by path, using an eighth of the heap (in KB).
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
