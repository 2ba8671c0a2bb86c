// Stand-in for the AMap SDK's MapView: a plain view that draws the map's circles and markers on a
// flat background (no tiles) and hands taps to its AMap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "amap.camera";
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (c != null) {
            map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray(STATE_CAMERA, new double[] {c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    /** Nothing renders in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** A tap (down and up without moving) goes to the map; a window on top takes its own taps. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled, so drags and pinches move nothing, where the SDK pans and zooms
        // the map by them.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.tap(Math.round(event.getX()), Math.round(event.getY()));
        }
        return true;
    }

    /** Places the info window above its marker's icon. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoMarker;
        if (marker != null) {
            View window = map.infoWindow;
            Rect icon = iconBounds(marker.getOptions().getIcon(), marker.getPosition(), map.getProjection());
            int x = icon.centerX() - window.getMeasuredWidth() / 2 + marker.getOptions().getInfoWindowOffsetX();
            int y = icon.top + marker.getOptions().getInfoWindowOffsetY();
            window.layout(x, y - window.getMeasuredHeight(), x + window.getMeasuredWidth(), y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == AMap.MAP_TYPE_SATELLITE ? 0xFF4B5E3C : 0xFFEDE9E0);
        Projection projection = map.getProjection();
        for (Circle circle : map.circles) {
            Point p = projection.toScreenLocation(circle.getCenter());
            float r = (float) circle.getRadius() / projection.metersPerPixel(circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(p.x, p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        for (Marker marker : map.markers) {
            drawIcon(canvas, marker.getOptions().getIcon(), marker.getPosition(), projection);
        }
        // Only the icon is drawn for my location, while the SDK also draws an accuracy circle
        // around it.
        if (map.myLocation != null) {
            drawIcon(canvas, map.myLocationStyle == null ? null : map.myLocationStyle.getMyLocationIcon(),
                    new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()), projection);
        }
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng at, Projection projection) {
        Rect bounds = iconBounds(icon, at, projection);
        Drawable d = drawable(icon);
        if (d != null) {
            d.setBounds(bounds);
            d.draw(canvas);
        } else {
            // A marker with no icon is a plain blue dot here, where the SDK draws its own default
            // pin image.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF2F7FE0);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
        }
    }

    /** Where an icon stands on its point: centred above it, 24dp square when it has no size of its own. */
    Rect iconBounds(BitmapDescriptor icon, LatLng at, Projection projection) {
        Drawable d = drawable(icon);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
        int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
        Point p = projection.toScreenLocation(at);
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    private Drawable drawable(BitmapDescriptor icon) {
        return icon == null ? null : getContext().getDrawable(icon.getResId());
    }
}
