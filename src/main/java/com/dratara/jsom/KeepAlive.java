/*
 * Carries one alive value as a JsonBase parameter of a heartbeat request.
 */
package com.dratara.jsom;

/**
 * 心跳包参数
 */
public class KeepAlive extends JsonBase {
	private String alive;

	public void setAlive(String alive) {
		this.alive = alive;
	}
}
