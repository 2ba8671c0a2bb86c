/*
 * Converts objects to and from JSON with Gson, building a fresh Gson on each call. Only the
 * Class-based fromJson swallows parse errors and returns null; the Type-based one lets them
 * propagate.
 */
package com.calnedex.babycaret6.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
	public static String toJson(Object src) {
		Gson gson = new Gson();
		return gson.toJson(src);
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		T object = null;
		try {
			Gson gson = new Gson();
			object = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			// 解析失败时返回null
		}
		return object;
	}

	public static Object fromJson(String json, Type typeOf) {
		Gson gson = new Gson();

		return gson.fromJson(json, typeOf);
	}
}
