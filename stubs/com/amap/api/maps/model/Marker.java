// Stand-in for the AMap SDK's Marker: a marker on the map whose info window can be shown or hidden.
package com.amap.api.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> infoWindowChanged;
    private boolean infoWindowShown;

    /** infoWindowChanged: the map's hook, told whenever showInfoWindow or hideInfoWindow is called. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowChanged) {
        this.options = options;
        this.infoWindowChanged = infoWindowChanged;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        infoWindowChanged.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowChanged.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
