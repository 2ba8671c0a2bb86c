// Stand-in for the AMap SDK's AMap, the controller of a MapView: keeps the camera, the markers and
// circles, the map type, the listeners and the my-location state, and answers taps on the view.
package com.amap.api.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int LOCATION_TYPE_LOCATE = 1;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    /** Starts over Beijing, as the SDK does. */
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    int mapType = MAP_TYPE_NORMAL;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    Location myLocation;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    /** The marker whose info window is shown (at most one), and that window's view in the MapView. */
    Marker infoMarker;
    View infoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.apply(camera);
        setCamera(new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing));
    }

    /** Moves at once; the callback hears the end of the move. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // durationMs goes unused here, while the SDK animates the move over that many
        // milliseconds.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        view.requestLayout();
        view.invalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::infoWindowChanged);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        // Returns every marker, even those off screen, while the SDK's list holds only markers
        // inside the visible area.
        return new ArrayList<>(markers);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    /** The circles on the map, oldest first (the SDK has no such getter). */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** Removes every marker, circle and info window. */
    public void clear() {
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
        markers.clear();
        circles.clear();
        view.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /** Turning my-location on activates the LocationSource, turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
            view.invalidate();
        }
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(this::myLocationChanged);
        } else {
            locationSource.deactivate();
        }
    }

    private void myLocationChanged(Location location) {
        if (!myLocationEnabled || location == null) {
            return;
        }
        myLocation = location;
        if (myLocationType == LOCATION_TYPE_LOCATE) {
            setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                    camera.zoom, camera.tilt, camera.bearing));
        } else {
            view.invalidate();
        }
    }

    /** The last position the LocationSource reported while my-location was on, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** A tap on the MapView: the topmost marker under it, else the map at that point. */
    void tap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (view.iconBounds(marker.getOptions().getIcon(), marker.getPosition(), projection).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private void infoWindowChanged(Marker marker) {
        if (marker == infoMarker) {
            view.removeView(infoWindow);
            infoMarker = null;
            infoWindow = null;
        }
        if (!marker.isInfoWindowShown() || !markers.contains(marker)) {
            return;
        }
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter view, the window is a white TextView with the title alone, while the
        // SDK's default window also shows the marker's snippet.
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getOptions().getTitle());
            window = text;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click; false lets the map show the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
