// Stand-in for the AMap location SDK's AMapLocationClient: the phone's position is the system
// property amap.location ("lat,lon"); while it is unset the client finds no position and, as the SDK
// does when the app may not locate, reports a failed fix with error code 12 at 0,0.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;

public class AMapLocationClient {
    /** Time between fixes when not locating once, as the SDK's default. */
    private static final long INTERVAL_MS = 2000;
    private final Handler handler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    /** Reports on the main thread, as the SDK does. */
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = phoneLocation();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (!option.isOnceLocation()) {
                // The gap is always INTERVAL_MS here, while the SDK takes it from the option's
                // interval setting.
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AMapLocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation phoneLocation() {
        String setting = System.getProperty("amap.location");
        AMapLocation location = new AMapLocation("amap");
        if (setting == null || setting.trim().isEmpty()) {
            location.setErrorCode(12);
            return location;
        }
        String[] latLon = setting.split(",");
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
