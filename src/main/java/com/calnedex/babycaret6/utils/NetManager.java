package com.calnedex.babycaret6.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查（登录前使用）
 */
public class NetManager {
	private static NetManager instance;
	private Context mContext;

	public static NetManager instance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/** 当前是否有已连接的网络 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
