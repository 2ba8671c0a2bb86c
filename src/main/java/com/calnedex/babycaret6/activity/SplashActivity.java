/*
 * Start screen that tries an automatic login with the phone number and password saved in
 * preferences. After 1 s it either sends the login request or, when no credentials are saved,
 * opens the login screen. The reply comes back through handler, which opens the main screen on
 * code "0" and the login screen on failure. A 5 s timer opens the login screen if nothing has
 * settled things by then. The islogin and tologin flags keep the timer and a late reply from both
 * starting a screen.
 */
package com.calnedex.babycaret6.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;

public class SplashActivity extends Activity{
/**
 * Set by handler once it has opened a screen, so the 5 s timer then does nothing.
 */
private boolean islogin = false;
/**
 * Set by the 5 s timer once it has opened the login screen; handler then ignores replies.
 */
private boolean tologin = false;
private String mPhoneNumber;
private String mPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tsplash);
		mPhoneNumber = PreferencesUtils.getString(SplashActivity.this,
				"UserName");
		mPassword = PreferencesUtils.getString(SplashActivity.this,
				"PassWord");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// Both values must be neither null nor empty; otherwise the login screen opens
				// right away.
				if (!StringUtils.isNull(mPhoneNumber)
						&& !StringUtils.isNull(mPassword)
						&& !StringUtils.isEmpty(mPhoneNumber)
						&& !StringUtils.isEmpty(mPassword)) {
					login();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (islogin == false) {
								Intent mIntent = new Intent(SplashActivity.this,
										TLoginActivity.class);
								startActivity(mIntent);
								tologin = true;
								SplashActivity.this.finish();
							}
						}
					}, 5000);
				} else {
					Intent mIntent = new Intent(SplashActivity.this,
							TLoginActivity.class);
					startActivity(mIntent);
					SplashActivity.this.finish();
				}
			}
		}, 1000);
		
	}
	
	
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            JsonResponse mJsonResponse = (JsonResponse) msg.obj;
            // After the 5 s timeout has opened the login screen (tologin), a late reply opens nothing.
            if (tologin == true) {
                return;
            }
            // A null response comes from the empty message sent when the socket client is not
            // ready, and also from any callback that passes null.
            if (mJsonResponse == null) {
                Intent mIntent = new Intent(SplashActivity.this,
                        TLoginActivity.class);
                startActivity(mIntent);
                islogin = true;
                SplashActivity.this.finish();
            } else if (msg.what == 2) {
                Intent mIntent = new Intent(SplashActivity.this,
                        TLoginActivity.class);
                startActivity(mIntent);
                islogin = true;
                SplashActivity.this.finish();
            } else if (msg.what == 100) {
                // Any code other than "0" opens nothing here, leaving the 5 s timer to open the
                // login screen. On success the reply is passed to TMainActivity serialized under
                // the key JsonResponse.
                if (mJsonResponse.getCode().trim().equals("0") && tologin == false) {
                    Intent intent = new Intent(
                            SplashActivity.this, TMainActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("JsonResponse", mJsonResponse);//序列化
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    islogin = true;
                    SplashActivity.this.finish();
                }
            }

        }
    };
    
    private void login() {

        Gps_User mGpsuser = new Gps_User();
        mGpsuser.setGpsname(mPhoneNumber);
        mGpsuser.setPass(mPassword);
        Jsonparam mJsonparam = new Jsonparam("users", "login", mPhoneNumber, "123456", "100");
        mJsonparam.add(mGpsuser);
        if (BabyCareApplication.getInstance().json == null) {
            // No socket client yet: the login screen opens as for a failed login.
            handler.sendEmptyMessage(2);
            return;
        }
        BabyCareApplication.getInstance().json.dologin(
                mJsonparam, new AsyncJsonResponseHandler() {

                    @Override
                    public void onSuccess(
                            JsonResponse jsonResponse) {
                        // Both callbacks post to handler, which was created with the activity, so
                        // screens are started on that thread: success as what 100, failure as what
                        // 2.
                        Message mMessage = handler.obtainMessage(100);
                        mMessage.obj = jsonResponse;
                        handler.sendMessage(mMessage);
                    }

                    @Override
                    @Deprecated
                    public void onProcess(
                            int percent) {
                    }

                    @Override
                    public void onFailure(
                            JsonResponse jsonResponse) {
                        Message mMessage = handler.obtainMessage(2);
                        mMessage.obj = jsonResponse;
                        handler.sendMessage(mMessage);
                    }
                });

    }

}
