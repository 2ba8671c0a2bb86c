package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;

/**
 * The account sent with the users requests (login, regist, find_password, change_pwd);
 * src_pass is the old password.
 */
public class Gps_User extends JsonBase implements Serializable {
    private String gpsname;
    private String pass;
    private String src_pass;
    private String mobile;
    private String email_addr;

    public String getGpsname() {
        return gpsname;
    }

    public void setGpsname(String gpsname) {
        this.gpsname = gpsname;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setSrc_pass(String src_pass) {
        this.src_pass = src_pass;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail_addr(String email_addr) {
        this.email_addr = email_addr;
    }
}
