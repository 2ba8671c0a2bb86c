/*
 * Serializable holder for three int values, subs, func and reqId, set together by the
 * three-argument constructor or one by one through setters.
 */
package com.calnedex.babycaret6.bean;

import java.io.Serializable;

public class RequestBean implements Serializable {
  private int subs;
  private int func;
  private int reqId;

  public int getSubs() {
    return subs;
  }

  public void setSubs(int subs) {
    this.subs = subs;
  }

  public int getFunc() {
    return func;
  }

  public void setFunc(int func) {
    this.func = func;
  }

  public int getReqId() {
    return reqId;
  }

  public void setReqId(int reqId) {
    this.reqId = reqId;
  }

  public RequestBean(int subs, int func, int reqId) {
    this.subs = subs;
    this.func = func;
    this.reqId = reqId;
  }

  public RequestBean() {

  }

}
