/*
 * Settings screen with two entries, each handed to SystemAdapter as a drawable resource id.
 * Position 0 asks to clear cached files and position 1 opens TAboutActivity. onCreate must fill
 * mItemList before setListViewData builds the adapter from it. Confirmations go through
 * showMessageDialog, whose type argument selects what the positive button does.
 */
package com.calnedex.babycaret6.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.SystemAdapter;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TSystemSetActivity extends TBaseActivity{
	
	private ListView mListView;
	/**
	 * Holds drawable ids, not strings. Their order defines the positions the click listener
	 * switches on.
	 */
	private List<Integer> mItemList = new ArrayList<Integer>();
	private SystemAdapter mAdapter;
	
	private Gps_Devices mGps_Devices;
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tsystem_set);
		initViews();
		loadItems();
		setListViewData();
		
	}
	
	private void initViews(){
		mListView=(ListView) findViewById(R.id.tsystem_list);
		// Created up front so showMessageDialog can call isShowing before any dialog has been
		// built. Each dialog the builder creates later replaces it.
		mCustomDialog = new CustomDialog(TSystemSetActivity.this);
		
		setBackTitle(R.drawable.back_img_t5);
        setBaseTitle("设置");
	}
	
	private void setListViewData(){
		mAdapter=new SystemAdapter(mItemList,TSystemSetActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
	}
	
	
	public void loginout(View v){
		showMessageDialog(1,"是否解除与"+mGps_Devices.getName()+"的绑定");
	}
	
	private void showMessageDialog(final int type,String message){
		// Prevents stacking dialogs: a request made while a dialog is visible is ignored.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(TSystemSetActivity.this);
			builder.setTitle("提醒");
			builder.setMessage(message);
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only type 2 does any work. Any other type, including the 1 passed by
					// loginout, just closes the dialog.
					switch (type) {
					case 2:
						File file=new File(getFilesDir().getAbsoluteFile() + "/");
						File[] childFile=file.listFiles();
						// Deletes each direct child of the app's files directory. File.delete does
						// not remove a non-empty subdirectory, so nested files stay.
						for (File f : childFile) {
							f.delete();
						}
						showMessageToast("清除成功");
						break;
					default:
						break;
					}
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mCustomDialog=builder.create();
			mCustomDialog.show();
		}
	}
	
	private void loadItems(){
		mItemList.add(R.drawable.clear_cache_img_t5);
		mItemList.add(R.drawable.about_img_t5);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				 showMessageDialog(2,"是否清除缓存？");
				break;
			case 1:
				Intent intent=new Intent(TSystemSetActivity.this, TAboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
