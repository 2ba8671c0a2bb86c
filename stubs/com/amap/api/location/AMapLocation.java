// Stand-in for the AMap location SDK's AMapLocation: a position fix, or a failed one with its error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** 0 for a fix; else why locating failed, e.g. 12 when the app may not locate. */
    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
