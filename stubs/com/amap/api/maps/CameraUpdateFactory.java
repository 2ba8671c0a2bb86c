// Stand-in for the AMap SDK's CameraUpdateFactory: the camera changes the code asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(p -> new CameraPosition(p.target, zoom, p.tilt, p.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(p -> new CameraPosition(p.target, p.zoom + 1, p.tilt, p.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(p -> new CameraPosition(p.target, p.zoom - 1, p.tilt, p.bearing));
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(p -> new CameraPosition(p.target, p.zoom, tilt, p.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(p -> position);
    }
}
