/*
 * Base for the A screens. It creates an empty CustomDialog placeholder, makes the back item finish
 * the screen, leaves the right item with no action, and gives subclasses a short toast helper.
 */
package com.calnedex.babycaret6.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.calnedex.babycaret6.dialog.CustomDialog;

/**
 * Base of the A screens. They have no action bar: their layouts include acustom_title, whose back
 * and right items call onBackClick and onRightClick.
 */
public class ABaseActivity extends Activity {
	/** Never shown; screens ask isShowing() before they replace it with a built dialog. */
	protected CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses call setContentView after super.onCreate, so the feature is requested in time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCustomDialog = new CustomDialog(this);
	}

	/**
	 * Finishes with no result set. A subclass that must return data sets it before calling this.
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Empty by default, so screens without a right item need not override it.
	 */
	public void onRightClick(View view) {
	}

	protected void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
