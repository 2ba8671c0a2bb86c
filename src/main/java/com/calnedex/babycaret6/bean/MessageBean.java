package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Message payload of the A screens' requests.
 */
public class MessageBean implements Serializable {
    private String id;
    private String deviceID;
    private String userId;
    private String mobile;
    private String msg;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
