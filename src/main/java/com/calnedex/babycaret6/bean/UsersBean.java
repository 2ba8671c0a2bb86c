package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * User payload of the A screens; code is the captcha text.
 */
public class UsersBean implements Serializable {
    private String userId;
    private String code;
    private String password;
    private String mobile;
    private String email;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
