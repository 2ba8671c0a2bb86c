package com.calnedex.babycaret6.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	/** dp 转为 px */
	public static int dpTopx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
