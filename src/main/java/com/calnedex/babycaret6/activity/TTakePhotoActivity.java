/*
 * Shows the photo messages exchanged with one device and lets the user ask the device to take a
 * photo. Server calls run asynchronously and post their JsonResponse to handler: what 1 carries
 * the photo-list query from loadPhotoList, and what 2 carries the capture command from
 * sendService. handler rebuilds mItemList and refreshes the MessageAdapter on the main thread.
 * photoReceiver appends photos pushed by broadcast while the screen is open. mPage and addItem
 * carry state from a refresh request to the handler pass that answers it.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.calnedex.babycaret6.bean.Receiver_Voice;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TTakePhotoActivity extends TBaseActivity {
	private Gps_Devices mGps_Devices;
	
	private List<Gps_Message> mItemList = new ArrayList<Gps_Message>();
	
	private Gson mGson;
	/**
	 * addItem is the row count gained by the last list load and is used to place the selection.
	 * mPage is 2 only between a pull-up and the handler pass that resets it to 1.
	 */
	private int addItem,mPage=1;
	public LinearLayout mCustomLayout;
	private MessageAdapter mAdapter;
	public PullToRefreshListView mlistview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.hide();
		setContentView(R.layout.ttake_photo);
		
		// The "device" extra is required: initViews reads its IMEI, so this must run before
		// initViews.
		mGps_Devices = (Gps_Devices) super.getIntent().getExtras().getSerializable("device");
		initViews();
		initReceiver();
		setListViewData();
		loadPhotoList(10);
	}
    
    private void initViews(){
        mlistview = (PullToRefreshListView) findViewById(R.id.listview);
        mCustomLayout = (LinearLayout) findViewById(R.id.photolayout);
        mBack 		  = findViewById(R.id.ttitle_back);
		mTitle 	      = (TextView)findViewById(R.id.ttitle_name);
		mBackImg      = (ImageView)findViewById(R.id.ttitle_back_img);
		mRightImg 	  = (ImageView)findViewById(R.id.ttitle_right_menu_img);
		mRightText    = (TextView)findViewById(R.id.ttitle_right_menu_text);
		mRight        = findViewById(R.id.ttitle_right_menu);
		
		mGson=new Gson();
        // Opening the screen zeroes the photo counter both in memory and in the per-device
        // "photocount"+IMEI preference.
        BabyCareApplication.photoCount=0;
        PreferencesUtils.putString(TTakePhotoActivity.this, "photocount"+mGps_Devices.getImei(), "0");
        
        setBackTitle(R.drawable.back_img_t5);
        setBaseTitle("拍照");
        setRightText("拍照");
    }
    
    
    private void setListViewData(){
    	mlistview.setMode(PullToRefreshBase.Mode.BOTH);
    	mAdapter = new MessageAdapter(TTakePhotoActivity.this,mItemList,mGps_Devices,1);
		mlistview.setAdapter(mAdapter);
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for 10 more rows than are shown; for example, 10 shown leads to a
				// request for 20. The handler then replaces the whole list with the result.
				loadPhotoList(mItemList.size()+10);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up reloads 10 rows and sets mPage so the handler leaves the scroll position
				// alone.
				mPage=2;
				loadPhotoList(10);
			}
		});
    }
    
    private void initReceiver(){
        IntentFilter mIntentFilter = new IntentFilter();  
        mIntentFilter.addAction("chat_photo.com");  
        // The priority only changes delivery order when the broadcast is sent as ordered.
        mIntentFilter.setPriority(1000);  
        // 只收持有本应用签名权限的发送者(本应用)的广播
        registerReceiver(photoReceiver, mIntentFilter, getPackageName() + ".permission.BROADCAST", null);
    }

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		Gps_Cmd mGps_Cmd=new Gps_Cmd();
		mGps_Cmd.setImei(mGps_Devices.getImei());
		// Completion posts what 2. The progress dialog opened by sendService is dismissed at the
		// top of handler.
		sendService(mGps_Cmd, "device_tkph");
	}
	
	private BroadcastReceiver photoReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("chat_photo.com")) {
				Receiver_Voice receiver_Voice= (Receiver_Voice) intent.getExtras().getSerializable("photo");  
		        // Accepts a photo when this device is either its recipient or its sender.
		        if (receiver_Voice.getTo().equals(mGps_Devices.getImei())||receiver_Voice.getImei().equals(mGps_Devices.getImei())) {
					SimpleDateFormat sdf = new SimpleDateFormat(  
		                    "yyyy-MM-dd HH:mm:ss");
					Gps_Message gps_Message=new Gps_Message();
					gps_Message.setFileName(receiver_Voice.getFile_name());
					gps_Message.setId(receiver_Voice.getId());
					gps_Message.setImei(receiver_Voice.getImei());
					try {
						// If send_time does not match the pattern, the message is still added,
						// just without a parsed time.
						gps_Message.setTime(sdf.parse(receiver_Voice.getSend_time()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					gps_Message.setIsSend("0");
					
					if (receiver_Voice.getImei().equals(mGps_Devices.getImei())) {
						gps_Message.setFromUserName(mGps_Devices.getName());
					}else {
						gps_Message.setFromUserName(receiver_Voice.getImei());
					}
					
					gps_Message.setContent("");
					gps_Message.setType(3);
					gps_Message.setLocalUrl(localFilePath(receiver_Voice.getFile_name()));
					// data_len must be decimal text. Integer.parseInt throws NumberFormatException
					// otherwise, and nothing here catches it.
					gps_Message.setDate_len(Integer.parseInt(receiver_Voice.getData_len()));
					mItemList.add(gps_Message);
		            mAdapter.notifyDataSetChanged();
		            // Selecting index size, one past the last row, scrolls to the end so the new
		            // photo is visible.
		            mlistview.getRefreshableView().setSelection(mItemList.size());
	            }
			}
		}
	};
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every reply, so the dialog shown by sendService closes whatever the
			// outcome.
			dismissProgressDialog();
			if (msg.what==0) {
				
			}else {
				JsonResponse mJsonResponse=(JsonResponse) msg.obj;
				// obj is null when send threw and an empty message was posted. It may also be null
				// from onFailure. Both cases show a toast and end the refresh animation.
				if (mJsonResponse==null) {
					showMessageToast("修改失败");
					mlistview.onRefreshComplete();
				}else {
					switch (msg.what) {
					case 1:
						if (mJsonResponse.getCode().equals("0")) {
							SimpleDateFormat sdf = new SimpleDateFormat(  
				                    "yyyy-MM-dd HH:mm:ss");
							List<Gps_Message> itemList=new ArrayList<Gps_Message>();
							for (int i = 0; i < mJsonResponse.getIparam().size(); i++) {
								// Each iparam entry is serialized back to JSON and parsed as
								// GpsMessageCenter, which turns the generic parsed value into the
								// typed bean.
								GpsMessageCenter gpsMessageCenter=mGson.fromJson(mGson.toJson(mJsonResponse.getIparam().get(i)), GpsMessageCenter.class);
								Gps_Message gps_Message=new Gps_Message();
								gps_Message.setId(gpsMessageCenter.getId());
								gps_Message.setImei(gpsMessageCenter.getGpsuser());
								try {
									gps_Message.setTime(sdf.parse(gpsMessageCenter.getSend_time()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								// A message whose sender equals the stored user name is marked as
								// sent from this side.
								if (gpsMessageCenter.getGpsuser().equals(PreferencesUtils.getString(TTakePhotoActivity.this, "UserName"))) {
									gps_Message.setIsSend("1");
								}else {
									gps_Message.setIsSend("0");
								}
								
								if(gpsMessageCenter.getGpsuser().equals(mGps_Devices.getImei())){
									gps_Message.setFromUserName(mGps_Devices.getName());
								}else {
									gps_Message.setFromUserName(gpsMessageCenter.getGpsuser());
								}
								
								gps_Message.setContent(gpsMessageCenter.getMessage());
								gps_Message.setType(gpsMessageCenter.getMsgtype());
								// Only types 3 and 4 carry a file name in message, so only they
								// get a local path.
								if (gpsMessageCenter.getMsgtype()==3||gpsMessageCenter.getMsgtype()==4) {
									gps_Message.setFileName(gpsMessageCenter.getMessage());
									gps_Message.setLocalUrl(localFilePath(gpsMessageCenter.getMessage()));
								}
								gps_Message.setDate_len(Integer.parseInt(gpsMessageCenter.getData_len()));
								itemList.add(gps_Message);
							}
							// For example, with 10 rows shown, a pull-down requests 20; if 20
							// arrive, addItem is 10 and the selection below lands on row 10.
							addItem=mJsonResponse.getIparam().size()-mItemList.size();
							mItemList.clear();
							// The list is replaced, not merged, so rows that photoReceiver added
							// are dropped unless the server returns them too.
							mItemList.addAll(0,itemList);
							mlistview.onRefreshComplete();
							mAdapter.notifyDataSetChanged();
				            // After a pull-up the scroll position is left as it is and mPage goes
				            // back to 1.
				            if (mPage==2) {
				            	mPage=1;
							}else {
								mlistview.getRefreshableView().setSelection(addItem);
							}
						}else {
							showMessageToast(mJsonResponse.getMessage());
							mlistview.onRefreshComplete();
						}
						break;
					case 2:
						if (mJsonResponse.getCode().equals("0")) {
							showMessageToast("发送成功,请稍后查看消息");
						}else {
							dismissProgressDialog();
							showMessageToast(mJsonResponse.getMessage());
						}
						break;
					default:
						break;
					}
				}
			}
		}
	};
	
	private String localFilePath(String fileName){
		File base = getFilesDir().getAbsoluteFile();
		String path = base + "/" + fileName;
		try {
			// Accepts the joined path only if its canonical form stays inside the files directory.
			// For example, "a/b.jpg" gives base/a/b.jpg, while "../x.jpg" fails the check.
			if (new File(path).getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fallback keeps only the last name component, so "../x.jpg" becomes base/x.jpg. A
		// null name becomes the file "null".
		return base + "/" + new File(String.valueOf(fileName)).getName();
	}
	
	private void loadPhotoList(int number){
		Jsonparam mJsonparam = new Jsonparam("message_center", "query_message_by_type", PreferencesUtils.getString(TTakePhotoActivity.this, "UserName"), "", "1");
		// number fills the third comma-separated field after the IMEI and sets how many rows are
		// requested.
		mJsonparam.setStrparam(mGps_Devices.getImei()+","+1+","+number+","+3);
		
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam,new AsyncJsonResponseHandler() {

				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					Message mMessage=handler.obtainMessage(1);
					mMessage.obj=jsonResponse;
					handler.sendMessage(mMessage);
				}

				@Override
				@Deprecated
				public void onProcess(int progress) {
					
				}

				@Override
				public void onFailure(JsonResponse jsonResponse) {
					// Failure posts the same what 1 as success, so handler tells them apart only
					// by the response code or by a null response.
					Message mMessage=handler.obtainMessage(1);
					mMessage.obj=jsonResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// An empty message has a null obj, which handler treats as a failed load.
			handler.sendEmptyMessage(1);
		}
	}
	
	private void sendService(Gps_Cmd mGps_Cmd,String serviceName){
		// Shown before sending. handler dismisses it for every what 2 reply, whether it succeeded
		// or failed.
		showProgressDialog();
		Jsonparam mJsonparam = new Jsonparam(serviceName, "Execute", PreferencesUtils.getString(TTakePhotoActivity.this, "UserName"), "", "1");
		mJsonparam.setStrparam(mGps_Cmd.getImei());
		
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam,new AsyncJsonResponseHandler() {

				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					Message mMessage=handler.obtainMessage(2);
					mMessage.obj=jsonResponse;
					handler.sendMessage(mMessage);
				}

				@Override
				@Deprecated
				public void onProcess(int progress) {
					
				}

				@Override
				public void onFailure(JsonResponse jsonResponse) {
					Message mMessage=handler.obtainMessage(2);
					mMessage.obj=jsonResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initReceiver.
        unregisterReceiver(photoReceiver);
    }
}
