/*
 * Serializable holder pairing an int selection flag with an int image value and a text string, set
 * through the constructor or setters and read back through getters with no checks.
 */
package com.calnedex.babycaret6.bean;

import java.io.Serializable;

public class MapTypeBean implements Serializable {

  private int isSelect;
  private int mImg; // 图片
  private String mText; // 文字

  public int getIsSelect() {
    return isSelect;
  }


  public void setIsSelect(int isSelect) {
    this.isSelect = isSelect;
  }


  public int getmImg() {
    return mImg;
  }


  public void setmImg(int mImg) {
    this.mImg = mImg;
  }


  public String getmText() {
    return mText;
  }


  public void setmText(String mText) {
    this.mText = mText;
  }


  public MapTypeBean(int isSelect, int mImg, String mText) {
    super();
    this.isSelect = isSelect;
    this.mImg = mImg;
    this.mText = mText;
  }


  public MapTypeBean() {}
}
