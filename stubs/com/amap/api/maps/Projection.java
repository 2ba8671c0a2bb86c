// Stand-in for the AMap SDK's Projection: converts between the map's coordinates and the MapView's
// pixels (Web Mercator around the camera's target; tilt and bearing are not drawn).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private final double centerX;
    private final double centerY;
    private final double width;
    private final double height;
    /** Width of the whole world in pixels at this zoom. */
    private final double world;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        world = 256 * density * Math.pow(2, camera.zoom);
        centerX = x(camera.target.longitude);
        centerY = y(camera.target.latitude);
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2 + x(latLng.longitude) - centerX),
                (int) Math.round(height / 2 + y(latLng.latitude) - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2;
        double y = centerY + point.y - height / 2;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    /** Metres that one pixel spans at the given latitude. */
    float metersPerPixel(double latitude) {
        return (float) (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / world);
    }
}
