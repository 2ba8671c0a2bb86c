/*
 * Lists the geofences of the device passed in the "device" extra and loads or deletes them through
 * sendService with the "query" or "del" action. Results come back to the handler as message 1 for
 * success or -1 for failure. On success the handler either rebuilds mItemList from a query or
 * removes the row at mPosition after a delete. Adding and editing happen in TSafeKeeperActivity,
 * started for result with request codes 1 and 2, and the returned "safe" bean is appended or
 * written over mPosition. Adding and deleting require the signed-in user to be the device's main
 * user. Leaving returns the whole list as "safelist" with result code 106.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.widget.RefreshableView;
import com.calnedex.babycaret6.widget.SwipeMenu;
import com.calnedex.babycaret6.widget.SwipeMenuCreator;
import com.calnedex.babycaret6.widget.SwipeMenuItem;
import com.calnedex.babycaret6.widget.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TSafeKeeperListActivity extends TBaseActivity {
	private SwipeMenuListView mListView=null;
	private RefreshableView refreshableView=null;
	
	private Gson mGson=null;
	/**
	 * Index of the row being edited or deleted, set on item click and on delete confirmation and
	 * read when the result or response arrives; both flows share it, so a later one replaces the
	 * earlier index.
	 */
	private int mPosition;
	/**
	 * Backing list of mAdapter; each change is followed by notifyDataSetChanged so the list view
	 * redraws.
	 */
	private List<SafeZoneMode> mItemList=new ArrayList<SafeZoneMode>();
	/**
	 * Query bean, rebuilt on every refresh with only the IMEI and status set.
	 */
	private SafeZoneMode mSafeZoneMode=null;
	private Gps_Devices mGps_Devices=null;
	/**
	 * Starts as a plain dialog so isShowing can be called before the first delete; each delete
	 * prompt replaces it with the builder's result.
	 */
	private CustomDialog mCustomDialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tsafe_keeper_list);
		// The caller must supply a Gps_Devices under "device"; every request and permission check
		// below reads its IMEI or main user.
		mGps_Devices=(Gps_Devices) super.getIntent().getExtras().getSerializable("device");
		initViews();
		// The adapter is attached before the first query so the response's notifyDataSetChanged
		// refreshes a bound list.
		setListViewData();
		getSafeKeeperList();
	}
	
	private void initViews(){
		mListView=(SwipeMenuListView)findViewById(R.id.tsafe_list);
		refreshableView=(RefreshableView)findViewById(R.id.tsafe_refreshableview);
		mCustomDialog=new CustomDialog(this);
		mGson=new Gson();
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("围栏列表");
		setRightBackground(R.drawable.add_img_t5);
	}
	
	private void setListViewData(){
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
				// Width is 60 dp converted to pixels, e.g. 120 px on a display with density 2.0.
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// only the device's main user may change its fences
						if(!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())){
							showMessageToast("你不是管理员，没有权限修改");
						}else{
							// The creator adds a single item, so index 0 is the delete button.
							switch (index) {
								case 0:
									showDeleteSafeKeeperList(position);
									break;
							}
						}
					}
				});
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// The query is only started here; finishRefreshing runs at once, and the rows
				// change later when the handler gets the response.
				getSafeKeeperList();
				refreshableView.finishRefreshing();
			}
		}, 0);
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		if(!mGps_Devices.getMain_user().equals(BabyCareApplication.gps_User.getGpsname())){
			showMessageToast("你不是管理员，没有权限修改");
		}else{
			Intent intent=new Intent(this,TSafeKeeperActivity.class);
			Bundle mBundle=new Bundle();
			// A new fence carries only the device IMEI; the filled bean comes back under request
			// code 1 and is appended.
			mBundle.putSerializable("safe", new SafeZoneMode(mGps_Devices.getImei()));
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public void onBackClick(View view) {
		// The list is returned even if nothing changed, so the caller can replace its own copy.
		Intent intent=new Intent();
		Bundle mBundle=new Bundle();
		// mItemList is an ArrayList, which is Serializable, so the cast holds.
		mBundle.putSerializable("safelist",(Serializable)mItemList);
		intent.putExtras(mBundle);
		// The result is set before the base back handling runs, so it is already in place if that
		// closes the screen.
		setResult(106,intent);
		super.onBackClick(view);
	}
	
	private void getSafeKeeperList(){
		mSafeZoneMode=new SafeZoneMode();
		mSafeZoneMode.setImei(mGps_Devices.getImei());
		mSafeZoneMode.setStatus("0");
		sendService(mSafeZoneMode, "query");
	}
	
	/**
	 * Every request is sent with the "UserName" preference as the user; failures post what -1 so
	 * the handler only shows the message.
	 */
	private void sendService(SafeZoneMode safeZoneMode,String action){
		showProgressDialog();
		Jsonparam mJsonparam=new Jsonparam("location_geofence",action, PreferencesUtils.getString(this, "UserName"),"","1");
		mJsonparam.add(safeZoneMode);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler(){

				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj =  jsonResponse; 
					handler.sendMessage(mMessage);
				}

				@Deprecated
				@Override
				public void onProcess(int count) {
					
				}

				@Override
				public void onFailure(JsonResponse jsonResponse) {
					Message mMessage = handler.obtainMessage(-1);
					mMessage.obj =  jsonResponse; 
					handler.sendMessage(mMessage);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
		private Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            dismissProgressDialog();
	            JsonResponse mJsonResponse=(JsonResponse) msg.obj;
	            // A null response shows "connection failed" whatever the message code.
	            if(mJsonResponse==null){
	            	showMessageToast("连接失败");
	            }else{
	            	switch (msg.what) 
	            	{
	            		case -1:
	            			showMessageToast(mJsonResponse.getMessage());
	            		break;
	            		case 1:
	                  			// A non-"0" code shows the server's text and leaves the list
	                  			// unchanged.
	                  			if(!mJsonResponse.getCode().equals("0")){
	                  				showMessageToast(mJsonResponse.getMessage());
	                  			}else{
	                  				// "264" answers a delete, "261" a query
	                  				if(mJsonResponse.getWhat().equals("264")){
	                  					// mPosition was set on delete confirmation just before the
	                  					// request, so the row removed is the one confirmed.
	                  					mItemList.remove(mPosition);
	                  					mAdapter.notifyDataSetChanged();
	                  					showMessageToast("删除成功");
	                  				}else if(mJsonResponse.getWhat().equals("261")){
	                  					mItemList.clear();
	                  					// Each iparam entry is converted to JSON and parsed back
	                  					// into a SafeZoneMode; three entries give three rows, and
	                  					// an empty iparam leaves the list empty after clear.
	                  					for(int i=0;i<mJsonResponse.getIparam().size();i++){
											mItemList.add(mGson.fromJson(mGson.toJson(mJsonResponse.getIparam().get(i)), SafeZoneMode.class));
										}
	                  					mAdapter.notifyDataSetChanged();
	                  				}
	             				}
	            		break;
	            	}
	            }
	        }
	    };
	    
	   private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			   // Remembered so the edited fence returned under request code 2 replaces this row.
			   mPosition=position;
				Intent intent=new Intent(TSafeKeeperListActivity.this,TSafeKeeperActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("safe", mItemList.get(position));
				intent.putExtras(mBundle);
				startActivityForResult(intent,2);
			}
	    };
	        
	        
	        @Override
	    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    		super.onActivityResult(requestCode, resultCode, data);
	    		// With no returned data, such as when the child closes without a result, the list
	    		// is left as it is.
	    		if(data!=null){
	    			switch (requestCode) {
	        			case 1:
	        				mItemList.add((SafeZoneMode)data.getExtras().getSerializable("safe"));
	        				mAdapter.notifyDataSetChanged();
	        			break;
	        			case 2:
	        				mItemList.set(mPosition,(SafeZoneMode)data.getExtras().getSerializable("safe"));
	        				mAdapter.notifyDataSetChanged();
	        			break;
	        		}
	    		}
	    	}
	        
	        /**
	         * Reads straight from mItemList; item ids are the row positions.
	         */
	        private BaseAdapter mAdapter = new BaseAdapter()
			{
				@Override
				public Object getItem(int position)
				{
					return mItemList.get(position);
				}
				@Override
				public long getItemId(int position)
				{
					return position;
				}
				@Override
				public int getCount()
				{
					return mItemList.size();
				}
				
				
				class ViewHolder{
					TextView mFenceName,mFenceLocation,mFenceRadius;
				}
				
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					ViewHolder mViewHolder = null;
					View mView=convertView;
					// Inflates and caches the three text views only for new rows; recycled rows
					// reuse the holder stored in the tag.
					if (mView == null)
					{
						mViewHolder = new ViewHolder();
						mView=((LayoutInflater)TSafeKeeperListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tsafe_keeper_item, null);
						mViewHolder.mFenceName=(TextView)mView.findViewById(R.id.tsafe_keeper_name);
						mViewHolder.mFenceLocation=(TextView)mView.findViewById(R.id.tsafe_keeper_location);
						mViewHolder.mFenceRadius=(TextView)mView.findViewById(R.id.tsafe_keeper_radius);
						mView.setTag(mViewHolder);
					}
					else
					{
						mViewHolder = (ViewHolder) mView.getTag();
					}
					// A null entry leaves a recycled row showing whatever it last displayed.
					if(mItemList.get(position)!=null){
						mViewHolder.mFenceName.setText(mItemList.get(position).getDisplay_name());
						mViewHolder.mFenceLocation.setText(mItemList.get(position).getLocation());
						// The radius is cut to an int before "米" is appended, so 150.7 shows as
						// "150米".
						mViewHolder.mFenceRadius.setText(new StringBuilder().append((int)mItemList.get(position).getRadiu()).append("米").toString());
					}
					return mView;
				}

			};
	        
			
			/**
			 * Only one prompt is shown at a time; the position is captured so the confirm button
			 * deletes the row the swipe was on.
			 */
			private void showDeleteSafeKeeperList(final int position) {
		        if(!mCustomDialog.isShowing()){
		        	CustomDialog.Builder builder = new CustomDialog.Builder(this);
		        	builder.setTitle("删除联系人");
			        builder.setMessage("确认要删除："+mItemList.get(position).getDisplay_name()+"吗？");
			        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	dialog.dismiss();
                    	// mPosition is set on confirmation rather than when the prompt opens, so
                    	// an item click in between does not change the target.
                    	mPosition=position;
                    	sendService(mItemList.get(position),"del");
                    }
		        });
			        builder.setNegativeButton("取消",
			   		  new android.content.DialogInterface.OnClickListener() {
				      
			   		  @Override
			   		  public void onClick(DialogInterface dialog, int which) {
			   			dialog.dismiss();
			   		  }
			   		  });
			        mCustomDialog=builder.create();
			        mCustomDialog.show();
		        }
		    }
			
			private int dp2px(int dp) {
				// Converts density-independent pixels to pixels for the current display,
				// truncating any fraction.
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dp, getResources().getDisplayMetrics());
			}
			
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The hardware back key goes through onBackClick so the "safelist" result is set
				// the same way as the title-bar back button.
				if (keyCode == KeyEvent.KEYCODE_BACK) 
				{
					onBackClick(null);
					return false; 
				}
				return super.onKeyDown(keyCode, event);
			}
}
