package com.calnedex.babycaret6.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一个按钮：背景、宽度(px)、文字、文字颜色和大小(sp)
 */
public class SwipeMenuItem {

	Drawable mBackground;
	int mWidth;
	String mTitle;
	int mTitleColor = Color.WHITE;
	int mTitleSize = 15;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}
}
