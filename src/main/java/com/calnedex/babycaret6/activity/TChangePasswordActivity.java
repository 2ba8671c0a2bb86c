/*
 * Changes the logged-in user's password on the server after checking the input locally. check()
 * validates the three fields and sends a "users"/"change_pwd" request with the old and new
 * password. Its async callbacks post message 1 or -1 to the handler, which always closes the
 * progress dialog. Only a response with code "0" stores the new password in preferences under
 * "PassWord" and finishes the screen.
 */
package com.calnedex.babycaret6.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.utils.PreferencesUtils;

public class TChangePasswordActivity extends TBaseActivity {

	private EditText mOldPassword, mNewPassword, mNewRePassword;
	/**
	 * Filled by check(). The handler reads newPassword again after the server confirms so it can
	 * store it.
	 */
	private String oldPassword, newPassword, newRePassword, username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tchange_password);
		initViews();
	}

	private void initViews() {
		mOldPassword = (EditText) findViewById(R.id.told_password);
		mNewPassword = (EditText) findViewById(R.id.tnew_password);
		mNewRePassword = (EditText) findViewById(R.id.tnew_repassword);
		username = PreferencesUtils.getString(this, "UserName");
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("修改密码");
	}

	public void check(View v) {
		oldPassword = mOldPassword.getText().toString().trim();
		newPassword = mNewPassword.getText().toString().trim();
		newRePassword = mNewRePassword.getText().toString().trim();
		// The checks run in order and stop at the first failure: empty old password, empty new
		// password, then a mismatch. For example, a new password "abc" with repeat "abd" fails the
		// third check and no request is sent.
		if (oldPassword.length() < 1) {
			showMessageToast("旧密码不能为空");
		} else if (newPassword.length() < 1) {
			showMessageToast("新密码不能为空");
		} else if (!newPassword.equals(newRePassword)) {
			showMessageToast("两次输入的密码不一样");
		} else {
			showProgressDialog();
			Gps_User mGps_User = new Gps_User();
			mGps_User.setPass(newPassword);
			mGps_User.setSrc_pass(oldPassword);
			mGps_User.setGpsname(username);

			Jsonparam mJsonparam = new Jsonparam("users", "change_pwd",
					username, "123456", "1");
			mJsonparam.add(mGps_User);

			try {
				BabyCareApplication.getInstance().json.send(mJsonparam,
						new AsyncJsonResponseHandler() {

							@Override
							public void onSuccess(JsonResponse jsonResponse) {
								Message mMessage = handler.obtainMessage(1);
								mMessage.obj = jsonResponse;
								handler.sendMessage(mMessage);
							}

							@Override
							public void onFailure(JsonResponse jsonResponse) {
								Message mMessage = handler.obtainMessage(-1);
								mMessage.obj = jsonResponse;
								handler.sendMessage(mMessage);
							}

							@Override
							@Deprecated
							public void onProcess(int progress) {

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				// An exception from send is handled like a failed reply. The message carries no
				// obj, and the handler's null check treats that as failure.
				handler.sendEmptyMessage(-1);
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			// The null check covers the exception path, where no JsonResponse is attached.
			if (mJsonResponse == null || msg.what == -1) {
				showMessageToast("修改失败");
			} else if (msg.what == 1) {

				// Any code other than "0" shows the generic failure toast. The server's own
				// message is shown only on success.
				if (mJsonResponse.getCode().equals("0")) {
					showMessageToast(mJsonResponse.getMessage());
					PreferencesUtils.putString(TChangePasswordActivity.this,
							"PassWord", newPassword);
					finish();
				} else {
					showMessageToast("修改失败");
				}

			}
		}
	};

}
