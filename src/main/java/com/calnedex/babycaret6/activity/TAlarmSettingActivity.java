/*
 * Edits one watch alarm inside an alarm list passed in by intent, then saves the whole list to the
 * server. onCreate reads the list, the position being edited (-1 for a new alarm) and the device
 * id, then bindData loads the alarm's time into two pickers and its repeat days into mDay.
 * onSelect opens a dialog that rewrites mDay from seven toggled rows. onCheck calls
 * sendAlarmSettingData, which builds the remind string through getRemindInfo; the reply comes back
 * through handler, and a success returns the updated list with result code 101.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.AlarmItemObject;
import com.calnedex.babycaret6.bean.Gps_Alarm;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.calnedex.babycaret6.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TAlarmSettingActivity extends TBaseActivity {
	
	private PickerView mHourPicker = null;
	private PickerView mMinutePicker = null;
	
	/**
	 * Position of the edited alarm in mItemList; -1 means a new alarm that getRemindInfo appends
	 * on submit.
	 */
	private int mCurrentIndex = -1;
	private ArrayList<AlarmItemObject> mItemList = new ArrayList<AlarmItemObject>();
	private ArrayList<TitleObject> mShowList = new ArrayList<TitleObject>();
	private AlarmItemObject mItemObject = null;
	private String mCurrentTime = null;
	/**
	 * Seven '1'/'0' flags, one per weekday, in week_1 to week_7 order; all set by default.
	 */
	private String mDay = "1111111";
	private String mHourText;
	private String mMinuteText;
	private TextView mWeek;
	
	private CustomDialog mCustomDialog;
	private String deviceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talarm_setting_info);
		
		// 获取原闹钟数据
		mItemList = (ArrayList<AlarmItemObject>) super.getIntent().getSerializableExtra("AlarmItemList");
		// 当前闹钟所在位置
		mCurrentIndex = super.getIntent().getIntExtra("CurrentIndex", -1);
		// 当前绑定的设备ID
		deviceId = super.getIntent().getStringExtra("DeviceId");
		
		initViews();
		bindData();
	}
	
	/**
	 * 初始化UI
	 */
	private void initViews() {
		mHourPicker = (PickerView) findViewById(R.id.hour_pv);
		mMinutePicker = (PickerView) findViewById(R.id.minute_pv);
		mWeek = (TextView) findViewById(R.id.tv_day);
		
		mCustomDialog = new CustomDialog(this);
		
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("手表闹铃设置");
	}

	/**
	 * 给UI控件绑定数据
	 */
	private void bindData() {
		// A new alarm starts at "00:00", or at mCurrentTime when one is set, with all-on defaults;
		// an existing alarm is edited in place inside mItemList.
		if (mCurrentIndex == -1) {
			if (mItemObject != null) {
				mItemObject = new AlarmItemObject(mCurrentTime, true, "3", mDay);
			} else {
				mItemObject = new AlarmItemObject("00:00", true, "3", mDay);
			}
		} else {
			mItemObject = mItemList.get(mCurrentIndex);
		}
		
		if (mCurrentTime != null) {
			mItemObject.setTime(mCurrentTime);
			mItemObject.setFrequence("3");
		}
		
		// Needs an "HH:mm" time: "07:30" gives "07" and "30". A time without a colon leaves no
		// array[1] and throws.
		String[] array = mItemObject.getTime().split(":");
		mHourText = array[0];
		mMinuteText = array[1];
		
		// 滚动选择控件数据
		List<String> hourData = new ArrayList<String>();
		List<String> minuteData = new ArrayList<String>();
		int i;
		// Values are zero-padded so they match the padded strings from the split time;
		// setSelected("07") needs an entry "07", not "7".
		for (i=0; i<24; i++) {
			if (i<10) {
				hourData.add("0"+i);
			} else {
				hourData.add(""+i);
			}
		}
		for (i=0; i<60; i++) {
			if (i<10) {
				minuteData.add("0"+i);
			} else {
				minuteData.add(""+i);
			}
		}
		
		mHourPicker.setData(hourData);
		mHourPicker.setSelected(mHourText);
		mHourPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				mHourText = text;
			}
		});
		
		mMinutePicker.setData(minuteData);
		mMinutePicker.setSelected(mMinuteText);
		mMinutePicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				mMinuteText = text;
			}
		});
		
		mDay = mItemObject.getDayArrayString();
		mWeek.setText(StringUtils.getDayByNumber(mDay));
	}
	
	/**
	 * 获取提醒信息格式
	 */
	private String getRemindInfo() {
		// After appending, mCurrentIndex points at the new item, so a second submit after a failed
		// save updates that item instead of appending it again.
		if (mCurrentIndex == -1) {
			mItemList.add(mItemObject);
			mCurrentIndex = mItemList.size() - 1;
		}
		mItemList.get(mCurrentIndex).setTime(mHourText+":"+mMinuteText);
		mItemList.get(mCurrentIndex).setFrequence("3");
		mItemList.get(mCurrentIndex).setDayArrayString(mDay);
		
		String remindInfo = "";
		// Every alarm is written as time-open-3-days and joined with commas. For example, "07:30"
		// open on "1111100" and "12:00" closed on "0000011" give
		// "07:30-1-3-1111100,12:00-0-3-0000011". The middle field is always the literal 3. The
		// list always holds at least the current alarm, so the string is never empty.
		for (int i = 0; i < mItemList.size(); i++) {
			remindInfo += mItemList.get(i).getTime()+"-"+(mItemList.get(i).isOpenFlag() ? 1 : 0)+"-"+3+"-"+mItemList.get(i).getDayArrayString();
			if (i < mItemList.size()-1) {
				remindInfo += ",";
			}
		}
		return remindInfo;
	}
	
	/**
	 * 提交数据到服务器 
	 */
	private void sendAlarmSettingData() {
		// The progress dialog is dismissed only in handler, once a callback has posted a message.
		showProgressDialog();
		Gps_Alarm mGps_Alarm = new Gps_Alarm();
		mGps_Alarm.setImei(deviceId);
        mGps_Alarm.setRemind(getRemindInfo());
        Jsonparam mJsonparam = new Jsonparam("device_remind", "Execute", PreferencesUtils.getString(this, "UserName"), "", "100");
        mJsonparam.add(mGps_Alarm);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {
						@Override
						@Deprecated
						public void onProcess(int progress) {
						}

						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							// Both callbacks post to handler instead of touching views directly,
							// so the toasts and finish() run on the thread that created handler,
							// the main thread.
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
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 闹钟提交响应
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			if (mJsonResponse == null) {
				showMessageToast("连接失败");
				return;
			}
			switch (msg.what) {
			case 1:
				// The server signals success with code "0"; any other code shows the server's
				// message and keeps the screen open.
				if (!mJsonResponse.getCode().equals("0")) {
					showMessageToast(mJsonResponse.getMessage());
					return;
				}
				showMessageToast("保存成功");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("AlarmItemList", mItemList);
				intent.putExtras(bundle);
				// Returns the edited list so the caller can refresh without reloading; 101 is the
				// result code the caller must check for.
				TAlarmSettingActivity.this.setResult(101, intent);
				TAlarmSettingActivity.this.finish();
				break;
			case -1:
				showMessageToast(mJsonResponse.getMessage());
				break;
			}
		}
	};
	
	/**
	 * 提交提醒
	 */
	public void onCheck(View view) {
		sendAlarmSettingData();
	}
	
	/**
	 * 选择重复  
	 */
	public void onSelect(View view) {
		// mCustomDialog is created in initViews, so this check never meets null; it stops a second
		// dialog from opening over the first.
		if (mCustomDialog.isShowing()) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		View mView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tday_repeat_layout, null);
		
		ListView mListView = (ListView) mView.findViewById(R.id.listview);
		// The rows are rebuilt from mDay each time the dialog opens, so toggles left by Cancel are
		// dropped on the next open.
		bindListViewData(mListView);
		
		builder.setTitle("重复");
		builder.setContentView(mView);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mDay = "";
						// Rows 1 to 6 map to days 1 to 6 and row 0 to day 7, so row 0 is written
						// last to restore mDay's order. For "1000001", row 0 reads index 6 as '1'
						// and row 1 reads index 0 as '1'; confirming writes "100000" and then "1",
						// giving "1000001" again.
						for (int i=1; i<mShowList.size(); i++) {
							mDay += (mShowList.get(i).yesFlag ? 1 : 0);
						}
						mDay += (mShowList.get(0).yesFlag ? 1 : 0);
						mWeek.setText(StringUtils.getDayByNumber(mDay));
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mCustomDialog = builder.create();
		mCustomDialog.show();
	}

	/**
	 * 初始化ListView信息
	 */
	private void bindListViewData(ListView mListView) {
		mShowList.clear();
		// The list shows week_7 first, taken from the last character of mDay, followed by week_1
		// to week_6 from indices 0 to 5.
		mShowList.add(new TitleObject(getString(R.string.week_7), mDay.subSequence(6, 7).equals("1") ? true : false));
		mShowList.add(new TitleObject(getString(R.string.week_1), mDay.subSequence(0, 1).equals("1") ? true : false));
		mShowList.add(new TitleObject(getString(R.string.week_2), mDay.subSequence(1, 2).equals("1") ? true : false));
		mShowList.add(new TitleObject(getString(R.string.week_3), mDay.subSequence(2, 3).equals("1") ? true : false));
		mShowList.add(new TitleObject(getString(R.string.week_4), mDay.subSequence(3, 4).equals("1") ? true : false));
		mShowList.add(new TitleObject(getString(R.string.week_5), mDay.subSequence(4, 5).equals("1") ? true : false));
		mShowList.add(new TitleObject(getString(R.string.week_6), mDay.subSequence(5, 6).equals("1") ? true : false));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles only the in-memory row; mDay changes only when the dialog's confirm button
			// is pressed.
			mShowList.get(position).yesFlag = !mShowList.get(position).yesFlag;
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mShowList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, which avoids a new inflate and new
			// findViewById lookups for each row.
			View mView = convertView;
			ViewHolder mViewHolder;
			if (mView == null) {
				mViewHolder = new ViewHolder();
				mView = ((LayoutInflater)(TAlarmSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
						.inflate(R.layout.work_mode_listview_item, null);
				mViewHolder.tv_title = (TextView) mView.findViewById(R.id.tv_title);
				mViewHolder.iv_yes = (ImageView) mView.findViewById(R.id.iv_yes);
				mView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) mView.getTag();
			}
			if (mShowList.get(position) != null) {
				mViewHolder.tv_title.setText(mShowList.get(position).title);
				// The check image is hidden with GONE rather than INVISIBLE, so a recycled row
				// that was checked before never shows a stale mark.
				if (mShowList.get(position).yesFlag) {
					mViewHolder.iv_yes.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.iv_yes.setVisibility(View.GONE);
				}
			}
			return mView;
		}
		
		class ViewHolder {
			TextView tv_title;
			ImageView iv_yes;
		}
	};
	
	/**
	 * One dialog row: a weekday label and whether that day repeats.
	 */
	class TitleObject {
		String title = null;
		boolean yesFlag = false;
		
		public TitleObject(String title, boolean yesFlag) {
			this.title = title;
			this.yesFlag = yesFlag;
		}
	}
}
