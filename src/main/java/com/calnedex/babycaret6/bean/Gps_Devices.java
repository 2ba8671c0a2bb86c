package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;

/**
 * A watch (child) bound to the account; the server's JSON is read into it by Gson.
 * device_set holds a Gps_Cmd as JSON, remind the alarm list, main_user the admin's gpsname.
 */
public class Gps_Devices extends JsonBase implements Serializable {
    private String imei;
    private String name;
    private String simno;
    private String sex;
    private String birthday;
    private String grade;
    private String height;
    private String weight;
    private String device_set;
    private String remind;
    private String vol;
    private String sms;
    private String main_user;
    private String lat;
    private String lon;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimno() {
        return simno;
    }

    public void setSimno(String simno) {
        this.simno = simno;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDevice_set() {
        return device_set;
    }

    public void setDevice_set(String device_set) {
        this.device_set = device_set;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getMain_user() {
        return main_user;
    }

    public void setMain_user(String main_user) {
        this.main_user = main_user;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
