package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Track query of the A screens: the device's positions from star_time to end_time.
 */
public class LocusBean implements Serializable {
    private String deviceId;
    private String userId;
    private String star_time;
    private String end_time;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
