package com.calnedex.babycaret6.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：一行滑开后露出的按钮，由 SwipeMenuCreator 填入
 */
public class SwipeMenu {

	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
