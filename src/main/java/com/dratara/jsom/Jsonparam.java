/*
 * Holds one request's fields and a list of JsonBase parameters, and turns the whole object into a
 * single JSON line with Gson. The constructor sets the identity fields, and add, setIncrement and
 * setStrparam fill the rest. toJson reads the fields as they stand when it is called, so it must
 * come last.
 */
package com.dratara.jsom;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 请求参数，toJson()为发送给服务器的一行JSON
 */
public class Jsonparam {
	private String action;
	private String method;
	private String account;
	private String password;
	private String what;
	private String increment;
	private String strparam;
	private String sendfile;
	private ArrayList<JsonBase> iparam = new ArrayList<JsonBase>();

	/**
	 * @param what "0"表示不需要响应
	 */
	public Jsonparam(String action, String method, String account, String password, String what) {
		this.action = action;
		this.method = method;
		this.account = account;
		this.password = password;
		this.what = what;
	}

	public void add(JsonBase param) {
		iparam.add(param);
	}

	public String getAction() {
		return action;
	}

	public String getMethod() {
		return method;
	}

	public String getWhat() {
		return what;
	}

	public String getSendfile() {
		return sendfile;
	}

	public void setIncrement(String increment) {
		this.increment = increment;
	}

	public void setStrparam(String strparam) {
		this.strparam = strparam;
	}

	/**
	 * 一行JSON，以换行结束
	 */
	public String toJson() {
		// Gson leaves out null fields by default, so increment and strparam appear only once set;
		// the trailing newline ends the line.
		return new Gson().toJson(this) + "\n";
	}
}
