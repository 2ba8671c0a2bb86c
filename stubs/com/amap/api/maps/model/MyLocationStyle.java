// Stand-in for the AMap SDK's MyLocationStyle: the icon the phone's position is drawn with.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    /** The accuracy circle's look; the stand-in draws no accuracy circle. */
    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    /**
     * Ignored too, unlike AMap, where this colour fills the accuracy circle.
     */
    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
