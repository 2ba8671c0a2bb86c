package com.dratara.jsom;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * 创建并连接JsonSocket单例；响应和推送都交给handler
 */
public class JsonApplication {
	/** 心跳间隔（毫秒） */
	private static final int KEEPALIVE_MS = 60000;

	/**
	 * @param port    请求端口
	 * @param synport 文件传输端口
	 */
	public static void init(Context context, String host, int port, int synport, Handler handler) {
		try {
			// 已有单例时保留连接，只更换handler
			JsonSocket.getInstance(context, KEEPALIVE_MS, host, port, synport, handler).handle = handler;
		} catch (IOException e) {
			Log.e("JsonApplication", "connect " + host + ":" + port + " failed", e);
		}
	}

	/**
	 * init成功之前为null
	 */
	public static JsonSocket getInstance() {
		return JsonSocket.instance;
	}
}
