package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Contact payload of the A screens' requests; sos marks an SOS number.
 */
public class ContactBean implements Serializable {
    private String id;
    private String deviceId;
    private String userId;
    private String mobile;
    private String name;
    private String sos;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSos(String sos) {
        this.sos = sos;
    }
}
