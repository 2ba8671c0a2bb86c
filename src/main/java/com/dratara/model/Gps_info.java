/*
 * Callers set only imei; lat and lon have getters only and are read back as strings.
 */
package com.dratara.model;

import com.dratara.jsom.JsonBase;

/**
 * 手表最后位置（请求带imei，响应带经纬度字符串）
 */
public class Gps_info extends JsonBase {
	private String imei;
	private String lat;
	private String lon;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
