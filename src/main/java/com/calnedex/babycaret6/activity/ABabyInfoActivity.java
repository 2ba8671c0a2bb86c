/*
 * Collects the child's name, birth date, height, weight, phone number and sex from edit fields and
 * packs them with the stored user name into a device-modify request. The request goes out over the
 * shared WebSocket manager, and save does not wait for an answer. Answers arrive later as
 * "message" broadcasts, and mReceiver toasts the outcome only for acks of the same function. The
 * receiver is registered in onCreate and released in onDestroy, so answers are followed only while
 * the screen exists.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.DeviceBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.utils.Function;
import com.calnedex.babycaret6.utils.JsonUtils;
import com.calnedex.babycaret6.utils.PreferencesUtils;

/**
 * Edits the child's data and saves it as ALoginActivity.updateBabyData does (func 1303), for the
 * same watch "6666010001" the other A screens use.
 */
public class ABabyInfoActivity extends ABaseActivity {
	/**
	 * Bound once in onCreate. save reads them exactly as typed, with no format checks, so an empty
	 * field is sent as an empty string.
	 */
	private EditText mName, mBirth, mHeight, mWeight, mMobile;
	private RadioButton mMale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.baby_manager));
		mName = (EditText) findViewById(R.id.baby_name);
		mBirth = (EditText) findViewById(R.id.baby_birth);
		mHeight = (EditText) findViewById(R.id.baby_height);
		mWeight = (EditText) findViewById(R.id.baby_weight);
		mMobile = (EditText) findViewById(R.id.mobile);
		mMale = (RadioButton) findViewById(R.id.radiomale);
		registerReceiver(mReceiver, new IntentFilter("message"));
	}

	/**
	 * Bound from the layout's save button. It sends and returns at once, and the result is shown
	 * later by mReceiver.
	 */
	public void save(View v) {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(PreferencesUtils.getString(this, "UserName"));
		mDeviceBean.setName(mName.getText().toString());
		mDeviceBean.setMobile(mMobile.getText().toString());
		// Sex is "1" when the male button is checked and "0" otherwise, the same coding
		// TBabyDataActivity reads and toggles.
		mDeviceBean.setSex(mMale.isChecked() ? "1" : "0");
		mDeviceBean.setHeight(mHeight.getText().toString());
		mDeviceBean.setWeight(mWeight.getText().toString());
		mDeviceBean.setBirth(mBirth.getText().toString());

		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_MODIFY);
		BabyCareApplication.webSocketManager.sendObject(new DataBean(mRequestBean, mDeviceBean));
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DataBean ack = JsonUtils.fromJson(intent.getStringExtra("string"), DataBean.class);
			// Every screen's replies share the "message" action, so the func check keeps this
			// screen from toasting for other requests. A ret of "-1" counts as failure and any
			// other value as success.
			if (ack != null && ack.getAck() != null && ack.getAck().getFunc() == Function.FUNC_DEVICE_MODIFY) {
				showMessageToast("-1".equals(ack.getRet().getRet()) ? "保存失败" : "保存成功");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
