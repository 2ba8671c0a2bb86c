/*
 * Holds the socket settings for the watch server: host, port, disconnect and read timeouts, and
 * the heartbeat intervals, plus one short string constant.
 */
package com.calnedex.babycaret6.utils;

/**
 * 常量类
 */
public class Const
{
	/**
	 * SOCCKET服务器地址
	 */
	public static final String SOCKET_SERVER = "www.watchserver.example";

	/**
	 * SOCCKET服务器端口号
	 */
	public static final int SOCKET_PORT = 2012;

	/**
	 * SOCKET断开时间
	 */
	public static final int SOCKET_TIMEOUT = 60000;

	/**
	 * SOCKET心跳包间隔时间
	 */
	public static final int SOCKET_SLEEP_SECOND = 3;

	/**
	 * SOCKET心跳包线程间隔时间
	 */
	public static final int SOCKET_HEART_SECOND = 3;

	/**
	 * Socket 读取超时时间
	 */
	public static final int SOCKET_READ_TIMEOUT = 15000;
	

	public static final String BC = "BC";
}
