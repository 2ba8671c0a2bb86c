package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Device payload of the A screens' requests.
 */
public class DeviceBean implements Serializable {
    private String bindId;
    private String deviceID;
    private String userId;
    private String mobile;
    private String name;
    private String sex;
    private String height;
    private String weight;
    private String birth;
    private String deivceSet;

    public void setBindId(String bindId) {
        this.bindId = bindId;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setDeivceSet(String deivceSet) {
        this.deivceSet = deivceSet;
    }
}
