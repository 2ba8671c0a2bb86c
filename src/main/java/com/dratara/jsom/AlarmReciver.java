package com.dratara.jsom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 心跳闹钟的接收者：已登录时发送心跳包（未登录时send不发送）
 */
public class AlarmReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		JsonSocket json = JsonApplication.getInstance();
		if (json == null) {
			return;
		}
		KeepAlive alive = new KeepAlive();
		alive.setAlive("心跳包");
		Jsonparam jsonrequest = new Jsonparam("keepalive", "alive", "", "", "0");
		jsonrequest.add(alive);
		try {
			json.send(jsonrequest, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
