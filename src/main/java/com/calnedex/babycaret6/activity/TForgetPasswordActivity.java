/*
 * Requests password recovery for the typed username. A non-empty name is sent as a find_password
 * request through the dologin call. Both callbacks post what 1 to the handler. For a non-null
 * response the handler first shows the server message. Code "0" then calls exit() on the client
 * and closes the screen; other codes show the message again.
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
import com.calnedex.babycaret6.utils.StringUtils;

public class TForgetPasswordActivity extends TBaseActivity {
	
	private EditText mTEt_phone = null;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tforget_password);
		initViews();
	}

	private void initViews() {
		mTEt_phone =(EditText) findViewById(R.id.tet_write_phone);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("忘记密码");
	}

	public void onSend(View view){
		username = mTEt_phone.getText().toString().trim();
		// Input is trimmed first, so a name made only of spaces counts as empty and no request is
		// sent.
		if(StringUtils.isEmpty(username)){
			showMessageToast("用户名不能为空");
		}else{
			showProgressDialog();
			Gps_User mGpsuser=new Gps_User();
			mGpsuser.setGpsname(username);
			Jsonparam mJsonparam = new Jsonparam("users", "find_password",username, "123456","100");
			mJsonparam.add(mGpsuser);
			BabyCareApplication.getInstance().json.dologin(mJsonparam, new AsyncJsonResponseHandler() {
				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
				
				@Override
				@Deprecated
				public void onProcess(int progress) {
				}
				
				@Override
				public void onFailure(JsonResponse jsonResponse) {
					// Failure also posts what 1, so failures go through the same code check as
					// successes.
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);

				}
			});
		}
		
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			if (mJsonResponse == null) {
				showMessageToast("发送失败");
				return;
			}
			// Shown for every non-null response, before the code check adds its own toast.
			showMessageToast(mJsonResponse.getMessage());

			switch (msg.what) {
			case 1:
				if (mJsonResponse.getCode().equals("0")) {
					BabyCareApplication.getInstance().json.exit();
					showMessageToast("已发送您的邮箱地址");
					finish();
				} else {
					showMessageToast(mJsonResponse.getMessage());
				}
				break;
			default:
				break;
			}
		}
	};

}
