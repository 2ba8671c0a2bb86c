/*
 * Lets the user type or scan a device number and asks the server to add that device for the stored
 * user name. bind() sends a "device"/"add" request, and its async callbacks only post message 1 or
 * -1 to the handler. The handler closes the progress dialog and acts on the reply. If at least one
 * device comes back, it sends a default settings command, fills null device fields with defaults
 * and returns the device with result code 103; if none comes back, it finishes after a waiting
 * notice. scan() opens the capture screen and copies its "result" text into the number field.
 */
package com.calnedex.babycaret6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Method;

public class TBindWatchActivity extends TBaseActivity {
	private EditText mEt_deviceNo = null;
	/**
	 * Trimmed text from the last bind() call, set before the request is sent.
	 */
	private String mDeviceNo;
	private CustomDialog mCustomDialog = null;

	private Gson mGson;

	/**
	 * Device parsed from the first server entry in the handler and placed in the result Intent.
	 */
	private Gps_Devices mGps_Devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbind_watch);
		initViews();
		
	}

	private void initViews() {
		mEt_deviceNo = (EditText) findViewById(R.id.et_device_no);
		mGson = new Gson();

		mCustomDialog = new CustomDialog(this);

		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("添加设备");
	}

	public void bind(View v) {
		// Trimming means input made only of spaces counts as empty, so it is rejected before any
		// progress dialog opens.
		mDeviceNo = mEt_deviceNo.getText().toString().trim();
		if (StringUtils.isEmpty(mDeviceNo)) {
			showMessageToast("绑定号码不能为空");
			return;
		} else {
			showProgressDialog();
			Gps_Devices mGps_Devices = new Gps_Devices();
			mGps_Devices.setImei(mDeviceNo);

			// The user name comes from preferences saved under "UserName"; the other arguments are
			// fixed values passed as they stand.
			Jsonparam mJsonparam = new Jsonparam("device", "add",
					PreferencesUtils.getString(this, "UserName"), "123456", "1");
			mJsonparam.add(mGps_Devices);

			try {
				BabyCareApplication.getInstance().json.send(mJsonparam,
						new AsyncJsonResponseHandler() {

							@Override
							public void onSuccess(JsonResponse jsonResponse) {
								// The callbacks only forward the response to the handler, so all
								// dialog, toast and finish work runs in handleMessage rather than
								// inside the network callback.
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
				// A send that throws still goes through the failure path, so the progress dialog
				// opened above is closed.
				handler.sendEmptyMessage(-1);
			}
		}
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message, so success and failure both end the busy state.
			dismissProgressDialog();
			if (msg.what == -1) {
				showMessageToast("绑定失败");
			} else if (msg.what == 1) {

				JsonResponse mJsonResponse = (JsonResponse) msg.obj;

				// The loop body always returns, so only the first returned entry is used. An empty
				// list skips the loop and reaches the waiting-for-confirmation toast and finish
				// below.
				for (int i = 0; i < mJsonResponse.getIparam().size(); i++) {

					Gps_Cmd mGps_Cmd = new Gps_Cmd(
							"07:00-11:59|14:30-18:00|12345", "07:00", "18:00",
							"10", "0", "1", "0", "1", "0", "0", "0", "1", "1",
							"1", "1", "1", "1");

					// sendService ignores the reply, so a failed settings command does not stop
					// the binding result.
					sendService(mGps_Cmd, "device_set");

					// Converts the response entry into a Gps_Devices by serializing it to JSON and
					// parsing it back.
					mGps_Devices = mGson.fromJson(mGson.toJson(mJsonResponse
							.getIparam().get(i)), Gps_Devices.class);

					showMessageToast("绑定成功");

					// Null fields are replaced so the returned device has no nulls in these
					// fields. Sex defaults to "1", grade to "0" and the main user to the logged-in
					// user's name; the rest become empty strings.
					if (StringUtils.isNull(mGps_Devices.getName())) {
						mGps_Devices.setName("");
					}
					if (StringUtils.isNull(mGps_Devices.getSimno())) {
						mGps_Devices.setSimno("");
					}
					if (StringUtils.isNull(mGps_Devices.getSex())) {
						mGps_Devices.setSex("1");
					}
					if (StringUtils.isNull(mGps_Devices.getBirthday())) {
						mGps_Devices.setBirthday("");
					}
					if (StringUtils.isNull(mGps_Devices.getGrade())) {
						mGps_Devices.setGrade("0");
					}
					if (StringUtils.isNull(mGps_Devices.getHeight())) {
						mGps_Devices.setHeight("");
					}
					if (StringUtils.isNull(mGps_Devices.getWeight())) {
						mGps_Devices.setWeight("");
					}
					if (StringUtils.isNull(mGps_Devices.getDevice_set())) {
						mGps_Devices.setDevice_set("");
					}
					if (StringUtils.isNull(mGps_Devices.getRemind())) {
						mGps_Devices.setRemind("");
					}
					if (StringUtils.isNull(mGps_Devices.getVol())) {
						mGps_Devices.setVol("");
					}
					if (StringUtils.isNull(mGps_Devices.getSms())) {
						mGps_Devices.setSms("");
					}
					if (StringUtils.isNull(mGps_Devices.getMain_user())) {
						mGps_Devices
								.setMain_user(BabyCareApplication.gps_User.getGpsname());
					}

					Intent data = new Intent();
					data.putExtra("device", mGps_Devices);
					// The device goes back in the "device" extra with result code 103, and
					// finish() then closes this screen.
					setResult(103, data);
					finish();
					return;
				}

				showMessageToast("等待手表管理员确认");
				finish();

			}
		}
	};

	private void sendService(Gps_Cmd mGps_Cmd, String serviceName) {
		// Uses the given service name with action "Execute"; apart from the user name, the
		// arguments are fixed values.
		Jsonparam mJsonparam = new Jsonparam(serviceName, "Execute",
				PreferencesUtils.getString(this, "UserName"), "", "100");
		mJsonparam.add(mGps_Cmd);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam,
					new AsyncJsonResponseHandler() {
						@Override
						@Deprecated
						public void onProcess(int progress) {

						}

						@Override
						public void onSuccess(JsonResponse jsonResponse) {

						}

						@Override
						public void onFailure(JsonResponse jsonResponse) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scan(View v) {
		Intent openCameraIntent = new Intent(TBindWatchActivity.this,
				CaptureActivity.class);
		// Request code 0. onActivityResult does not check it, so any RESULT_OK reply with a
		// "result" extra fills the number field.
		startActivityForResult(openCameraIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The scanned text replaces whatever was typed. Nothing is sent until bind() runs.
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			mEt_deviceNo.setText(scanResult);
			mEt_deviceNo.requestFocus();

		}
	}

	/**
	 * 获取屏幕高度
	 */
	private int getScreenHeight() {
		// getRealMetrics is looked up and called by reflection. If either step throws, the height
		// stays 0.
		int height = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			height = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

}
