package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * A voice or photo pushed by a watch (read by Gson); file_name names the file to download.
 */
public class Receiver_Voice implements Serializable {
    private String id;
    private String imei;
    private String to;
    private String file_name;
    private String send_time;
    private String data_len;
    private String second;

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getTo() {
        return to;
    }

    public String getFile_name() {
        return file_name;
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
