package com.calnedex.babycaret6.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户设置（账号、密码、提醒开关、未读条数等）的 SharedPreferences 工具
 */
public class PreferencesUtils {
	private static final String NAME = "babycare";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 从未写过的 key 返回 null */
	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	public static boolean putString(Context context, String key, String value) {
		return get(context).edit().putString(key, value).commit();
	}
}
