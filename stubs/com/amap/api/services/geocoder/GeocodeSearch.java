// Stand-in for the AMap search SDK's GeocodeSearch: answers a reverse-geocode query, on the main
// thread as the SDK does, with an address made from the point's coordinates (no address data here).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    /** Coordinates in AMap's own (GCJ-02) system. */
    public static final String AMAP = "autonavi";
    /** The SDK's result code for success. */
    private static final int CODE_SUCCESS = 1000;
    private final Handler handler;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        // Always reports success code 1000 and never calls onGeocodeSearched, unlike the SDK,
        // which passes other codes when a search fails.
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address(query.getPoint()))),
                        CODE_SUCCESS);
            }
        });
    }

    /** For example "北纬30.274150° 东经120.155070°". */
    private static String address(LatLonPoint p) {
        return String.format(Locale.US, "%s%.6f° %s%.6f°", p.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(p.getLatitude()),
                p.getLongitude() < 0 ? "西经" : "东经", Math.abs(p.getLongitude()));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
