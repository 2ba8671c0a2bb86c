// Stand-in for the AMap location SDK's AMapLocationListener: hears the client's fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
