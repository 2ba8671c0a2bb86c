package com.calnedex.babycaret6.bean;

import java.io.Serializable;

/**
 * Image payload of a chat message (Gps_Message); no field is read yet.
 */
public class ImageMessageBody implements Serializable {
}
