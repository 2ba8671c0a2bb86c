/*
 * Serializable envelope that pairs a request bean, an optional acknowledgement bean, a result bean
 * and an untyped data payload.
 */
package com.calnedex.babycaret6.bean;

import java.io.Serializable;

public class DataBean implements Serializable {
	private RequestBean req;
	private RequestBean ack;
	private ResultBean ret;
	/**
	 * Untyped payload; callers must cast it to the type they expect.
	 */
	private Object data;

	public RequestBean getReq() {
		return req;
	}

	public void setReq(RequestBean req) {
		this.req = req;
	}

	public RequestBean getAck() {
		return ack;
	}

	public void setAck(RequestBean ack) {
		this.ack = ack;
	}
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}


	public ResultBean getRet() {
		return ret;
	}

	public void setRet(ResultBean ret) {
		this.ret = ret;
	}

	/**
	 * Neither constructor sets ret, so it stays null until setRet; this two-argument form also
	 * leaves ack null.
	 */
	public DataBean(RequestBean req, Object data) {
		super();
		this.req = req;
		this.data = data;
	}
	
	public DataBean(RequestBean req, RequestBean ack, Object data) {
		super();
		this.req = req;
		this.ack = ack;
		this.data = data;
	}

	public DataBean() {
		super();
	}

	
	
}
