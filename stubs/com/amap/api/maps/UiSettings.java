// Stand-in for the AMap SDK's UiSettings: the map's own buttons and gestures. The stand-in map has
// none of them besides taps, so these settings change nothing.
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }
}
