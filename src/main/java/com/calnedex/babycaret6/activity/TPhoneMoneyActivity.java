/*
 * Shows one device's message list for phone-credit and data-usage queries and sends those query
 * commands. The device comes from the "device" extra, and the list is a PullToRefreshListView
 * whose MessageAdapter shares mItemList. loadMessageList replies arrive as handler what 1 and
 * replace the whole list. sendService replies arrive as what 2 and append a local status entry. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, appends pushed
 * messages for this device. mPage set to 2 tells the next what 1 reply to skip repositioning the
 * list.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.MessageAdapter;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_Message;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TPhoneMoneyActivity extends TBaseActivity {
	private PullToRefreshListView mlistview;
	private List<Gps_Message> mItemList = new ArrayList<Gps_Message>();
	private MessageAdapter mAdapter;
	private Gps_Devices mGps_Devices;
	private Gson mGson;
	private CustomDialog mCustomDialog = null;
	/**
	 * 2 means the next list reload should not move the scroll position; the handler resets it to 1
	 * after that reload.
	 */
	private int mPage = 1;
	/**
	 * How many more rows the latest reload returned than were shown before, used as the scroll
	 * target after pulling down.
	 */
	private int addItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tphone_money_layout);
		mGps_Devices = (Gps_Devices) super.getIntent().getExtras().getSerializable("device");
		initViews();
		initReceiver();
		setListViewData();
		// The first load asks the server for the newest 10 messages.
		loadMessageList(1 * 10);
	}

	private void initViews() {
		mlistview = (PullToRefreshListView) findViewById(R.id.listview);
		mCustomDialog = new CustomDialog(this);
		mGson = new Gson();
		// Opening this screen resets the device's unread count, both in memory and in preferences
		// under "moneycount" plus the IMEI.
		BabyCareApplication.moneyCount = 0;
		PreferencesUtils.putString(this, "moneycount" + mGps_Devices.getImei(), "0");
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("话费流量查询");
	}

	private void setListViewData() {
		mlistview.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MessageAdapter(this, mItemList, mGps_Devices);
		mlistview.setAdapter(mAdapter);
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				/**
				 * 下拉加载 
				 * */
				loadMessageList(mItemList.size() + 10);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				/**
				 * 上拉加载 
				 */
				mPage = 2;
				loadMessageList(10);
			}
		});
	}
	
	private void initReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("chat_text.com");
		mIntentFilter.setPriority(1000);
		// 只收持有本应用签名权限的发送者(本应用)的广播
		registerReceiver(textReceiver, mIntentFilter, getPackageName() + ".permission.BROADCAST", null);
	}

	private BroadcastReceiver textReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only pushed messages whose IMEI matches this device are shown; others are ignored.
			if (intent.getAction().equals("chat_text.com")) {
				GpsMessageCenter mGpsMessageCenter = (GpsMessageCenter) intent.getExtras().getSerializable("text");
				if (mGpsMessageCenter.getImei().equals(mGps_Devices.getImei())) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Gps_Message gps_Message = new Gps_Message();
					gps_Message.setId(mGpsMessageCenter.getId());
					gps_Message.setImei(mGpsMessageCenter.getImei());
					try {
						// If the send time cannot be parsed, the message is still added, just
						// without a time.
						gps_Message.setTime(sdf.parse(mGpsMessageCenter.getSend_time()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Marked as received from the device and shown under the device's name, with
					// type 2.
					gps_Message.setIsSend("0");
					gps_Message.setFromUserName(mGps_Devices.getName());
					gps_Message.setContent(mGpsMessageCenter.getMessage());
					gps_Message.setType(2);
					mItemList.add(gps_Message);
					mAdapter.notifyDataSetChanged();
					// Scrolls to the end so the new message is visible.
					mlistview.getRefreshableView().setSelection(mItemList.size());
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(textReceiver);
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		// The title bar's right button reloads the newest 10, the same as pulling up.
		mPage = 2;
		loadMessageList(10);
	}

	public void checkMoney(View view) {
		// Only the device's main user, compared with the logged-in user's name, may send queries.
		if (!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())) {
			showMessageToast("你不是管理员，没有权限查询");
		} else {
			String phoneNum = PreferencesUtils.getString(this, "phone_num");
			// A null number means none was ever saved, so the number-setting screen opens instead
			// of sending the command.
			if (phoneNum == null) {
				Intent intent = new Intent(this, TSetPhoneActivity.class);
				startActivity(intent);
			} else {
				Gps_Cmd gps_Cmd = new Gps_Cmd();
				gps_Cmd.setImei(mGps_Devices.getImei());
				gps_Cmd.setMsg("101");
				gps_Cmd.setPhone(phoneNum);
				// The server's reply arrives as what 2 and appends a status line to the list.
				sendService(gps_Cmd, "device_cost1");
			}
		}
	}

	public void checkOther(View view) {
		if (!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())) {
			showMessageToast("你不是管理员，没有权限查询");
		} else {
			String phoneNum = PreferencesUtils.getString(this, "phone_num");
			if (phoneNum == null) {
				Intent intent = new Intent(this, TSetPhoneActivity.class);
				startActivity(intent);
			} else {
				Gps_Cmd gps_Cmd = new Gps_Cmd();
				gps_Cmd.setImei(mGps_Devices.getImei());
				gps_Cmd.setMsg("CXLL");
				gps_Cmd.setPhone(phoneNum);
				sendService(gps_Cmd, "device_cost1");
			}
		}
	}

	public void setPhone(View view) {
		if (!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())) {
			showMessageToast("你不是管理员，没有权限设置");
		} else {
			Intent intent = new Intent(this, TSetPhoneActivity.class);
			startActivity(intent);
		}
	}

	private void loadMessageList(int number) {
		Jsonparam mJsonparam = new Jsonparam("message_center", "query_message_by_type",
				PreferencesUtils.getString(this, "UserName"), "", "1");
		// The requested message count is the third comma-separated field.
		mJsonparam.setStrparam(mGps_Devices.getImei() + "," + 1 + "," + number + ",2");
		try {
			// Success and failure both post what 1, so the handler tells them apart only by the
			// response code. Any exception thrown here is printed and no handler message is sent.
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {
				public void onSuccess(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}

				@Deprecated
				public void onProcess(int progress) {
				}

				public void onFailure(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updatePhone() {
		// Opens at most one number dialog at a time.
		if (mCustomDialog.isShowing() == false) {
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			View mNumView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.edittext_layout, null);
			final EditText mEditText = (EditText) mNumView.findViewById(R.id.data_edittext);
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText(PreferencesUtils.getString(this, "phone_num") == null ? "" : PreferencesUtils.getString(
					this, "phone_num"));
			mBuilder.setTitle("设置运营商查询号码(移动:10086,联通:10010)");
			mBuilder.setContentView(mNumView);
			mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The trimmed text is checked, but the untrimmed text is saved.
					if (!StringUtils.isEmpty(mEditText.getText().toString().trim())) {
						PreferencesUtils.putString(TPhoneMoneyActivity.this, "phone_num", mEditText.getText()
								.toString());
					} else {
						showMessageToast("号码不能为空");
					}
				}
			});
			mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mCustomDialog = mBuilder.create();
			mCustomDialog.show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			// A what 0 message only dismisses the progress dialog.
			if (msg.what != 0) {
				JsonResponse mJsonResponse = (JsonResponse) msg.obj;
				if (mJsonResponse == null) {
					showMessageToast("修改失败");
					mlistview.onRefreshComplete();
				} else {
					switch (msg.what) {
					case 1:
						if (!mJsonResponse.getCode().equals("0")) {
							showMessageToast(mJsonResponse.getMessage());
							mlistview.onRefreshComplete();
						} else {
							// Each iparam entry is round-tripped through Gson to turn the generic
							// parsed value into a GpsMessageCenter.
							int size = mJsonResponse.getIparam().size();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							List<Gps_Message> itemList = new ArrayList<Gps_Message>();
							for (int i = 0; i < size; i++) {
								GpsMessageCenter gpsMessageCenter = mGson.fromJson(
										mGson.toJson(mJsonResponse.getIparam().get(i)), GpsMessageCenter.class);
								Gps_Message gps_Message = new Gps_Message();
								gps_Message.setId(gpsMessageCenter.getId());
								gps_Message.setImei(gpsMessageCenter.getGpsuser());
								try {
									gps_Message.setTime(sdf.parse(gpsMessageCenter.getSend_time()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// A message is marked sent when its sender is the logged-in user.
								// When the sender is the device's IMEI, the device name is shown
								// instead.
								if (gpsMessageCenter.getGpsuser().equals(
										PreferencesUtils.getString(TPhoneMoneyActivity.this, "UserName"))) {
									gps_Message.setIsSend("1");
								} else {
									gps_Message.setIsSend("0");
								}
								if (gpsMessageCenter.getGpsuser().equals(mGps_Devices.getImei())) {
									gps_Message.setFromUserName(mGps_Devices.getName());
								} else {
									gps_Message.setFromUserName(gpsMessageCenter.getGpsuser());
								}
								gps_Message.setContent(gpsMessageCenter.getMessage());
								gps_Message.setType(gpsMessageCenter.getMsgtype());
								itemList.add(gps_Message);
							}
							// Computed before the clear, while mItemList still holds the old row
							// count.
							addItem = size - mItemList.size();
							mItemList.clear();
							// The server list replaces the local list entirely, which also drops
							// entries added by the receiver or by case 2.
							mItemList.addAll(0, itemList);
							mlistview.onRefreshComplete();
							mAdapter.notifyDataSetChanged();
							if (mPage == 2) {
								mPage = 1;
							} else {
								mlistview.getRefreshableView().setSelection(addItem);
							}
						}
						break;
					case 2:
						// Adds a local entry from the current user: a waiting notice when the
						// command was accepted with code "0", otherwise the server's message.
						Gps_Message mUpGpsMessage = new Gps_Message();
						mUpGpsMessage.setFromUserName(PreferencesUtils.getString(TPhoneMoneyActivity.this, "UserName"));
						mUpGpsMessage.setImei(PreferencesUtils.getString(TPhoneMoneyActivity.this, "UserName"));
						mUpGpsMessage.setType(2);
						mUpGpsMessage.setTime(new Date());
						if (mJsonResponse.getCode().equals("0")) {
							mUpGpsMessage.setContent("正在查询中，请等待");
						} else {
							mUpGpsMessage.setContent(mJsonResponse.getMessage());
						}
						mUpGpsMessage.setIsSend("1");
						mItemList.add(mUpGpsMessage);
						mAdapter.notifyDataSetChanged();
						// Selects the last row so the new status line is visible.
						mlistview.getRefreshableView().setSelection(mItemList.size() - 1);
						break;
					}
				}
			}
		}
	};

	private void sendService(Gps_Cmd mGps_Cmd, String serviceName) {
		// The progress dialog stays up until the handler receives the what 2 reply.
		showProgressDialog();
		Jsonparam mJsonparam = new Jsonparam(serviceName, "Execute", PreferencesUtils.getString(this, "UserName"), "", "100");
		mJsonparam.add(mGps_Cmd);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {
				public void onSuccess(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(2);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}

				@Deprecated
				public void onProcess(int progress) {
				}

				public void onFailure(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(2);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
