/*
 * Registers a new account in two round trips over the WebSocket. On opening, and whenever the user
 * asks, it requests a captcha, and the binary reply is split into a JSON header and an image. The
 * header is kept in mCodeDataBean and the image is shown. register then checks the fields in
 * order, compares the typed code against the kept header, and only then sends the account. The
 * text reply decides whether the screen closes.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.bean.UsersBean;
import com.calnedex.babycaret6.utils.BitmapBlobUtils;
import com.calnedex.babycaret6.utils.Function;
import com.calnedex.babycaret6.utils.JsonUtils;
import com.calnedex.babycaret6.utils.StringUtils;

import java.util.Arrays;

/**
 * Registers an account over the WebSocket: a captcha image (1105), then the account (1100).
 */
public class ARegisterActivity extends ABaseActivity {
	private EditText mUserName, mPassword, mRePassword, mMobile, mEmail, mCode;
	private ImageView mCodeImg;
	/** The captcha reply; StringUtils.checkCode compares its code with the input. */
	private DataBean mCodeDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.register));
		mUserName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mRePassword = (EditText) findViewById(R.id.repassword);
		mMobile = (EditText) findViewById(R.id.mobile);
		mEmail = (EditText) findViewById(R.id.email);
		mCode = (EditText) findViewById(R.id.code);
		mCodeImg = (ImageView) findViewById(R.id.code_img);
		// Both actions are needed: the captcha reply arrives as "message_bytes" and the register
		// reply as "message", and one receiver handles both.
		IntentFilter mIntentFilter = new IntentFilter("message");
		mIntentFilter.addAction("message_bytes");
		registerReceiver(mReceiver, mIntentFilter);
		// The first captcha is fetched at once, so an image is already loading when the form
		// appears.
		getCode(null);
	}

	/**
	 * Bound from the layout so the user can ask for a new image. Each successful reply replaces
	 * mCodeDataBean, so only the newest code matches.
	 */
	public void getCode(View v) {
		send(Function.FUNC_USER_CODE, null);
	}

	public void register(View v) {
		String username = mUserName.getText().toString();
		String password = mPassword.getText().toString();
		String mobile = mMobile.getText().toString();
		String email = mEmail.getText().toString();
		// Checks run in order and stop at the first failure, so only one tip shows at a time. The
		// captcha check comes last and uses whatever captcha reply was kept.
		if (!StringUtils.checkUserName(username)) {
			showMessageToast(getString(R.string.username_tips));
		} else if (!StringUtils.checkPassword(password)) {
			showMessageToast(getString(R.string.password_tips));
		} else if (!password.equals(mRePassword.getText().toString())) {
			showMessageToast(getString(R.string.repassword_tips));
		} else if (!StringUtils.checkMobile(mobile)) {
			showMessageToast(getString(R.string.mobile_tips));
		} else if (!StringUtils.isEmail(email)) {
			showMessageToast(getString(R.string.email_tips));
		} else if (!StringUtils.checkCode(mCodeDataBean, mCode.getText().toString())) {
			showMessageToast(getString(R.string.code_tips));
		} else {
			UsersBean mUsersBean = new UsersBean();
			mUsersBean.setUserId(username);
			mUsersBean.setPassword(password);
			mUsersBean.setMobile(mobile);
			mUsersBean.setEmail(email);
			mUsersBean.setCode(mCode.getText().toString());
			send(Function.FUNC_USER_REGISTER, mUsersBean);
		}
	}

	/**
	 * Wraps any payload in a DataBean with the T6 subsystem and the given func. The captcha
	 * request passes a null payload.
	 */
	private void send(int func, Object data) {
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(func);
		BabyCareApplication.webSocketManager.sendObject(new DataBean(mRequestBean, data));
	}

	/**
	 * The captcha comes as bytes: 4 hex characters giving the JSON length, the JSON, then the
	 * image. The register answer comes as text.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("message_bytes".equals(intent.getAction())) {
				byte[] bytes = intent.getByteArrayExtra("bytes");
				// The first four bytes are a hex length. For example, "00A0" gives 160, so bytes 4
				// to 163 are the JSON and the image starts at byte 164.
				int jsonLen = Integer.parseInt(new String(bytes, 0, 4), 16);
				DataBean ack = JsonUtils.fromJson(new String(bytes, 4, jsonLen), DataBean.class);
				if (ack != null && ack.getAck() != null && ack.getAck().getFunc() == Function.USER_REGISTER_CODE) {
					if ("-1".equals(ack.getRet().getRet())) {
						showMessageToast(getString(R.string.get_code_failure));
					} else {
						mCodeDataBean = ack;
						// Everything after the JSON header is the image. It is shown only when the
						// ack is not "-1", at the same time its header is kept.
						mCodeImg.setImageBitmap(BitmapBlobUtils.Bytes2Bitmap(Arrays.copyOfRange(bytes, 4 + jsonLen, bytes.length)));
					}
				}
			} else {
				DataBean ack = JsonUtils.fromJson(intent.getStringExtra("string"), DataBean.class);
				if (ack != null && ack.getAck() != null && ack.getAck().getFunc() == Function.FUNC_USER_REGISTER) {
					if ("-1".equals(ack.getRet().getRet())) {
						showMessageToast("注册失败");
					} else {
						showMessageToast("注册成功");
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
