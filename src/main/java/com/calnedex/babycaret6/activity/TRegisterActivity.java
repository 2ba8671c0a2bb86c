/*
 * Collects a phone number, user name, password, repeated password and email from the sign-up form,
 * checks them in a fixed order, and sends the accepted values as a Gps_User in a "users"/"regist"
 * request through the application's shared json client. Both the success and failure callbacks
 * post message 1 to the handler, which closes the progress dialog and shows the server's message.
 * On code "0" the handler also calls json.exit() and closes the screen. The phone field is
 * prefilled from the "phone" extra that TRegisterActivity_Captcha passes in.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TRegisterActivity extends TBaseActivity {
	/**
	 * Form views bound in initViews; register reads them, so they must be bound before any click
	 * reaches it.
	 */
	private EditText mTEt_phonenumber=null,mTEt_username=null,mTEt_password=null,mTEt_repassword=null,mTEt_email=null;
	
	/**
	 * Trimmed copies of the form inputs, refreshed on each register call before any check runs.
	 */
	private String phonenumber,username,password,repassword,email;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tregister);
		// Runs after setContentView because findViewById needs the inflated layout.
		initViews();
	}
	
	private void initViews(){
		mTEt_phonenumber=(EditText)findViewById(R.id.tet_phonenumber);
		mTEt_username=(EditText)findViewById(R.id.tet_username);
		mTEt_password=(EditText)findViewById(R.id.tet_password);
		mTEt_repassword=(EditText)findViewById(R.id.tet_repassword);
		mTEt_email=(EditText)findViewById(R.id.tet_email);
		// 上一步（TRegisterActivity_Captcha）填写的手机号
		mTEt_phonenumber.setText(getIntent().getStringExtra("phone"));
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("注册");
	}
	
	/**
	 * Click handler for the submit button: only the first failing check shows a toast, and no
	 * request is sent in that case; for example phone "12" with an empty user name reports only
	 * the phone length.
	 */
	public void register(View view){
		phonenumber=mTEt_phonenumber.getText().toString().trim();
		username=mTEt_username.getText().toString().trim();
		password=mTEt_password.getText().toString().trim();
		repassword=mTEt_repassword.getText().toString().trim();
		email=mTEt_email.getText().toString().trim();
		// Only the length is checked, so "123" or "abc" passes this step.
		if(phonenumber.length()<3){
			showMessageToast("手机号码不能小于3位");
		}else if(StringUtils.isEmpty(username)){
			showMessageToast("用户名不能为空");
		}else if(password.length()<1){
			showMessageToast("密码不能为空");
		}else if(!password.equals(repassword)){
			showMessageToast("两次输入的密码不相等");
		}else if(!isEmail(email)){
			showMessageToast("邮箱格式不正确");
		}else{
			// The dialog stays up until the handler dismisses it when a response message arrives.
			showProgressDialog();
			Gps_User mGpsuser=new Gps_User();
			mGpsuser.setGpsname(username);
			mGpsuser.setPass(password);
			mGpsuser.setMobile(phonenumber);
			mGpsuser.setEmail_addr(email);
			Jsonparam mJsonparam=new Jsonparam("users","regist","test","123456","1");
			// The user bean is attached to the request as its payload before sending.
			mJsonparam.add(mGpsuser);
			try {
				BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler(){

					@Override
					public void onSuccess(JsonResponse jsonResponse) {
						// The response is handed to the handler so the toast and finish run in
						// handleMessage on the thread that created the handler.
						Message mMessage = handler.obtainMessage(1);
						mMessage.obj =  jsonResponse; 
						handler.sendMessage(mMessage);
					}

					@Deprecated
					@Override
					public void onProcess(int count) {
						
					}

					@Override
					public void onFailure(JsonResponse jsonResponse) {
						// failures are reported through the same message so the server's text is shown
						Message mMessage = handler.obtainMessage(1);
						mMessage.obj =  jsonResponse; 
						handler.sendMessage(mMessage);
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	
	
	/**
	 * Created in a field initializer, so it is bound to the thread constructing the activity; it
	 * processes the messages posted by the send callbacks.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            JsonResponse mJsonResponse=(JsonResponse) msg.obj;
            // A null response gets a generic failure toast whatever the message code.
            if(mJsonResponse==null){
            	showMessageToast("注册失败");
            }else{
            	switch (msg.what) 
            	{
            		case 1:
            			showMessageToast(mJsonResponse.getMessage());
            			// Only code "0" closes the screen; any other code keeps the form filled so
            			// the user can correct it after reading the message.
            			if(mJsonResponse.getCode().equals("0")){
            				BabyCareApplication.getInstance().json.exit();
            				TRegisterActivity.this.finish();
            			}
            		break;
            	}
            }
        }
    };
	
	
	public boolean isEmail(String email) { 
	   String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";   	
	   Pattern p = Pattern. compile(regex); 
	   Matcher m = p.matcher(email); 
	   return m.matches(); 
	}
}
