/*
 * Takes a watch bind number, either typed or filled in from the QR scanner's result, and checks
 * its format locally. It then sends a device-add request with the stored user name. The answer
 * arrives as a "message" broadcast: on success the screen toasts and closes, and on failure it
 * stays open so the number can be corrected and sent again.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.DeviceBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.utils.Function;
import com.calnedex.babycaret6.utils.JsonUtils;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.zxing.activity.CaptureActivity;

/**
 * Binds a watch by its bind number, typed or scanned from its QR code, as ALoginActivity.bind
 * sends it (func 1301).
 */
public class ACaptureActivity extends ABaseActivity {
	private EditText mBindNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.camera_title));
		mBindNumber = (EditText) findViewById(R.id.bind_number);
		registerReceiver(mReceiver, new IntentFilter("message"));
	}

	/**
	 * Request code 0 is not checked on return, so any OK result is treated as a scan.
	 */
	public void scan(View v) {
		startActivityForResult(new Intent(this, CaptureActivity.class), 0);
	}

	public void bind(View v) {
		// Trimmed so spaces added while typing or pasting do not make checkBindNumber fail.
		String bindId = mBindNumber.getText().toString().trim();
		// An invalid number is stopped here with a tip, and nothing is sent.
		if (!StringUtils.checkBindNumber(bindId)) {
			showMessageToast(getString(R.string.camera_bindnumber_tips));
			return;
		}
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setBindId(bindId);
		mDeviceBean.setUserId(PreferencesUtils.getString(this, "UserName"));

		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_ADD);
		BabyCareApplication.webSocketManager.sendObject(new DataBean(mRequestBean, mDeviceBean));
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DataBean ack = JsonUtils.fromJson(intent.getStringExtra("string"), DataBean.class);
			if (ack != null && ack.getAck() != null && ack.getAck().getFunc() == Function.FUNC_DEVICE_ADD) {
				// "-1" means the server refused the bind. The screen stays open for another try,
				// and only a success closes it.
				if ("-1".equals(ack.getRet().getRet())) {
					showMessageToast(getString(R.string.camera_error));
				} else {
					showMessageToast("绑定成功");
					finish();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The scanner returns its decoded text in the "result" extra. This only fills the
			// field, so the user still presses bind, which runs the same format check as typed
			// input.
			mBindNumber.setText(data.getExtras().getString("result"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
