/*
 * Serializable pair of an IMEI and a remind string that extends JsonBase, built empty for setters
 * or filled by the two-argument constructor.
 */
package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;

public class Gps_Alarm extends JsonBase implements Serializable{
	private String imei;
	private String remind;
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getRemind() {
		return remind;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}
	public Gps_Alarm(String imei, String remind) {
		super();
		this.imei = imei;
		this.remind = remind;
	}
	/**
	 * Leaves both fields null.
	 */
	public Gps_Alarm() {
		super();
	}
	
	
}
