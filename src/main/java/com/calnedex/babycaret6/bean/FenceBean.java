package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Geofence of the A screens; type 1 is an out-of-fence alarm.
 */
public class FenceBean implements Serializable {
    private String id;
    private String deviceId;
    private String userId;
    private String name;
    private String lat;
    private String lon;
    private String addr;
    private String onoff;
    private String radius;
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
