/*
 * First sign-up step: it reads a phone number, rejects a blank one, and starts TRegisterActivity
 * with the trimmed number in the "phone" extra. It then finishes, so going back from the next
 * screen does not return here.
 */
package com.calnedex.babycaret6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.utils.StringUtils;

public class TRegisterActivity_Captcha extends TBaseActivity {
	private EditText mTEt_phone=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tregister_send_captcha);
		initViews();
	}
	
	private void initViews(){
		mTEt_phone=(EditText)findViewById(R.id.tet_register);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("注册");
	}
	
	public void next_register(View view){
		// The text is trimmed before the emptiness test, so input made only of spaces is tested as
		// an empty string.
		if(StringUtils.isEmpty(mTEt_phone.getText().toString().trim())){
        	showMessageToast("手机号码不能为空");
        }else{
        	Intent mIntent=new Intent(this,TRegisterActivity.class);
        	mIntent.putExtra("phone", mTEt_phone.getText().toString().trim());
        	startActivity(mIntent);
        	TRegisterActivity_Captcha.this.finish();
        }
	}
	
	
}
