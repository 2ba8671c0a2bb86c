package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Picture payload of the A screens' requests.
 */
public class ImageBean implements Serializable {
    private String id;
    private String type;
    private String serialno;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }
}
