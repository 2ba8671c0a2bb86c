package com.dratara.jsom;

/**
 * 聊天用户信息（单例）
 */
public class ChatInfo {
	private static final ChatInfo instance = new ChatInfo();
	private String userName;

	public static ChatInfo getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}
}
