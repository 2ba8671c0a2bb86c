// Stand-in for the in-app zxing scanner screen: the camera is a device, so the "photo" is the picture
// file named by the system property zxing.picture; its QR code is decoded with zxing core and returned.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CaptureActivity extends Activity {

    /** Finishes at once: RESULT_OK with the code's text as the extra "result", else RESULT_CANCELED. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty("zxing.picture"));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }

    /** The QR code's text, or null when there is no picture or no code in it. */
    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
