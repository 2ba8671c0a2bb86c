package com.calnedex.babycaret6.record;

/**
 * 一条录音记录(RecorderAdapter 的元素)
 */
public class Recorder {

	/** "receive" 为收到的语音，其余为发出的 */
	public String type;
	/** 时长(秒) */
	public float time;
	/** 录音时间 yyyy-MM-dd HH:mm:ss */
	public String dayTime;
}
