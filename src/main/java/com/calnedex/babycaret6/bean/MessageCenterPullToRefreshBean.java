/*
 * Serializable holder pairing a datetime string with a list of MessageCenterBean items; both
 * constructors and the setters store the given references as they are, and no field is checked or
 * derived.
 */
package com.calnedex.babycaret6.bean;

import java.io.Serializable;
import java.util.List;

public class MessageCenterPullToRefreshBean implements Serializable {
  private String datetime;
  private List<MessageCenterBean> messageCenterBeans;

  public String getDatetime() {
    return datetime;
  }

  public void setDatetime(String datetime) {
    this.datetime = datetime;
  }

  public List<MessageCenterBean> getMessageCenterBeans() {
    return messageCenterBeans;
  }

  public void setMessageCenterBeans(List<MessageCenterBean> messageCenterBeans) {
    this.messageCenterBeans = messageCenterBeans;
  }

  public MessageCenterPullToRefreshBean() {
  }

  public MessageCenterPullToRefreshBean(String datetime,
      List<MessageCenterBean> messageCenterBeans) {
    this.datetime = datetime;
    this.messageCenterBeans = messageCenterBeans;
  }
}
