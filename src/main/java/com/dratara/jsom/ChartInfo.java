package com.dratara.jsom;

/**
 * 聊天用户信息（单例）
 */
public class ChartInfo {
	private static final ChartInfo instance = new ChartInfo();
	private String userName;

	public static ChartInfo getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}
}
