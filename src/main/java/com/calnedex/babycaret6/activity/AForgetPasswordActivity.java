/*
 * Runs a forgotten-password screen over the shared web-socket connection. On creation it requests
 * a picture code, and a broadcast receiver splits each binary reply into a JSON envelope followed
 * by image bytes, then shows the image in the code view. The decoded reply is kept in ackDataBean
 * so that check can compare the typed code against it before sending the user name and code as a
 * password request. The receiver is registered in onCreate and unregistered in onDestroy, so
 * replies are handled only while the activity exists.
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

public class AForgetPasswordActivity extends ABaseActivity {

	private TextView mTitle;
	private EditText mUserName;
	private String username;
	private EditText mCode;
	private String code;
	private ImageView mCodeImg;

	private DataBean reqDataBean;
	/**
	 * Holds the last decoded server reply. check passes it to StringUtils.checkCode, so it stays
	 * null until a reply has arrived.
	 */
	private DataBean ackDataBean;
	private RequestBean mRequestBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		initViews();
		initReceiver();

		// Requests the first picture code as soon as the screen opens; the View argument is never
		// read, so null is accepted.
		getCode(null);
	}

	private void initViews() {
		mTitle = (TextView) this.findViewById(R.id.title_name);
		mUserName = (EditText) this.findViewById(R.id.username);
		mCode = (EditText) this.findViewById(R.id.code);

		mCodeImg = (ImageView) this.findViewById(R.id.code_img);

		mTitle.setText(getString(R.string.forget_password));
	}

	private void initReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("message");
		mIntentFilter.addAction("message_bytes");
		mIntentFilter.setPriority(1000);
		this.registerReceiver(forgetPasswordReceiver, mIntentFilter);
	}

	private BroadcastReceiver forgetPasswordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("message".equals(action)) {

			} else if ("message_bytes".equals(action)) {
				Bundle extras = intent.getExtras();
				if (extras == null) {
					return;
				}
				byte[] bytes = extras.getByteArray("bytes");
				// A frame shorter than the four-character header cannot carry a length, so it is
				// dropped.
				if (bytes == null || bytes.length < 4) {
					return;
				}
				String dataString = new String(bytes);
				if (dataString.length() < 4) {
					return;
				}
				// first 4 chars: hex length in bytes of the JSON part; image bytes follow it
				int jsonLen;
				try {
					// The header is read as hex. For example, a 100-byte frame starting with
					// "0010" gives jsonLen 16: bytes 4 to 19 hold the JSON and the remaining 80
					// bytes are the image.
					jsonLen = Integer.parseInt(dataString.substring(0, 4), 16);
				} catch (NumberFormatException e) {
					return;
				}
				// Rejects a length that runs past the frame, which would otherwise make the String
				// constructor and the arraycopy below throw.
				if (jsonLen < 0 || jsonLen + 4 > bytes.length) {
					return;
				}
				ackDataBean = JsonUtils.fromJson(
						new String(bytes, 4, jsonLen), DataBean.class);
				if (ackDataBean == null || ackDataBean.getAck() == null) {
					return;
				}
				if (Function.USER_REGISTER_CODE == ackDataBean.getAck().getFunc()) {// 图形验证码
					// A ret of -1 marks a failed request; any other value means image bytes follow
					// the JSON.
					if (-1 == Integer.parseInt(ackDataBean.getRet().getRet())) {
						showMessageToast(getString(R.string.get_code_failure));
					} else {
						byte[] codeBytes = new byte[bytes.length - 4 - jsonLen];
						System.arraycopy(bytes, 4 + jsonLen, codeBytes, 0, bytes.length - 4 - jsonLen);
						mCodeImg.setImageBitmap(BitmapBlobUtils.Bytes2Bitmap(codeBytes));
					}
				}
			}
		}
	};

	public void getCode(View v) {
		mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_FORGET_CODE);

		reqDataBean = new DataBean(mRequestBean, null);
		BabyCareApplication.getInstance().webSocketManager
				.sendObject(reqDataBean);
	}

	public void check(View v){
		username = mUserName.getText().toString();
		code = mCode.getText().toString();

		// Each send replaces mRequestBean and reqDataBean. The password request goes out only when
		// both the name and the code pass their checks.
		if (!StringUtils.checkUserName(username)) {
			showMessageToast(getString(R.string.username_tips));
		} else if (!StringUtils.checkCode(ackDataBean, code)) {
			showMessageToast(getString(R.string.code_tips));
		} else {
			UsersBean tUsers = new UsersBean();
			tUsers.setUserId(username);
			tUsers.setCode(code);

			mRequestBean = new RequestBean();
			mRequestBean.setSubs(Function.SUBSYSTEM_T6);
			mRequestBean.setFunc(Function.FUNC_USER_GET_PASSWD);

			reqDataBean = new DataBean(mRequestBean, tUsers);
			BabyCareApplication.getInstance().webSocketManager
					.sendObject(reqDataBean);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(forgetPasswordReceiver);
	}
}
