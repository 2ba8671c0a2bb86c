package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Result part of a DataBean reply; ret "-1" means failure.
 */
public class ResultBean implements Serializable {
    private String ret;

    public String getRet() {
        return ret;
    }
}
