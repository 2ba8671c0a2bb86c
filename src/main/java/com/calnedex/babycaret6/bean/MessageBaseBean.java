/*
 * Serializable holder grouping a device id, a user id, an int readNo and an untyped list, filled
 * through the four-argument constructor or setters and read back through getters, with no
 * validation of any field.
 */
package com.calnedex.babycaret6.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageBaseBean implements Serializable {


  private String deviceId;
  private String userId;
  private int readNo;
  /**
   * Raw ArrayList, so element types are not checked and readers must cast each element themselves;
   * the constructor and setter keep the caller's list reference.
   */
  private ArrayList array;

  public String getDeviceId() {
    return deviceId;
  }


  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }


  public String getUserId() {
    return userId;
  }


  public void setUserId(String userId) {
    this.userId = userId;
  }


  public int getReadNo() {
    return readNo;
  }


  public void setReadNo(int readNo) {
    this.readNo = readNo;
  }


  public ArrayList getArray() {
    return array;
  }


  public void setArray(ArrayList array) {
    this.array = array;
  }


  public MessageBaseBean(String deviceId, String userId, int readNo, ArrayList array) {
    super();
    this.deviceId = deviceId;
    this.userId = userId;
    this.readNo = readNo;
    this.array = array;
  }


  public MessageBaseBean() {}
}
