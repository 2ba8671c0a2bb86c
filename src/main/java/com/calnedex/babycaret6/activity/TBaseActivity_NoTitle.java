/*
 * Base screen that only asks for the window title to be removed before a subclass sets its
 * content.
 */
package com.calnedex.babycaret6.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base screen without a title bar (TImageShowActivity).
 */
public class TBaseActivity_NoTitle extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses call setContentView after super.onCreate, so the feature is requested in time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
