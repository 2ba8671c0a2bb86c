/*
 * Shows and edits a watch's settings as three lists of rows, all backed by one Gps_Cmd. The device
 * arrives as a serialized "device" extra. Its device_set JSON, or a default command, is parsed
 * into mGps_Cmd, which loadItemList flattens into the three ItemObject lists that the adapters
 * render. A fresh copy is then requested from the server. Toggle changes, the screen-time picker
 * and the save actions copy the rows back into mGps_Cmd in updateDeviceSet and send it. Server
 * replies return through the handler by message code (1 or -1 for commands, 2 for the device
 * fetch), and only the device's main user may change anything.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.calnedex.babycaret6.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TDeviceSettingActivity extends TBaseActivity {

	/**
	 * Tags handed to MyItemClickListener to tell which list was tapped; type 1 has no branch, so
	 * taps in the first list do nothing beyond the permission check.
	 */
	private static final int TYPE_DEVICE_SETTING_1=1;
	private static final int TYPE_DEVICE_SETTING_2=2;
	private static final int TYPE_DEVICE_SETTING_3=3;
	/**
	 * Starts as the intent's device and is replaced by the server copy in handler case 2.
	 */
	private Gps_Devices mGps_Devices;
	/**
	 * Kept separately because the server copy of the device gets its main_user overwritten with
	 * this value.
	 */
	private String mMain_User;
	/**
	 * Working command that every row reads from and writes to; it is also handed to the editor
	 * screens and returned to the caller on back.
	 */
	private Gps_Cmd mGps_Cmd;
	private Gson mGson;
	private ListView mListView1;
	private ListView mListView2;
	private ListView mListView3;
	/**
	 * Shared by reference with their adapters, so refilling them in place plus
	 * notifyDataSetChanged updates the screen. Row order is fixed by loadItemList, and
	 * updateDeviceSet and the click listener index into it.
	 */
	List<ItemObject> mItemList1 = new ArrayList<ItemObject>();
	List<ItemObject> mItemList2 = new ArrayList<ItemObject>();
	List<ItemObject> mItemList3 = new ArrayList<ItemObject>();
	private MyAdapter mDeviceSettingAdapter_1 = null;
	private MyAdapter mDeviceSettingAdapter_2 = null;
	private MyAdapter mDeviceSettingAdapter_3 = null;
	private MyItemClickListener mDeviceSettingClickListener_1 = null;
	private MyItemClickListener mDeviceSettingClickListener_2 = null;
	private MyItemClickListener mDeviceSettingClickListener_3 = null;
	/**
	 * Created but never shown, so isShowing() starts false; each dialog method replaces it, and
	 * the isShowing() check stops a second dialog opening over the first.
	 */
	private CustomDialog mCustomDialog=null;
	/**
	 * Picker text such as "10秒", kept across openings of the screen-time dialog.
	 */
	private String mTimeString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tdevice_settings);
		mGps_Devices=(Gps_Devices) super.getIntent().getExtras().getSerializable("device");
		mMain_User=mGps_Devices.getMain_user();
		// Order matters: setCmd must run before loadItemList, which reads mGps_Cmd, and the lists
		// must be filled before setListViewData attaches them. loadCmd then fetches the server
		// copy asynchronously.
		initViews();
		setCmd();
		loadItemList();
		setListViewData();
		loadCmd();
	}
	private void initViews(){
		mListView1=(ListView) findViewById(R.id.tlistview_device_setting_1);
		mListView2=(ListView) findViewById(R.id.tlistview_device_setting_2);
		mListView3=(ListView) findViewById(R.id.tlistview_device_setting_3);
		mCustomDialog=new CustomDialog(this);
		mGson=new Gson();
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("手表设置");
	}
	private void setListViewData(){
		mDeviceSettingAdapter_1=new MyAdapter(mItemList1);
		mDeviceSettingClickListener_1=new MyItemClickListener(TYPE_DEVICE_SETTING_1);
		mListView1.setAdapter(mDeviceSettingAdapter_1);
		mListView1.setOnItemClickListener(mDeviceSettingClickListener_1);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView1);
		
		mDeviceSettingAdapter_2=new MyAdapter(mItemList2);
		mDeviceSettingClickListener_2=new MyItemClickListener(TYPE_DEVICE_SETTING_2);
		mListView2.setAdapter(mDeviceSettingAdapter_2);
		mListView2.setOnItemClickListener(mDeviceSettingClickListener_2);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView2);
		
		mDeviceSettingAdapter_3=new MyAdapter(mItemList3);
		mDeviceSettingClickListener_3=new MyItemClickListener(TYPE_DEVICE_SETTING_3);
		mListView3.setAdapter(mDeviceSettingAdapter_3);
		mListView3.setOnItemClickListener(mDeviceSettingClickListener_3);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView3);
	}
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Permission gate: the device's main user must equal the logged-in user's gps name; the
		// same test guards onSave, item clicks and the toggles.
		if(!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())){
			showMessageToast("你不是管理员，没有权限修改");
		}else{
			updateDeviceSet();
		}
	}
	@Override
	public void onBackClick(View v) {
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("cmd", mGps_Cmd);
		intent.putExtras(bundle);
		// Hands back the current mGps_Cmd under "cmd" with result code 102, including local edits
		// that may not have been sent.
		setResult(102, intent);
		super.onBackClick(v);
	}
	public void onSave(View v){
		if(!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())){
			showMessageToast("你不是管理员，没有权限修改");
		}else{
			updateDeviceSet();
		}
	}
	private void setCmd(){
		// Falls back to a fixed default command when the device has no saved settings.
		if(!StringUtils.isNullOrEmptyString(mGps_Devices.getDevice_set())){
			mGps_Cmd=mGson.fromJson(mGps_Devices.getDevice_set(), Gps_Cmd.class);
		}else{
			mGps_Cmd=new Gps_Cmd("07:00-11:59|14:30-18:00|12345", "07:00", "18:00", "10", "0", "1", "0", "1", "0", "0", "0", "1", "1", "1", "1", "1", "1");
		}
	}
	private void updateDeviceSet(){
		// Every full save stamps the fixed serial "1234" and the device IMEI.
		mGps_Cmd.setSerial_num("1234");
		mGps_Cmd.setImei(mGps_Devices.getImei());
		// Strips the unit from the row text: "10秒".split("秒")[0] gives "10".
		mGps_Cmd.setShow_time(mItemList3.get(0).mItemValue.split("秒")[0]);
		// Indexes follow loadItemList's row order, e.g. mItemList2.get(1) is the timer row. The
		// fifth row of list 1 is not read here; its state travels through device_keypad instead.
		mGps_Cmd.setCmd_answer(""+mItemList1.get(0).mCheck);
		mGps_Cmd.setCmd_call_position(""+mItemList1.get(1).mCheck);
		mGps_Cmd.setCmd_call_somatosensory(""+mItemList1.get(2).mCheck);
		mGps_Cmd.setCmd_reserve_power(""+mItemList1.get(3).mCheck);
		mGps_Cmd.setCmd_disable_work(""+mItemList2.get(0).mCheck);
		mGps_Cmd.setCmd_time_on_off(""+mItemList2.get(1).mCheck);
		mGps_Cmd.setCmd_reject_strange(""+mItemList2.get(2).mCheck);
		mGps_Cmd.setCmd_prevent_shedding(""+mItemList2.get(3).mCheck);
		mGps_Cmd.setCmd_incomming_ring(""+mItemList3.get(1).mCheck);
		// Both vibration flags are always sent as "1", whatever the rows hold.
		mGps_Cmd.setCmd_incomming_vibration(""+1);
		mGps_Cmd.setCmd_sms_ring(""+mItemList3.get(2).mCheck);
		mGps_Cmd.setCmd_sms_vibration(""+1);
		sendService(mGps_Cmd, "device_set");
	}
	private void sendService(Gps_Cmd cmd,String action) {
		// The progress dialog is dismissed in the handler on every message it receives.
		showProgressDialog();
		// Every command uses method "Execute", the saved user name and the fixed fields "" and
		// "100"; only the action string and the command object vary.
		Jsonparam mJsonparam = new Jsonparam(action,
				"Execute", PreferencesUtils.getString(
						this, "UserName"), "", "100");
		mJsonparam.add(cmd);
		try {
			BabyCareApplication.getInstance().json.send(
					mJsonparam,
					new AsyncJsonResponseHandler() {

						@Override
						public void onSuccess(
								JsonResponse jsonResponse) {
							// Callbacks only post to the handler, so toasts and row updates run on
							// the thread that owns the handler.
							Message mMessage = handler
									.obtainMessage(1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

						@Deprecated
						@Override
						public void onProcess(int percent) {

						}

						@Override
						public void onFailure(
								JsonResponse jsonResponse) {
							Message mMessage = handler
									.obtainMessage(-1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// A synchronous failure posts -1 with no object, which the handler reports as a
			// connection failure.
			handler.sendEmptyMessage(-1);
		}
	}
	/**
	 * Created with no Looper argument during field initialisation, so it is bound to the thread
	 * constructing the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			// Keypad replies are quiet on success and only toast the server message on failure.
			if(mJsonResponse != null && mJsonResponse.getAction().equals("device_keypad")){
				if (-1 == msg.what) {
					showMessageToast(mJsonResponse
							.getMessage());
				}
			}else{
				if (mJsonResponse == null) {
					showMessageToast("连接失败");
				} else {
					switch (msg.what) {
					case -1:
						// 错误，返回的异常信息
						showMessageToast(mJsonResponse
								.getMessage());
						break;
					case 1:
						// Code "0" means success; any other code shows the server's message.
						if (!mJsonResponse.getCode().equals("0")) {
							showMessageToast(mJsonResponse
									.getMessage());
						} else {
							if(mJsonResponse.getAction().equals("device_set")){
								showMessageToast("保存成功");
							}else{
								showMessageToast("发送成功");
							}
						}
						break;
					case 2:
						if (!mJsonResponse.getCode().equals("0")) {
							showMessageToast(mJsonResponse
									.getMessage());
						} else {
							// Only the first element of iparam is used; an empty list leaves the
							// current state unchanged.
							int i=0;
							if (i < mJsonResponse
									.getIparam().size()) {
								// Round-trips through JSON to turn the generic response element
								// into a Gps_Devices.
								mGps_Devices = mGson
										.fromJson(mGson
												.toJson(mJsonResponse
														.getIparam()
														.get(i)),
												Gps_Devices.class);
								// Restores the main user taken from the intent, since every later
								// permission check reads it from mGps_Devices.
								mGps_Devices.setMain_user(mMain_User);
								// When the server copy has no device_set, the rows keep the values
								// built from setCmd.
								if (!StringUtils.isNullOrEmptyString(mGps_Devices.getDevice_set())) {
									mGps_Cmd=mGson.fromJson(mGps_Devices.getDevice_set(), Gps_Cmd.class);
									loadItemList();
									mDeviceSettingAdapter_1.notifyDataSetChanged();
									mDeviceSettingAdapter_2.notifyDataSetChanged();
									mDeviceSettingAdapter_3.notifyDataSetChanged();
								}
							}
						}
						break;
					}
				}
			}
		}

	};
	/**
	 * ListView的适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private List<ItemObject> mItemList = null;

		MyAdapter(List<ItemObject> list) {
			mItemList = list;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View mView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Rows are inflated once and reused; the ViewHolder kept in the tag saves repeating
			// the findViewById calls.
			if (mView == null) {
				mViewHolder = new ViewHolder();
				mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.tdevice_setting_item, null);
				mViewHolder.mItemName = (TextView) mView
						.findViewById(R.id.tdevice_setting_item_name);
				mViewHolder.mItemContent = (TextView) mView
						.findViewById(R.id.tdevice_setting_item_content);
				mViewHolder.mItemImage=(ImageView) mView.findViewById(R.id.tsettings_img);
				mViewHolder.toggleButton=(ToggleButton) mView.findViewById(R.id.tdevice_on_off_btn);
				mView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) mView.getTag();
			}
			if (mItemList.get(i) != null) {
				mViewHolder.mItemName.setText(mItemList.get(i).mItemName);
				// Cleared first: a recycled row still holds the listener of its last bind, which
				// setChecked below would fire as if the user had tapped.
				mViewHolder.toggleButton.setOnCheckedChangeListener(null);
				// mCheck 0 or 1 shows the toggle off or on; -1 shows the image instead, as the
				// screen-time row does.
				switch (mItemList.get(i).mCheck) {
				case 0:
					mViewHolder.toggleButton.setChecked(false);
					mViewHolder.toggleButton.setVisibility(View.VISIBLE);
					break;
				case 1:
					mViewHolder.toggleButton.setChecked(true);
					mViewHolder.toggleButton.setVisibility(View.VISIBLE);
					break;
				case -1:
					mViewHolder.mItemImage.setVisibility(View.VISIBLE);
					break;
				}
				if(!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())){
					// Non-main users still see the toggles but cannot flip them.
					mViewHolder.toggleButton.setClickable(false);
				}
				// The listener captures position i. Flipping writes mCheck, then sends at once:
				// the keypad row alone via device_keypad (also copied into mGps_Cmd so a later
				// full save keeps it), any other row via a full updateDeviceSet.
				mViewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							mItemList.get(i).mCheck=1;
						}else{
							mItemList.get(i).mCheck=0;
						}
						if(mItemList.get(i).mItemName.equals("手表键盘")&&mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())){
							Gps_Cmd gps_Cmd=new Gps_Cmd();
							gps_Cmd.setImei(mGps_Devices.getImei());
							gps_Cmd.setKeypad(""+mItemList.get(i).mCheck);
							mGps_Cmd.setKeypad(gps_Cmd.getKeypad());
							sendService(gps_Cmd, "device_keypad");
						}else if (mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())) {
							updateDeviceSet();
						}
					}
				});
				// Summary text appears only when non-empty, e.g. the timer row with the default
				// command reads "开机:07:00,关机:18:00".
				if (!StringUtils.isEmpty(mItemList.get(i).mItemValue)) {
					mViewHolder.mItemContent.setText(mItemList
							.get(i).mItemValue);
					mViewHolder.mItemContent
							.setVisibility(View.VISIBLE);
				}
			}
			return mView;
		}

		class ViewHolder {
			TextView mItemName;
			TextView mItemContent;
			ImageView mItemImage;
			ToggleButton toggleButton;
		}
	}

	/**
	 * One row: its name, optional summary text, and mCheck as 1 on, 0 off or -1 for a row without
	 * a toggle.
	 */
	private class ItemObject {
		public String mItemName;
		public String mItemValue;
		public int mCheck;

		public ItemObject(String itemName, String itemValue,int check) {
			mItemName = itemName;
			mItemValue = itemValue;
			mCheck=check;
		}
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {

		int mType = -1;

		MyItemClickListener(int type) {
			mType = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!mGps_Devices.getMain_user().equals(
					BabyCareApplication.gps_User.getGpsname())) {
				showMessageToast("你不是管理员，没有权限修改");
			} else {
				switch (mType) {
				case TYPE_DEVICE_SETTING_2:
					// Positions 0 and 1 open editors with request codes 1 and 2, matched in
					// onActivityResult; positions 4 to 7 send one-off commands carrying only the
					// IMEI.
					switch (position) {
					case 0:
						mGps_Cmd.setSerial_num("1234");
						mGps_Cmd.setImei(mGps_Devices.getImei());
						Intent intent_disable_time=new Intent(TDeviceSettingActivity.this, TClassDisabledActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("cmd", mGps_Cmd);
						intent_disable_time.putExtras(bundle);
						startActivityForResult(intent_disable_time, 1);
						break;
					case 1:
						mGps_Cmd.setSerial_num("1234");
						mGps_Cmd.setImei(mGps_Devices.getImei());
						Intent intent_on_off_time=new Intent(TDeviceSettingActivity.this, TTimerSwitchActivity.class);
						Bundle bundle1=new Bundle();
						bundle1.putSerializable("cmd", mGps_Cmd);
						intent_on_off_time.putExtras(bundle1);
						startActivityForResult(intent_on_off_time, 2);
						break;
					case 4:
						Gps_Cmd gps_Cmd = new Gps_Cmd();
						gps_Cmd.setImei(mGps_Devices.getImei());
						sendService(gps_Cmd, "device_find");
						break;
					case 5:
						Gps_Cmd gps_Cmd1 = new Gps_Cmd();
						gps_Cmd1.setImei(mGps_Devices.getImei());
						sendService(gps_Cmd1, "device_poweroff");
						break;
					case 6:
						Gps_Cmd gps_Cmd2 = new Gps_Cmd();
						gps_Cmd2.setImei(mGps_Devices.getImei());
						sendService(gps_Cmd2, "device_reset");
						break;
					case 7:
						Gps_Cmd gps_Cmd3 = new Gps_Cmd();
						gps_Cmd3.setImei(mGps_Devices.getImei());
						sendService(gps_Cmd3, "device_factory");
						break;
					}
					break;
				case TYPE_DEVICE_SETTING_3:
					switch (position) {
					case 0:
						showBrightScreenDialog();
						break;
					}
					break;
				}
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Any returned "cmd" replaces mGps_Cmd whatever the request code; the change is only
			// summarised here and reaches the server at the next updateDeviceSet.
			mGps_Cmd = (Gps_Cmd) data.getExtras().getSerializable(
					"cmd");
			switch (requestCode) {
			case 1:
				// Joins the first two "|" segments: the default "07:00-11:59|14:30-18:00|12345"
				// shows "07:00-11:59,14:30-18:00". A value with fewer than two segments throws
				// ArrayIndexOutOfBoundsException.
				mItemList2.get(0).mItemValue=mGps_Cmd.getDisable_time().split("\\|")[0]+","+mGps_Cmd.getDisable_time().split("\\|")[1];
				break;
			case 2:
				mItemList2.get(1).mItemValue="开机:"+mGps_Cmd.getOn_time()+",关机:"+mGps_Cmd.getOff_time();
				break;
			}
			// Only list 2 holds rows edited by these screens, so only its adapter is refreshed.
			mDeviceSettingAdapter_2.notifyDataSetChanged();
		}
	}
	private void showBrightScreenDialog(){
		if(!mCustomDialog.isShowing()){
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			View mView=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tbright_screen_layout, null);
			PickerView mTime=(PickerView) mView.findViewById(R.id.tbright_screen_pv);
			List<String> timeData=new ArrayList<String>();
			timeData.add("5秒");
			timeData.add("10秒");
			timeData.add("15秒");
			mTime.setData(timeData);
			mTime.setOnSelectListener(new PickerView.onSelectListener() {
				
				@Override
				public void onSelect(String text) {
					mTimeString=text;
				}
			});
			// The first opening seeds from the saved show_time, e.g. "10" becomes "10秒", matching
			// a picker entry; later openings keep the last pick, even one made in a cancelled
			// dialog.
			if(mTimeString==null){
				mTimeString=mGps_Cmd.getShow_time()+"秒";
			}
			mTime.setSelected(mTimeString);
			mBuilder.setTitle("设置亮屏时间");
			mBuilder.setContentView(mView);
			mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming writes the picked text to the row, then saves; updateDeviceSet
					// strips the "秒" suffix again.
					mItemList3.get(0).mItemValue=mTimeString;
					mDeviceSettingAdapter_3.notifyDataSetChanged();
					updateDeviceSet();
					dialog.dismiss();
				}
			});
			mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mCustomDialog = mBuilder.create();

			mCustomDialog.show();
		}
	}
	/**
	 * Asks for a number and sends device_cost1 with msg "CXYE" and the trimmed input; blank input
	 * only shows a toast.
	 */
	public void updatePhone() {
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			View mNumView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.edittext_layout, null);
			final EditText mEditText = (EditText) mNumView
					.findViewById(R.id.data_edittext);
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mBuilder.setTitle("查询号码");
			mBuilder.setContentView(mNumView);
			mBuilder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Closed before validating, so a blank entry needs the dialog
							// reopened.
							dialog.dismiss();
							if (!StringUtils.isEmpty(mEditText.getText()
									.toString().trim())) {
								Gps_Cmd gps_Cmd = new Gps_Cmd();
								gps_Cmd.setImei(mGps_Devices.getImei());
								gps_Cmd.setMsg("CXYE");
								gps_Cmd.setPhone(mEditText.getText()
										.toString().trim());
								sendService(gps_Cmd, "device_cost1");
							} else {
								showMessageToast("手机号码不能为空");
							}
						}
					});
			mBuilder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			mCustomDialog = mBuilder.create();
			mCustomDialog.show();
		}
	}
	/**
	 * Fetches the device by IMEI with action "device" and method "get_device". Success and failure
	 * both post code 2, so handler case 2 sorts them by response code; an exception from send
	 * posts nothing and leaves the rows as built locally.
	 */
	private void loadCmd(){
		Jsonparam mJsonparam = new Jsonparam("device", "get_device",
				PreferencesUtils.getString(
						this, "UserName"), "", "100");
		mJsonparam.setStrparam(mGps_Devices.getImei());
		try {
			BabyCareApplication.getInstance().json.send(
					mJsonparam,
					new AsyncJsonResponseHandler() {

						@Override
						public void onSuccess(
								JsonResponse jsonResponse) {
							Message mMessage = handler
									.obtainMessage(2);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

						@Deprecated
						@Override
						public void onProcess(int percent) {

						}

						@Override
						public void onFailure(
								JsonResponse jsonResponse) {
							Message mMessage = handler
									.obtainMessage(2);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void loadItemList(){
		// Cleared rather than reassigned because the adapters hold these same list objects.
		mItemList1.clear();
		mItemList2.clear();
		mItemList3.clear();
			mItemList1.add(new ItemObject(
					"自动接通","", mGps_Cmd.getCmd_answer().equals("1") ? 1 : 0));
			
			mItemList1.add(new ItemObject(
					"报告通话位置","", mGps_Cmd.getCmd_call_position().equals("1") ? 1 : 0));
			
			mItemList1.add(new ItemObject(
					"体感接听","", mGps_Cmd.getCmd_call_somatosensory().equals("1") ? 1 : 0));
		
			mItemList1.add(new ItemObject(
					"预留应急电量","", mGps_Cmd.getCmd_reserve_power().equals("1") ? 1 : 0));
			// The keypad field may be absent from the parsed JSON; it is defaulted to "0" so the
			// equals call below has a value, and the default stays in mGps_Cmd for later saves.
			if (mGps_Cmd.getKeypad()==null) {
				mGps_Cmd.setKeypad("0");
			}
			mItemList1.add(new ItemObject(
					"手表键盘","", mGps_Cmd.getKeypad().equals("1") ? 1 : 0));
		
			// Same two-segment join and precondition as in onActivityResult.
			mItemList2.add(new ItemObject(
					"上课禁用",mGps_Cmd.getDisable_time().split("\\|")[0]+","+mGps_Cmd.getDisable_time().split("\\|")[1], mGps_Cmd.getCmd_disable_work().equals("1") ? 1 : 0));
		
			mItemList2.add(new ItemObject(
					"定时开关机","开机:"+mGps_Cmd.getOn_time()+",关机:"+mGps_Cmd.getOff_time(), mGps_Cmd.getCmd_time_on_off().equals("1") ? 1 : 0));
		
			mItemList2.add(new ItemObject(
					"拒绝陌生人来电","",mGps_Cmd.getCmd_reject_strange().equals("1") ? 1 : 0));
		
			mItemList2.add(new ItemObject(
					"手表脱落报警","",mGps_Cmd.getCmd_prevent_shedding().equals("1") ? 1 : 0));
		
			// The screen-time row carries -1 so the adapter shows the image; tapping it opens the
			// picker.
			mItemList3.add(new ItemObject("亮屏时间",mGps_Cmd.getShow_time()+"秒",-1));
		
			mItemList3.add(new ItemObject(
					"手表来电响铃","",mGps_Cmd.getCmd_incomming_ring().equals("1") ? 1 : 0));
			
			mItemList3.add(new ItemObject(
					"手表消息响铃","",mGps_Cmd.getCmd_sms_ring().equals("1") ? 1 : 0));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key goes through onBackClick so the caller still receives the command; the key
		// is then reported as not handled.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onBackClick(null);
			result=false;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
