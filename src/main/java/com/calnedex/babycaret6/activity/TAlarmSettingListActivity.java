/*
 * Shows a device's alarm list and keeps it in step with the server. onCreate reads the device's
 * remind string, which holds comma-separated entries of time-flag-frequency-days, into mItemList,
 * and the adapter draws one row per entry. A swipe delete or a toggle sets mType and mPosition,
 * then sends the whole list, rebuilt by getRemindInfo, as a "device_remind" request. The Handler
 * applies or undoes the change when the reply arrives. Adding and editing go to
 * TAlarmSettingActivity under request 101, and going back returns the current remind string under
 * result code 101.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.AlarmItemObject;
import com.calnedex.babycaret6.bean.Gps_Alarm;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.calnedex.babycaret6.widget.SwipeMenu;
import com.calnedex.babycaret6.widget.SwipeMenuCreator;
import com.calnedex.babycaret6.widget.SwipeMenuItem;
import com.calnedex.babycaret6.widget.SwipeMenuListView;

import java.util.ArrayList;

/**
 * 闹钟设置列表页面
 * */
public class TAlarmSettingListActivity extends TBaseActivity {

	private Gps_Devices mGps_Devices; // 设备信息
	private SwipeMenuListView mListView;
	private CustomDialog mCustomDialog;
	private ArrayList<AlarmItemObject> mItemList = new ArrayList<AlarmItemObject>();
	/**
	 * mType tells the Handler how to apply a reply: 1 is a delete and 2 is a toggle. mPosition is
	 * the row it concerns. Both are set just before each send.
	 */
	private int mType = -1, mPosition = -1, mClear = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tlayout_listview);

		mGps_Devices = (Gps_Devices) super.getIntent().getExtras()
				.getSerializable("device");

		initViews();
		bindListViewData();
		loadAlarmList();
	}

	private void initViews() {
		mListView = (SwipeMenuListView) findViewById(R.id.listview);
		mCustomDialog = new CustomDialog(this);

		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("手表闹铃设置");
		setRightBackground(R.drawable.add_img_t5);
	}

	/**
	 * 生成提醒信息存储字符串
	 * */
	private String getRemindInfo(int position) {
		// Joins every entry except the one at position, so -1 keeps all of them. For example,
		// 07:00 open, frequency 1, days 12345 plus 08:00 closed, frequency 1, days 67 gives
		// "07:00-1-1-12345,08:00-0-1-67". An empty list gives "".
		String remindInfo = "";
		for (int i = 0; i < mItemList.size(); i++) {
			if (i != position) {
				remindInfo += mItemList.get(i).getTime() + "-"
						+ (mItemList.get(i).isOpenFlag() ? "1" : "0") + "-"
						+ mItemList.get(i).getFrequence() + "-"
						+ mItemList.get(i).getDayArrayString() + ",";
			}
		}
		// Each entry adds a trailing comma, so the last one is cut off here.
		if(remindInfo.length() > 0)
			remindInfo = remindInfo.substring(0, remindInfo.length() - 1);
		
		return remindInfo;
	}

	// 读取已经设置的闹铃
	private void loadAlarmList() {
		mItemList.clear();
		// An entry with fewer than four dash-separated parts stops parsing. The entries read so
		// far stay, and the setAdapter call below is skipped.
		for (int i = 0; i < mGps_Devices.getRemind().split(",").length; i++) {
			String[] info = mGps_Devices.getRemind().split(",")[i].split("-");
			if (info.length < 4)
				return;

			AlarmItemObject obj = new AlarmItemObject(info[0],
					info[1].equals("1"), info[2], info[3]);
			mItemList.add(obj);
		}
		// Setting the adapter again makes the list redraw from the new contents.
		mListView.setAdapter(mAdapter);
	}

	private void bindListViewData() {
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only the device's main user may change alarms. The same check guards adding and
				// editing.
				if (!mGps_Devices.getMain_user().equals(
						BabyCareApplication.gps_User.getGpsname())) {
					showMessageToast("你不是管理员，没有权限修改");
					return;
				}

				switch (index) {
				case 0:
					// delete
					deleteAlarm(position);
					break;
				}
			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels for this screen. For example, 60 dp at density
	 * 2.0 gives 120 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 增加
	@Override
	public void onRightClick(View view) {
		if (!mGps_Devices.getMain_user().equals(
				BabyCareApplication.gps_User.getGpsname())) {
			showMessageToast("你不是管理员，没有权限修改");
			return;
		}

		// At most four alarms are allowed, so adding stops at four.
		if (mItemList.size() >= 4) {
			showMessageToast("最多只能设置4个闹铃");
			return;
		}

		Intent intent = new Intent(this, TAlarmSettingActivity.class);
		intent.putExtra("AlarmItemList", mItemList);
		// An index of -1 asks the editor for a new entry. A row click passes that row's index
		// instead.
		intent.putExtra("CurrentIndex", -1);
		intent.putExtra("DeviceId", mGps_Devices.getImei());
		startActivityForResult(intent, 101);
	}

	@Override
	public void onBackClick(View view) {
		// 修改
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Passing -1 serializes every entry, so the caller gets the full current list under
		// "remind".
		bundle.putString("remind", getRemindInfo(-1));
		intent.putExtras(bundle);
		setResult(101, intent);

		super.onBackClick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is null when the editor closes without setting a result.
		if (data == null)
			return;

		if (resultCode == 101) {
			// Replaces the list with the editor's copy. The adapter reads the field, so resetting
			// it shows the new entries.
			mItemList = (ArrayList<AlarmItemObject>) data.getExtras()
					.getSerializable("AlarmItemList");
			mListView.setAdapter(mAdapter);
		}
	}

	private void deleteAlarm(int position) {
		// The check stops a second confirm dialog from opening while one is already showing.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("删除联系人");
			builder.setMessage("确认要删除该闹铃吗？");

			final int poi = position;
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The row is not removed yet. The Handler removes mPosition only after
							// the server reports success.
							mType = 1;
							mPosition = poi;
							sendAlarmSettingData(poi);
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}

	private void sendAlarmSettingData(int position) {
		showProgressDialog();

		Gps_Alarm mGps_Alarm = new Gps_Alarm();
		mGps_Alarm.setImei(mGps_Devices.getImei());
		// For a delete, the remind string leaves out the entry being removed, so the server gets
		// the remaining list. For a toggle it is -1, which sends all entries with the new flag.
		mGps_Alarm.setRemind(getRemindInfo(position));

		Jsonparam mJsonparam = new Jsonparam("device_remind", "Execute",
				PreferencesUtils.getString(this, "UserName"), "", "100");
		mJsonparam.add(mGps_Alarm);

		try {
			BabyCareApplication.getInstance().json.send(mJsonparam,
					new AsyncJsonResponseHandler() {

						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							// Both callbacks post message 1, so the reply is handled on the main
							// thread where the views can be changed.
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
							Message mMessage = handler.obtainMessage(1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			// An empty message has a null obj, which the Handler treats as a connection failure.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		// The back key goes through onBackClick so the remind result is set before closing, and
		// the key is reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick(null);
		} else {
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.talarm_setting_list_item, null);
			final TextView tv_time = (TextView) mView.findViewById(R.id.tv_time);
			final ToggleButton toggleButton = (ToggleButton) mView.findViewById(R.id.on_off_btn);
			final TextView tv_day = (TextView) mView.findViewById(R.id.tv_day);

			if (mItemList.get(index) != null) {
				tv_time.setText(mItemList.get(index).getTime());
				String dayString = StringUtils.getDayByNumber(mItemList.get(index).getDayArrayString());
				tv_day.setText(dayString);
				toggleButton.setChecked(mItemList.get(index).isOpenFlag());
				
				// The listener is attached after setChecked, so setting the starting state does
				// not send a request.
				toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// The flag is changed locally before sending, because getRemindInfo reads
						// it from mItemList.
						mItemList.get(index).setOpenFlag(isChecked);
						// A type of 2 keeps a successful reply from removing any entry; a failed
						// one puts the flag at mPosition back.
						mType = 2;
						mPosition = index;
						sendAlarmSettingData(-1);
					}
				});
			}

			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}
		
		class ViewHolder {
		    TextView tv_time;
		    ToggleButton toggleButton;
		    TextView tv_day;
		  }
	};

	// listview设置
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (!mGps_Devices.getMain_user().equals(
					BabyCareApplication.gps_User.getGpsname())) {
				showMessageToast("你不是管理员，没有权限修改");
				return;
			}

			Intent intent = new Intent(TAlarmSettingListActivity.this,
					TAlarmSettingActivity.class);
			intent.putExtra("AlarmItemList", mItemList);
			intent.putExtra("CurrentIndex", index);
			intent.putExtra("DeviceId", mGps_Devices.getImei());

			startActivityForResult(intent, 101);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The progress dialog from sendAlarmSettingData is closed first, whatever the reply.
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			// A toggle that the watch did not take is switched back, so the row and the result
			// show what the watch has.
			if (mType == 2 && (mJsonResponse == null || !mJsonResponse.getCode().equals("0"))) {
				mItemList.get(mPosition).setOpenFlag(!mItemList.get(mPosition).isOpenFlag());
				mListView.setAdapter(mAdapter);
			}
			// Only the exception path gives a null obj. The toggle undo above has already run by
			// this point.
			if (mJsonResponse == null) {
				showMessageToast("连接失败");
				return;
			}

			switch (msg.what) {
			case 1:
				// A code of "0" means the server accepted the change. Any other code shows the
				// server's message.
				if (!mJsonResponse.getCode().equals("0")) {
					showMessageToast(mJsonResponse.getMessage());
				} else {
					showMessageToast("保存成功");
					
					switch (mType) {
					case 1:
						// The delete runs only after success, so a failed delete leaves the row in
						// place.
						mItemList.remove(mPosition);
						mListView.setAdapter(mAdapter);
						break;
					}
				}
				break;
			}
		}
	};
}
