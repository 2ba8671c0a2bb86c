// Stand-in for the AMap search SDK's RegeocodeQuery: asks for the address at a point. The search
// radius and coordinate type do not change the stand-in's answer.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
