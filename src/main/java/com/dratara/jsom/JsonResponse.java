package com.dratara.jsom;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器响应或推送（一行JSON）
 */
public class JsonResponse implements Serializable {
	private String what;
	private String code;
	private String message;
	private ArrayList<Object> iparam;
	private String account;
	private String increment;
	private String action;
	private String method;

	public String getWhat() {
		return what;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Object> getIparam() {
		return iparam;
	}

	public String getAccount() {
		return account;
	}

	public String getIncrement() {
		return increment;
	}

	public String getAction() {
		return action;
	}

	public String getMethod() {
		return method;
	}
}
