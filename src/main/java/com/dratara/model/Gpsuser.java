/*
 * Carries one mobile number as a JsonBase parameter of a request.
 */
package com.dratara.model;

import com.dratara.jsom.JsonBase;

/**
 * 账户参数（设置手机号）
 */
public class Gpsuser extends JsonBase {
	private String mobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
