/*
 * Lets the user edit a device command's disable schedule and saves it back. The schedule is read
 * from and written to a single disable_time string of the form "HH:MM-HH:MM|HH:MM-HH:MM|days". Its
 * four times appear on buttons and its days as a summary line. Each button opens a picker dialog
 * that writes back only to the button that opened it. A checklist dialog rebuilds the day string
 * mDay. Saving joins the buttons' text and mDay into a new string and sends the command. A success
 * reply returns the updated command to the caller as the activity result.
 */
package com.calnedex.babycaret6.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.calnedex.babycaret6.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TClassDisabledActivity extends TBaseActivity {
	/**
	 * Kept as a field so the anonymous listeners and dialog builders below can reach the activity
	 * as a Context.
	 */
	private TClassDisabledActivity mContext = TClassDisabledActivity.this;
	private Button mMorFirst, mMorSecond, mAftFirst, mAftSecond;
	private Gps_Cmd mGps_Cmd;
	private String mHourText, mMinuteText;
	private String mDay;
	private TextView mWeek;
	/**
	 * Holds the most recently created dialog; both dialog openers check it so that only one dialog
	 * shows at a time.
	 */
	private CustomDialog mCustomDialog;

	/**
	 * Row models for the repeat-day list: position 0 is week_7 and positions 1 to 6 are week_1 to
	 * week_6.
	 */
	private ArrayList<TitleObject> mShowList = new ArrayList<TitleObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tclassdisabled);
		// The starting intent must carry a serializable Gps_Cmd under "cmd"; an intent with no
		// extras makes getExtras() return null and this line throws.
		mGps_Cmd = (Gps_Cmd) super.getIntent().getExtras().getSerializable("cmd");
		initViews();
	}

	private void initViews() {
		mMorFirst = (Button) findViewById(R.id.tmor_first);
		mMorSecond = (Button) findViewById(R.id.tmor_second);
		mAftFirst = (Button) findViewById(R.id.taft_first);
		mAftSecond = (Button) findViewById(R.id.taft_second);
		mWeek = (TextView) findViewById(R.id.tv_day);
		
		// For "08:00-11:30|14:00-17:00|135" the four buttons get "08:00", "11:30", "14:00" and
		// "17:00"; each time range must contain exactly one "-".
		mMorFirst.setText(mGps_Cmd.getDisable_time().split("\\|")[0].split("-")[0]);
		mMorSecond.setText(mGps_Cmd.getDisable_time().split("\\|")[0].split("-")[1]);
		mAftFirst.setText(mGps_Cmd.getDisable_time().split("\\|")[1].split("-")[0]);
		mAftSecond.setText(mGps_Cmd.getDisable_time().split("\\|")[1].split("-")[1]);
		// The -1 limit keeps a trailing empty field, so "08:00-11:30|14:00-17:00|" yields mDay ""
		// instead of an out-of-bounds index.
		mDay = mGps_Cmd.getDisable_time().split("\\|", -1)[2];
		mWeek.setText(StringUtils.getDayByNumber2(mDay));
		
		// Created here so the isShowing() checks in updateTime and onSelect never see null before
		// the first dialog is built.
		mCustomDialog = new CustomDialog(mContext);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("上课禁用");
	}
	
	private void setCheck(){
		/**************************************** 本界面星期1=1,星期二=2，星期天=7************************************/
		for(int i = 0; i < mDay.length(); i++){
			switch(Integer.parseInt(mDay.substring(i, i+1))){
		
			}
		}
	}
	
	private void getCheck(){
		mDay = "";
	}
	
	public void onSave(View v){
		sendService();
	}
	
	/**
	 * Sends each time button to updateTime with its slot number: 0 and 1 are the morning pair, 2
	 * and 3 the afternoon pair.
	 */
	public void onChange(View v){
		switch (v.getId()) {
		case R.id.tmor_first:
			updateTime(0);
			break;
		case R.id.tmor_second:
			updateTime(1);
			break;
		case R.id.taft_first:
			updateTime(2);
			break;
		case R.id.taft_second:
			updateTime(3);
			break;
		}
		
	}
	
	private void updateTime(final int slot){
		// Skips opening a second dialog while one is already on screen.
		if(!mCustomDialog.isShowing()){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			final View mView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time_picker_dialog2, null);
			PickerView mHour = (PickerView)mView.findViewById(R.id.hour_pv);
			PickerView mMinute = (PickerView)mView.findViewById(R.id.minute_pv);
			List<String> hourData = new ArrayList<String>();
			List<String> minuteData = new ArrayList<String>();
			
			// Seeds mHourText and mMinuteText from the slot's "HH:MM" text, so "14:30" gives "14"
			// and "30". Morning slots offer hours 00 to 11 and afternoon slots offer 12 to 23.
			switch (slot) {
			case 0:
				mHourText = mMorFirst.getText().toString().split(":")[0];
				mMinuteText = mMorFirst.getText().toString().split(":")[1];
				for(int i = 0; i < 12; i++){
					// Zero-pads single digits, so i = 5 becomes "05"; this matches the button text
					// and lets setSelected find the current value.
					hourData.add((i < 10 ? "0"+i : "" + i));
				}
				break;
			case 1:
				mHourText = mMorSecond.getText().toString().split(":")[0];
				mMinuteText = mMorSecond.getText().toString().split(":")[1];
				for(int i = 0; i < 12; i++){
					hourData.add((i < 10 ? "0"+i : "" + i));
				}
				break;
			case 2:
				mHourText = mAftFirst.getText().toString().split(":")[0];
				mMinuteText = mAftFirst.getText().toString().split(":")[1];
				for(int i = 12; i < 24; i++){
					hourData.add((i < 10 ? "0"+i : "" + i));
				}
				break;
			case 3:
				mHourText = mAftSecond.getText().toString().split(":")[0];
				mMinuteText = mAftSecond.getText().toString().split(":")[1];
				for(int i = 12; i < 24; i++){
					hourData.add((i < 10 ? "0"+i : "" + i));
				}
				break;
			default:
				break;
			}	
			for(int i = 0; i < 60; i++){
				minuteData.add((i < 10 ? "0"+i : "" + i));
			}
			mHour.setData(hourData);
			// The select listeners overwrite the shared hour and minute fields as the user
			// scrolls. If the user never scrolls, the seeded values remain and confirming rewrites
			// the same time.
			mHour.setSelected(mHourText);
			mHour.setOnSelectListener(new PickerView.onSelectListener() {
				
				@Override
				public void onSelect(String text) {
					mHourText = text;
				}
			});
			mMinute.setData(minuteData);
			mMinute.setSelected(mMinuteText);
			mMinute.setOnSelectListener(new PickerView.onSelectListener() {
				
				@Override
				public void onSelect(String text) {
					mMinuteText = text;
				}
			});
			
			builder.setTitle("设置时间");
			builder.setContentView(mView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The captured slot picks the single button to update, joining the latest
					// picker values as "HH:MM".
					switch (slot) {
					case 0:
						mMorFirst.setText(mHourText + ":" + mMinuteText);
						break;
					case 1:
						mMorSecond.setText(mHourText + ":" + mMinuteText);
						break;
					case 2:
						mAftFirst.setText(mHourText + ":" + mMinuteText);
						break;
					case 3:
						mAftSecond.setText(mHourText + ":" + mMinuteText);
						break;
					default:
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
			// Replacing the field makes the isShowing() guard track this newest dialog.
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}
	
	public void onSelect(View v){
		if(!mCustomDialog.isShowing()){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			View mView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tday_repeat_layout, null);
			ListView mListView = (ListView)mView.findViewById(R.id.listview);
			bindListViewData(mListView);
			
			builder.setTitle("重复");
			builder.setContentView(mView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Rebuilds mDay from the checked rows in ascending order, with week_7 appended
					// last as 7. If rows 1 and 3 and row 0 are checked, the result is "137" no
					// matter which order they were tapped in.
					mDay = "";
					for(int i = 1; i < mShowList.size(); i++){
						mDay += (mShowList.get(i).yesFlag == true ? i : "");
					}
					if(mShowList.get(0).yesFlag == true){
						mDay += 7;
					}
					mWeek.setText(StringUtils.getDayByNumber2(mDay));
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}
	
	private void bindListViewData(ListView mListView){
		// The list is rebuilt unchecked on every open and then marked from mDay, so toggles from a
		// cancelled dialog are discarded.
		mShowList.clear();
		mShowList.add(new TitleObject(getString(R.string.week_7),false));
		mShowList.add(new TitleObject(getString(R.string.week_1),false));
		mShowList.add(new TitleObject(getString(R.string.week_2),false));
		mShowList.add(new TitleObject(getString(R.string.week_3),false));
		mShowList.add(new TitleObject(getString(R.string.week_4),false));
		mShowList.add(new TitleObject(getString(R.string.week_5),false));
		mShowList.add(new TitleObject(getString(R.string.week_6),false));
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		// Sizes the list to all its rows after the adapter is set, because that sizing needs the
		// adapter's items.
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
		setListItem();
	}
	
	private void setListItem(){
		for(int i = 0; i < mDay.length(); i++){
			// Each character of mDay is parsed as one digit. A non-digit character throws
			// NumberFormatException, and digits outside 1 to 7 match no case and are ignored.
			switch(Integer.parseInt(mDay.substring(i, i+1))){
			case 1:
				mShowList.get(1).yesFlag = true;
				break;
			case 2:
				mShowList.get(2).yesFlag = true;
				break;
			case 3:
				mShowList.get(3).yesFlag = true;
				break;
			case 4:
				mShowList.get(4).yesFlag = true;
				break;
			case 5:
				mShowList.get(5).yesFlag = true;
				break;
			case 6:
				mShowList.get(6).yesFlag = true;
				break;
			case 7:
				// Day 7 maps to row 0, the reverse of the mapping used when mDay is rebuilt on
				// confirm.
				mShowList.get(0).yesFlag = true;
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a row only flips its flag; mDay changes only when the dialog is confirmed.
			mShowList.get(position).yesFlag = !mShowList.get(position).yesFlag;
			mAdapter.notifyDataSetChanged();
		}
	};
	
	class TitleObject{
		String title = null;
		boolean yesFlag = false;
		
		public TitleObject(String t, boolean f){
			title = t;
			yesFlag = f;
		}
	}
	
	/**
	 * Draws each mShowList row as its title plus a check image shown only when yesFlag is set.
	 * Recycled row views keep their child views in a ViewHolder tag, so findViewById runs once per
	 * new row.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.work_mode_listview_item, null);
				mViewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				mViewHolder.iv_yes = (ImageView)convertView.findViewById(R.id.iv_yes);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			
			if(mShowList.get(position) != null){
				mViewHolder.tv_title.setText(mShowList.get(position).title);
				if(mShowList.get(position).yesFlag){
					mViewHolder.iv_yes.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.iv_yes.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_title;
			ImageView iv_yes;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mShowList.get(position);
		}

		@Override
		public int getCount() {
			return mShowList.size();
		}
	};
	
	private void sendService() {
		showProgressDialog();
		// Joins the values back into the same "first-second|first-second|days" layout that
		// initViews splits apart. For example, "08:00-11:30|14:00-17:00|137".
		mGps_Cmd.setDisable_time(mMorFirst.getText().toString() + "-" + mMorSecond.getText().toString() + "|" +
				                  mAftFirst.getText().toString() + "-" + mAftSecond.getText().toString() + "|" + mDay);
		Jsonparam mJsonparam = new Jsonparam("device_set", "Execute", PreferencesUtils.getString(mContext,"UserName"), "", "100");
		mJsonparam.add(mGps_Cmd);

		try {
			// Both callbacks hand the response to the handler: what 1 means success and what -1
			// means failure. All UI updates are then made in handleMessage.
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {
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
					Message mMessage = handler.obtainMessage(-1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the progress dialog before acting on any result. A null response shows a toast and
	 * stops. What -1 shows the server message. What 1 with code "0" returns the updated command as
	 * RESULT_OK and finishes; any other code shows the server message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;

			if (mJsonResponse == null) {
				showMessageToast("连接失败");
				return;
			}
			switch (msg.what) {
			case -1:
				showMessageToast(mJsonResponse.getMessage());
				break;
			case 1:
				if (mJsonResponse.getCode().equals("0")) {
					showMessageToast("保存成功");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cmd",mGps_Cmd);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showMessageToast(mJsonResponse.getMessage());
				}
				break;

			default:
				break;
			}
		};
	};
}
