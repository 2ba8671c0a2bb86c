/*
 * Edits a device's scheduled power-on and power-off times and sends them to the server. The
 * Gps_Cmd passed in under "cmd" fills both buttons. Tapping either button opens a picker dialog
 * whose choice is written back to that button as hour:minute text. Saving copies the two button
 * texts into the same Gps_Cmd and sends it asynchronously, and the callbacks post to a handler
 * that shows the outcome. On a success code the updated command is returned to the caller as the
 * result and the activity closes.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TTimerSwitchActivity extends TBaseActivity{
	/*定时开关机的view*/
	private Button mTimeOpen;
	private Button mTimeClose;
	/**
	 * Reused as the "is a picker open" marker for updateTime.
	 */
	private CustomDialog mCustomDialog;
	/**
	 * Edited in place on save and handed back to the caller on success.
	 */
	private Gps_Cmd mGps_Cmd;
	/**
	 * Shared between updateTime, the picker listeners and the confirm button; they hold the last
	 * scrolled values, not only confirmed ones.
	 */
	private String mMinuteText;
	private String mHourText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttimerswitch);
		// Requires the launching intent to carry a Serializable Gps_Cmd under "cmd"; without
		// extras this line throws.
		mGps_Cmd=(Gps_Cmd) super.getIntent().getExtras().getSerializable("cmd");
		initViews();
	}
	private void initViews(){
		mTimeOpen=(Button) findViewById(R.id.ttimeropen);
		mTimeClose=(Button) findViewById(R.id.ttimeclose);
		mTimeOpen.setText(mGps_Cmd.getOn_time());
		mTimeClose.setText(mGps_Cmd.getOff_time());
		// Built here but not shown, so the isShowing check in updateTime has an object to ask on
		// the first tap.
		mCustomDialog = new CustomDialog(this);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("定时开关机");
	}
	
	public void onSave(View view){
		sendService();
	}
	public void onChange(View view){
		switch(view.getId()){
		case R.id.ttimeropen:
			updateTime(0);
			break;
		case R.id.ttimeclose:
			updateTime(1);
			break;
		}
	}
	private void updateTime(final int slot){
		// Ignores taps while a picker is open, so repeated taps cannot stack dialogs.
		if(!mCustomDialog.isShowing()){
			CustomDialog.Builder builder=new CustomDialog.Builder(this);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView= inflater.inflate(R.layout.time_picker_dialog2, null);
			PickerView mHour=(PickerView) mView.findViewById(R.id.hour_pv);
			PickerView mMinute=(PickerView) mView.findViewById(R.id.minute_pv);
			List<String> hourData=new ArrayList<String>();
			List<String> minuteData=new ArrayList<String>();
			switch(slot){
			case 0:
				// Seeds the pickers from the button text, which must contain a colon; "07:30"
				// gives "07" and "30", and text without a colon makes index 1 throw.
				mHourText=mTimeOpen.getText().toString().split(":")[0];
				mMinuteText=mTimeOpen.getText().toString().split(":")[1];
				break;
			case 1:
				mHourText=mTimeClose.getText().toString().split(":")[0];
				mMinuteText=mTimeClose.getText().toString().split(":")[1];
				break;
			}
			for(int i=0;i<24;i++){
				// Zero-pads single digits, e.g. 7 becomes "07", so seeded text equals an entry
				// only if it is also two-digit.
				hourData.add(i<10?"0"+i:""+i);
			}
			for(int i=0;i<60;i++){
				minuteData.add(i<10?"0"+i:""+i);
			}
			mHour.setData(hourData);
			mHour.setSelected(mHourText);
			mHour.setOnSelectListener(new PickerView.onSelectListener() {
				
				@Override
				public void onSelect(String text) {
					// Each scroll overwrites the shared field at once; cancelling leaves the
					// buttons unchanged, and the next open re-seeds the fields from the button
					// text.
					mHourText=text;
				}
			});
			mMinute.setData(minuteData);
			mMinute.setSelected(mMinuteText);
			mMinute.setOnSelectListener(new PickerView.onSelectListener() {
				
				@Override
				public void onSelect(String text) {
					mMinuteText=text;
				}
			});
			builder.setTitle("设置时间");
			builder.setContentView(mView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// slot 0 writes the open button and 1 writes the close button, the same
					// mapping onChange uses.
					switch(slot){
					case 0:
						mTimeOpen.setText(mHourText+":"+mMinuteText);
						break;
					case 1:
						mTimeClose.setText(mHourText+":"+mMinuteText);
						break;
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Replaces the earlier dialog so later taps check this one's state.
			mCustomDialog=builder.create();
			mCustomDialog.show();
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog opened in sendService, whatever the
			// outcome.
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			// A null payload comes from the catch in sendService, which sends what -1 with no
			// object, so this reports connection failure instead of reading a message.
			if(mJsonResponse==null){
				showMessageToast("连接失败");
			}else{
				switch (msg.what) {
				case 1:
					// "0" is the only success code; any other code shows the server's message and
					// keeps the screen open.
					if (mJsonResponse.getCode().equals("0")) {
						showMessageToast("保存成功");
						Intent intent=new Intent();
						Bundle bundle = new Bundle();
						// Returns the command carrying the new times set in sendService.
						bundle.putSerializable("cmd", mGps_Cmd);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						showMessageToast(mJsonResponse.getMessage());
					}
					break;
				case -1:
					showMessageToast(mJsonResponse.getMessage());
					break;
				}
			}
		}
	};
	private void sendService(){
		showProgressDialog();
		// Button text is copied into the command before sending, so the command returned on
		// success carries the new times.
		mGps_Cmd.setOn_time(mTimeOpen.getText().toString());
		mGps_Cmd.setOff_time(mTimeClose.getText().toString());
		Jsonparam mJsonparam = new Jsonparam("device_set", "Execute",PreferencesUtils.getString(TTimerSwitchActivity.this, "UserName"), "", "100");
		mJsonparam.add(mGps_Cmd);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler(){
				
				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					// Results go through the handler so the toasts and finish run on the thread
					// that created it; what 1 marks success and -1 failure.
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
					Message mMessage = handler.obtainMessage(-1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Sends an empty -1 message so the handler's null branch closes the progress dialog
			// and reports failure.
			handler.sendEmptyMessage(-1);
		}
	}
}
