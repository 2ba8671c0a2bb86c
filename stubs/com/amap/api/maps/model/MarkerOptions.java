// Stand-in for the AMap SDK's MarkerOptions: what a marker shows and where.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private int infoWindowOffsetX;
    private int infoWindowOffsetY;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Markers are not dragged in the stand-in. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The stand-in shows no snippet. */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    /** Shift of the info window from its place above the icon, in pixels. */
    public MarkerOptions setInfoWindowOffset(int x, int y) {
        infoWindowOffsetX = x;
        infoWindowOffsetY = y;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }
}
