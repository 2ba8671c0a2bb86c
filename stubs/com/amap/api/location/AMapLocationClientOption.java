// Stand-in for the AMap location SDK's AMapLocationClientOption: how the client locates. Only
// "once or repeatedly" matters to the stand-in; the other settings concern real positioning.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    /**
     * These four setters drop their argument, whereas the SDK keeps each setting and locates by
     * it.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
