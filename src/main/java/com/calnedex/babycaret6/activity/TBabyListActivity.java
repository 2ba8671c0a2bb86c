/*
 * Shows the devices bound to the user as a swipeable list and hands the edited list back to the
 * caller. The list arrives in the launch intent under "list" and is returned under the same key
 * with result code 101 when leaving through the back button or back key. Rows grow when
 * TBindWatchActivity returns code 103 or an "add_update" broadcast arrives, change when
 * TBabyDataActivity returns code 101, and shrink when a swipe "unbind" request succeeds on the
 * server. mPosition links a click or confirmation to the later result that needs the row index.
 * The list view's height is recomputed after each add and removal.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.widget.SwipeMenu;
import com.calnedex.babycaret6.widget.SwipeMenuCreator;
import com.calnedex.babycaret6.widget.SwipeMenuItem;
import com.calnedex.babycaret6.widget.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TBabyListActivity extends TBaseActivity{
	/**
	 * Backing data for mAdapter. It is replaced in onCreate by the list from the launch intent,
	 * and every change is followed by notifyDataSetChanged.
	 */
	private List<Gps_Devices> mItemList = new ArrayList<Gps_Devices>();
	
	private SwipeMenuListView mListView;
	
	/**
	 * Row last clicked or confirmed for unbinding; read later by onActivityResult (code 101) and
	 * by the success branch of handler.
	 */
	private int mPosition;
	
	private CustomDialog mCustomDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbaby_list_layout);
		// Must run before setListViewData, because the adapter it installs reads mItemList.
		mItemList = (List<Gps_Devices>) super.getIntent().getExtras().getSerializable("list");
		// Creates mListView and mCustomDialog; setListViewData and showUnbindDialog both need
		// them.
		initViews();
		initReceiver();
		setListViewData();
	}
	
	/**
	 * 首次加载时需要初始化的内容
	 */
	private void initViews(){
		mListView = (SwipeMenuListView) findViewById(R.id.tbaby_list);
		mCustomDialog = new CustomDialog(this);
		setBackTitle(R.drawable.back_img_t5);
		setRightBackground(R.drawable.add_img_t5);
		setBaseTitle("我的小孩");
	}
	
	/**
	 * 给列表显示的内容设置数据
	 */
	private void setListViewData(){
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		// 设置滑动item时的样式
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// The only swipe item, so the menu click listener sees index 0 alone.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
				// The item width is given in dp and converted, so its physical size does not
				// depend on screen density.
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle("解绑");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Only asks for confirmation; nothing is sent until the user confirms.
					showUnbindDialog(position);
					break;
				}
			}
		});
		// The height is sized here and again after each add and removal.
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
	}
	
	/**
	 * 注册关于绑定小孩的广播接收器
	 */
	private void initReceiver(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("add_update");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(bindReceiver, mFilter);
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		Intent intent = new Intent(this,TBindWatchActivity.class);
		// Request code 3; onActivityResult branches on the result code only, so a bound device
		// comes back as result 103.
		startActivityForResult(intent,3);
	}
	
	@Override
	public void onBackClick(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Hands the current list, including adds and unbinds made here, back to the launching
		// screen.
		bundle.putSerializable("list", (Serializable)mItemList);
		intent.putExtras(bundle);
		setResult(101,intent);
		super.onBackClick(view);
	}
	
	/**
	 * 点击item跳转到小孩页面
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Remembered so that a result code 101 from TBabyDataActivity can replace this row.
			mPosition = position;
			Bundle mBundle = new Bundle();
			Intent intent = new Intent(TBabyListActivity.this,TBabyDataActivity.class);
			mBundle.putSerializable("device", mItemList.get(position));
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1);
		}
	};
	
	private BaseAdapter mAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView == null){
				mViewHolder = new ViewHolder();
				// Inflated only when no recycled view is offered; the ViewHolder stored in the tag
				// saves repeated findViewById lookups on reuse.
				convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tbaby_list_item, null);
				mViewHolder.mImage = (ImageView) convertView.findViewById(R.id.tbaby_img);
				mViewHolder.mName = (TextView) convertView.findViewById(R.id.tbaby_name);
				mViewHolder.mPhoneNumber = (TextView) convertView.findViewById(R.id.tphone_number);
				mViewHolder.mDeviceId = (TextView) convertView.findViewById(R.id.tdevice_id);
				convertView.setTag(mViewHolder);
			}else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// A null entry skips binding and leaves the row's views as they were.
			if(mItemList.get(position) != null){
				mViewHolder.mImage.setBackgroundResource(R.drawable.baby_head_img_t5);
				mViewHolder.mName.setText(mItemList.get(position).getName());
				mViewHolder.mPhoneNumber.setText(mItemList.get(position).getSimno());
				mViewHolder.mDeviceId.setText(mItemList.get(position).getImei());
			}
			return convertView;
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
		
		class ViewHolder{
		    ImageView mImage;
			TextView mName;
			TextView mPhoneNumber;
			TextView mDeviceId;
		}
	};
	
	/**
	 * 发送解除绑定的包
	 * @param imei
	 */
	private void sendService(String imei){
		showProgressDialog();
		Gps_Devices gps_Devices = new Gps_Devices();
		gps_Devices.setImei(imei);
		// Builds a "device"/"del" request for the stored user name; the device to remove is
		// identified only by the IMEI added below.
		Jsonparam mJsonparam = new Jsonparam("device","del",PreferencesUtils.getString(this, "UserName"),"","1");
		mJsonparam.add(gps_Devices);
		try {
			// The callbacks hand their response to handler instead of touching views directly, so
			// the UI work runs on the thread that created handler.
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {
			    @Override
			    @Deprecated
			    public void onProcess(int paramInt) {
			    }
			    
			    @Override
			    public void onSuccess(JsonResponse jsonResponse) {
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
			// An empty message carries no obj, so handler shows the connection-failure toast.
			handler.sendEmptyMessage(-1);
		}
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every outcome, including a failure, closes the dialog opened in sendService.
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			// A null response occurs only on the exception path in sendService.
			if(mJsonResponse == null){
				showMessageToast("连接失败");
			}else {
				switch (msg.what) {
				case -1:
					showMessageToast(mJsonResponse.getMessage());
					break;
				case 1:
					// A code of "0" marks success. Four per-device counters are reset, keyed by
					// prefix plus IMEI (IMEI "123" gives "voicecount123" and so on). This happens
					// before remove, because it reads the row at mPosition.
					if(mJsonResponse.getCode().equals("0")){
						PreferencesUtils.putString(TBabyListActivity.this, "voicecount"+mItemList.get(mPosition).getImei(), "0");
						PreferencesUtils.putString(TBabyListActivity.this, "messagecount"+mItemList.get(mPosition).getImei(), "0");
						PreferencesUtils.putString(TBabyListActivity.this, "photocount"+mItemList.get(mPosition).getImei(), "0");
						PreferencesUtils.putString(TBabyListActivity.this, "moneycount"+mItemList.get(mPosition).getImei(), "0");
						mItemList.remove(mPosition);
						mAdapter.notifyDataSetChanged();
						AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
					}else {
						showMessageToast(mJsonResponse.getMessage());
					}
					break;
				}
			}
		}
	};
	
	/**
	 * 是否解绑的对话框
	 * @param position
	 */
	private void showUnbindDialog(final int position ){
		// Skips the dialog while one is already open, so repeated swipes cannot stack
		// confirmations.
		if(!mCustomDialog.isShowing()){
			CustomDialog.Builder builder = new CustomDialog.Builder(TBabyListActivity.this);
			builder.setTitle("解除绑定");
			builder.setMessage("确认要与"+mItemList.get(position).getName()+"解除绑定吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Set only on confirm, so the success branch of handler removes the row that
					// was confirmed.
					mPosition = position;
					sendService(mItemList.get(position).getImei());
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
	
	/**
	 * 接收关于绑定的小孩广播接收器
	 */
	private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Appends the device sent in the broadcast extra "device" and resizes the list the
			// same way a result code 103 does.
			if(intent.getAction().equals("add_update")){
				mItemList.add((Gps_Devices) intent.getExtras().getSerializable("device"));
				mAdapter.notifyDataSetChanged();
				AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
			}
		}
	};
	
	/**
	 * Sizes the bitmap from the drawable's intrinsic size and uses RGB_565 only for opaque
	 * drawables, keeping alpha otherwise.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {  
	    int width = drawable.getIntrinsicWidth();   // 取drawable的长宽  
	    int height = drawable.getIntrinsicHeight();  
	    Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
	                    : Bitmap.Config.RGB_565;  // 取drawable的颜色格式  
	    Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap  
	    Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布  
	    drawable.setBounds(0, 0, width, height);  
	    drawable.draw(canvas);      // 把drawable内容画到画布中  
	    return bitmap;  
	}
	
	private int dp2px(int dp) {
		// Multiplies by the screen density; for example, 60 dp at density 2.0 gives 120 px,
		// truncated to an int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a screen closed with no changes, leaves the list
		// untouched.
		if(data != null){
			switch (resultCode) {
				case 101:
					// Depends on mPosition still holding the row clicked before TBabyDataActivity
					// was opened.
					mItemList.set(mPosition,(Gps_Devices)data.getSerializableExtra("device"));
					mAdapter.notifyDataSetChanged();
					break;
				case 103:
					mItemList.add((Gps_Devices) data.getSerializableExtra("device"));
					mAdapter.notifyDataSetChanged();
					AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bindReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Sends the hardware back key through the same path as the title back button, so the
			// result list is set before finishing.
			onBackClick(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
