/*
 * App-wide constants: version string, server host and web address, string key names, a prompt
 * asking the user to bind a watch, and the local database file name and schema version. Most key
 * values simply spell out their constant names.
 */
package com.calnedex.babycaret6.utils;

public class TConstants {
	public static final String VERSION = "v1.0.2";
	/**
	 * Same host literal as Const.SOCKET_SERVER, held separately, so changing the server means
	 * editing both.
	 */
	public static final String IP = "www.watchserver.example";
	public static final String WEB_STRING = "http://www.vendor.example";
	
	public static final String USERNAME = "UserName";
	public static final String PASSWORD = "PassWord";
	public static final String NOTIFICATION = "Notification";
	public static final String NOTIFICATIONVIBRATION = "NotificationVibration";
	public static final String NOTIFICATIONSOUND = "NotificationSound";
	public static final String DEVICEID = "DeviceId";
	public static final String PHONENUMBER = "PhoneNumber"; // 当前用户绑定的手表号码
	/**
	 * The key text differs in case from the field name ("BABYPhoneNumber"), so lookups must use
	 * this constant rather than a retyped string.
	 */
	public static final String BABYPHONENUMBER = "BABYPhoneNumber"; // 手表手机号代码
	public final static String SMSBALANCEKEY = "SmsBalanceKey";// 短信余额
	public final static String SMSFLOWKEY = "SmsFlowKey";// 短信流量
	public final static String SMSNUMBER = "SmsNumber";//设置短信号码
	public static final String BINDMESSAGE="您尚未绑定手表，不能执行本操作。是否去绑定手表？";
	public static final String	JSONRESPONSE="JsonResponse";
	/**
	 * Its comment describes a phone number, while PHONENUMBER above holds the key for the bound
	 * watch's number.
	 */
	public static final String LOGINID = "LoginId";//手机号
	/**
	 * 数据库
	 */
	public static final String DB_NAME = "babycare.db3";
	// 数据库版本
	public static final int DB_VERSION = 1;
}
