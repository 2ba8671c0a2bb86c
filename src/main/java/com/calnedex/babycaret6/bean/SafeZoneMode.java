package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;

/**
 * A safe zone (geofence) of a watch, read and sent through Gson. alarm 0..3:
 * safe/danger zone with the alarm off/on; src_display_name is the old name on edit.
 */
public class SafeZoneMode extends JsonBase implements Serializable {
    private String imei;
    private String display_name;
    private String src_display_name;
    private double lat;
    private double lon;
    private String location;
    private double radiu;
    private int alarm;
    private String status;

    public SafeZoneMode() {
        super();
    }

    /** A new zone of the watch imei; its location stays null. */
    public SafeZoneMode(String imei) {
        super();
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setSrc_display_name(String src_display_name) {
        this.src_display_name = src_display_name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getRadiu() {
        return radiu;
    }

    public void setRadiu(double radiu) {
        this.radiu = radiu;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
