/*
 * Runs the login screen. It pre-fills the saved user name and password, validates the input,
 * checks the network, then sends a "users"/"login" request through the application's json client.
 * The asynchronous reply is posted to a main-thread Handler as what 100 on success or what 2 on
 * failure. The isCheck flag blocks duplicate submissions and is cleared on every path that does
 * not leave the screen. A reply code of "0" opens TMainActivity with the response and finishes
 * this activity.
 */
package com.calnedex.babycaret6.activity;

import android.content.Intent;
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
import com.calnedex.babycaret6.utils.NetManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;

public class TLoginActivity extends TBaseActivity {
	private EditText mName, mPassword;
	private String username, password;
	/**
	 * Set while a login attempt is being checked or is in flight, so repeated taps on the login
	 * button are ignored until it is cleared.
	 */
	private boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tlogin);
		initViews();
	}

	private void initViews() {
		mName = (EditText) findViewById(R.id.tet_name);
		mPassword = (EditText) findViewById(R.id.tet_password);
		mName.setText(PreferencesUtils.getString(this, "UserName"));
		mName.requestFocus();
		mPassword.setText(PreferencesUtils.getString(this, "PassWord"));
		setBaseTitle("登录");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the guard when the screen becomes visible again, for example after returning from
		// the register or forgot-password screens.
		isCheck = false;
	}

	public void login(View view) {
		if (!isCheck) {
			isCheck = true;
			username = mName.getText().toString().trim();
			password = mPassword.getText().toString().trim(); 
			if (StringUtils.isEmpty(username)) {
				showMessageToast("用户名不能为空");
				isCheck = false;
			} else if (password.length() < 1) {
				showMessageToast("密码不能为空");
				isCheck = false;
			} else {
				/**
				 * check the net is connect befor login
				 * */
				NetManager mNetManager = NetManager.instance();
				mNetManager.init(this);
				if (!mNetManager.isNetworkConnected()) {
					showMessageToast("目前没有网络，无法连接");
					isCheck = false;
				} else {
					/**
					 * 
					 * Login actions
					 * **/
					showProgressDialog();
					Gps_User mGpsuser = new Gps_User();
					mGpsuser.setGpsname(username);
					mGpsuser.setPass(password);
					Jsonparam mJsonparam = new Jsonparam("users", "login", username, "123456", "100");
					mJsonparam.add(mGpsuser);
					// With no json client, an empty what 2 message is sent, so msg.obj is null and
					// the handler shows the generic failure toast, dismisses the dialog and clears
					// isCheck.
					if (BabyCareApplication.getInstance().json == null) {
						handler.sendEmptyMessage(2);
						return;
					}
					BabyCareApplication.getInstance().json.dologin(mJsonparam, new AsyncJsonResponseHandler() {
						public void onSuccess(JsonResponse jsonResponse) {
							Message mMessage = handler.obtainMessage(100);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

						@Deprecated
						public void onProcess(int progress) {
						}

						public void onFailure(JsonResponse jsonResponse) {
							Message mMessage = handler.obtainMessage(2);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}
					});
				}
			}
		}
	}
	
	public void register(View view) {
		Intent mIntent = new Intent(this, TRegisterActivity.class);
		startActivity(mIntent);
	}
	
	public void forgot(View view) {
		Intent mIntent = new Intent(this, TForgetPasswordActivity.class);
		startActivity(mIntent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply path ends the progress dialog that login() showed before sending.
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			if (mJsonResponse == null) {
				showMessageToast("登录失败");
				isCheck = false;
			} else {
				if (msg.what == 2) {
					isCheck = false;
					showMessageToast(mJsonResponse.getMessage());
				} else if (msg.what == 100) {
					showMessageToast("登录成功");
					// Credentials are stored for any what 100 reply, before the code is checked,
					// so they are pre-filled next time even if the code is not "0".
					PreferencesUtils.putString(TLoginActivity.this, "UserName", username);
					PreferencesUtils.putString(TLoginActivity.this, "PassWord", password);
					if (mJsonResponse.getCode().trim().equals("0")) {
						Intent intent = new Intent(TLoginActivity.this, TMainActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("JsonResponse", mJsonResponse);
						intent.putExtras(mBundle);
						startActivity(intent);
						finish();
					} else {
						// A non-"0" code keeps the user on this screen and allows another attempt.
						isCheck = false;
					}
				}
			}
		}
	};

}
