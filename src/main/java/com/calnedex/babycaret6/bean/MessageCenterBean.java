package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * One row of the message centre; type 1 SOS, 2 power off, 3 taken off, 4 call position,
 * 5 fence (mFence), 6 manager change. date is TimeUtils.getTime(datetime).
 */
public class MessageCenterBean implements Serializable {
    private String deviceId;
    private String userId;
    private String datetime;
    private String power;
    private String username;
    private String toUsername;
    private long date;
    private int type;
    private double lat;
    private double lon;
    private FenceBean mFence;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPower() {
        return power;
    }

    public String getUsername() {
        return username;
    }

    public String getToUsername() {
        return toUsername;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public FenceBean getmFence() {
        return mFence;
    }
}
