/*
 * Keeps a static stack of Android activities so they can be finished together: screens register
 * through pushActivity, and popAllActivityExceptOne finishes and removes them from the top down.
 * The stack exists only after the first push, so other calls need at least one push first.
 */
package com.calnedex.babycaret6.utils;

import android.app.Activity;

import java.util.Stack;

public class BabyActivityManager {
	private static Stack activityStack;
	private static BabyActivityManager instance;

	private BabyActivityManager() {
	}

	public static BabyActivityManager getBabyActivityManager() {
		// Builds a fresh instance on every call. All instances share the one static stack, so they
		// see the same screens.
		instance = new BabyActivityManager();
		return instance;
	}

	public void popActivity(Activity activity) {
		activity.finish();
		activityStack.remove(activity);
	}

	public Activity currentActivity() {
		return (Activity) activityStack.lastElement();
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Finishes every pushed screen; the calling screen, which is not pushed, finishes itself.
	 */
	public void popAllActivityExceptOne() {
		while (activityStack.size() > 0) {
			Activity currentActivity = this.currentActivity();
			popActivity(currentActivity);
		}
	}

}
