package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * A menu grid item: id, label and icon drawable.
 */
public class MenuBean implements Serializable {
    private int id;
    private String name;
    private int image;

    public MenuBean(int id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
