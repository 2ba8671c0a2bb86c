// Stand-in for the AMap SDK's BitmapDescriptor: the drawable resource an icon is drawn from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
