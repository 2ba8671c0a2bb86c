/*
 * Base screen that replaces the action bar with a custom title layout and provides a shared
 * loading dialog. onCreate inflates the title bar and caches its views, so subclasses call
 * super.onCreate before using the setters. The setters fill in and reveal the back image, right
 * image or right text. onBackClick finishes the screen and onRightClick does nothing unless
 * overridden. Because the title bar is created in onCreate, subclasses can only call the setters
 * and click handlers after super.onCreate.
 */
package com.calnedex.babycaret6.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.dialog.LoadingDialog;

public class TBaseActivity extends Activity {
	public ActionBar actionBar;// actionbar 控制
	public ImageView mBackImg;// 返回图片
	public View mBack;// 返回view
	public TextView mTitle;// 标题
	public ImageView mRightImg;// 右边图片
	public TextView mRightText;// 右边文字
	public View mRight;// 右边的视图


	protected LoadingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		actionBar = getActionBar();
		// Shows only the custom view, leaving out the default title and icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tcustom_title);
		View mView = actionBar.getCustomView();
		mBack = mView.findViewById(R.id.ttitle_back);
		mTitle = (TextView) mView.findViewById(R.id.ttitle_name);
		mBackImg = (ImageView) mView.findViewById(R.id.ttitle_back_img);
		mRightImg = (ImageView) mView.findViewById(R.id.ttitle_right_menu_img);
		mRightText = (TextView) mView.findViewById(R.id.ttitle_right_menu_text);
		mRight = mView.findViewById(R.id.ttitle_right_menu);
		mProgressDialog = new LoadingDialog(this, R.style.loading_dialog);
		mProgressDialog.setMessage("加载中...");
		// Not cancelable, so the user cannot dismiss it while a request is pending; only
		// dismissProgressDialog or onStop close it.
		mProgressDialog.setCancelable(false);
	}

	/**
	 * 设置当页面的标题
	 *
	 * @param title
	 *            title
	 */
	protected void setBaseTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 设置页面返回按钮样式
	 *
	 * @param image
	 */
	protected void setBackTitle(int image) {
		mBackImg.setBackgroundResource(image);
		mBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右边用字形式时，显示文字内容
	 *
	 * @param message
	 *            文字内容
	 */
	protected void setRightText(String message) {
		mRightText.setText(message);
		mRightText.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置当页面右边图片的样式
	 *
	 * @param backgroundId
	 *            图片引用id
	 */
	protected void setRightBackground(int backgroundId) {
		mRightImg.setBackgroundResource(backgroundId);
		mRightImg.setVisibility(View.VISIBLE);
	}

	/**
	 * 右边按钮点击事件
	 *
	 * @param view
	 */
	public void onRightClick(View view) {
	}

	/**
	 * 返回按钮点击事件
	 *
	 * @param view
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * show message
	 *
	 * @param message
	 */
	protected void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressDialog() {
		// The isShowing checks make show and dismiss safe to call repeatedly.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes a dialog still open when the screen stops, for example while a request has not
		// answered yet.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
