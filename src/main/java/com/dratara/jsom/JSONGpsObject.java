package com.dratara.jsom;

import com.google.gson.Gson;

/**
 * JSON解析工具（单例）
 */
public class JSONGpsObject {
	private static final JSONGpsObject instance = new JSONGpsObject();
	private final Gson gson = new Gson();

	public static JSONGpsObject getInstance() {
		return instance;
	}

	/**
	 * 解析失败时返回null
	 */
	public Object fromJson(String json, Class<?> classOfT) {
		try {
			return gson.fromJson(json, classOfT);
		} catch (Exception e) {
			return null;
		}
	}
}
