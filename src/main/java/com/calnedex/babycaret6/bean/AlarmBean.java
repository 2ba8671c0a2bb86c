package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Alarm payload of the A screens' requests; alarm is "HH:MM-flag-freq-days".
 */
public class AlarmBean implements Serializable {
    private String deviceId;
    private String userId;
    private String alarm;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }
}
