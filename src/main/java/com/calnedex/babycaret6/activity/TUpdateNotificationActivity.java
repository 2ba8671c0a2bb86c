/*
 * Shows three notification switches (ringtone, vibration, push) and saves them to preferences.
 * loadItems reads the stored "1"/"0" strings into a list of name/flag items. The adapter renders
 * one toggle per item and writes toggle changes back into that list. The save button then writes
 * the list's flags back to the same keys, so nothing is persisted until it is pressed. Saving
 * reads items by position, so the order loadItems adds them in is the key mapping.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class TUpdateNotificationActivity extends TBaseActivity{
	private ListView mListView;
	private Button button;
	/**
	 * Index 0 is sound, 1 vibration, 2 push, fixed by loadItems and relied on by the save handler.
	 */
	private List<ItemObject > mItemList=new ArrayList<ItemObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tsystem_notification);
		initViews();
		// Must fill the list before setListViewData attaches the adapter and sizes the list.
		loadItems();
		setListeners();
		setListViewData();
	}
	private void initViews(){
		mListView = (ListView) findViewById(R.id.tnotification_list);
		button=(Button) findViewById(R.id.tcheck_notifi);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("消息通知");
	}
	private void setListeners() {
		button.setOnClickListener(mClickListener);
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tcheck_notifi:
				// mCheck+"" stores "1" or "0", the same strings loadItems compares against "1".
				PreferencesUtils.putString(TUpdateNotificationActivity.this, "NotificationSound", mItemList.get(0).mCheck+"");
				PreferencesUtils.putString(TUpdateNotificationActivity.this, "NotificationVibration", mItemList.get(1).mCheck+"");
				PreferencesUtils.putString(TUpdateNotificationActivity.this, "Notification", mItemList.get(2).mCheck+"");

				showMessageToast("保存成功");
				break;
			}
		}
	};
	private void setListViewData() {
		mListView.setAdapter(mBaseAdapter);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
	}
 
	private BaseAdapter mBaseAdapter = new BaseAdapter() {
		class ViewHolder {
			TextView textView;
			ToggleButton toggleButton;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			ViewHolder mViewHolder;
			if(mView == null){
				mViewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView= inflater.inflate(R.layout.tupdate_notification_item, null);
				mViewHolder.textView = (TextView) mView.findViewById(R.id.tsms_set_name);
				mViewHolder.toggleButton=(ToggleButton) mView.findViewById(R.id.ton_off_btn);
				mView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) mView.getTag();
			}
			if(mItemList.get(position)!=null){
				mViewHolder.textView.setText(mItemList.get(position).mItemName);
				// 0 means off; any other flag shows the toggle on.
				if(mItemList.get(position).mCheck==0){
					mViewHolder.toggleButton.setChecked(false);
				}else{
					mViewHolder.toggleButton.setChecked(true);
				}
				final int i=position;
				// Attached after setChecked, so loading the stored state does not go through this
				// row's new listener; it records user toggles into the item at this position.
				mViewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							mItemList.get(i).mCheck=1;
						}else{
							mItemList.get(i).mCheck=0;
						}
					}
				});
			}
			
			return mView;
		}
		
	};
	
	/**
	 * 加载条目
	 */
	private void loadItems(){
		// Only the sound key is tested: when it has never been stored, all three keys default to
		// "1"; otherwise the other two are read as already present.
		if(PreferencesUtils.getString(this, "NotificationSound")==null){
			PreferencesUtils.putString(this, "Notification", "1");
			PreferencesUtils.putString(this, "NotificationSound", "1");
			PreferencesUtils.putString(this, "NotificationVibration", "1");
		}
		// Any stored value other than "1" loads as off.
		if(PreferencesUtils.getString(this, "NotificationSound").equals("1")){
			mItemList.add(new ItemObject("手机铃声",1));
		}else{
			mItemList.add(new ItemObject("手机铃声",0));
		}
		if(PreferencesUtils.getString(this, "NotificationVibration").equals("1")){
			mItemList.add(new ItemObject("手机震动",1));
		}else{
			mItemList.add(new ItemObject("手机震动",0));
		}
		if(PreferencesUtils.getString(this, "Notification").equals("1")){
			mItemList.add(new ItemObject("手机推送",1));
		}else{
			mItemList.add(new ItemObject("手机推送",0));
		}
	}
	/**
	 * Pairs a label with a 0/1 flag; the adapter's toggles change the flag in place.
	 */
	private class ItemObject {
		public String mItemName;
		public int mCheck;
		public ItemObject(String itemName,int check){
			mItemName=itemName;
			mCheck=check;
		}
	}
}
