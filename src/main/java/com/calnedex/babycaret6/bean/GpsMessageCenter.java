package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;

/**
 * A contact or a message-centre record of a watch (read and sent through Gson).
 * msgtype 3 is a photo and 4 a voice, whose message is then the file name; cmd is
 * "0" add, "1" update, "2" delete, "3" list for contacts.
 */
public class GpsMessageCenter extends JsonBase implements Serializable {
    private String id;
    private String imei;
    private String gpsuser;
    private String username;
    private String phone_num;
    private String img_id;
    private String cmd;
    private String message;
    private int msgtype;
    private String send_time;
    private String data_len;
    private String second;

    public GpsMessageCenter() {
        super();
    }

    /** A contact row: shown number, SOS slot index, relation name. */
    public GpsMessageCenter(String phone_num, String img_id, String username) {
        super();
        this.phone_num = phone_num;
        this.img_id = img_id;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getGpsuser() {
        return gpsuser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMessage() {
        return message;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getData_len() {
        return data_len;
    }

    public String getSecond() {
        return second;
    }
}
