/*
 * Lets the user pick one of two query-command options and stores the choice under the "phone_num"
 * preference. initItem reads the stored value to preselect a row. The click listener keeps the two
 * rows mutually exclusive by editing the yesFlag values in mShowList, and the adapter draws a
 * check image from those flags. onSave maps the flagged row back to its code and closes the
 * screen.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;

import java.util.ArrayList;

public class TSetPhoneActivity extends TBaseActivity{
	private ListView mListView;
	/**
	 * Holds exactly two rows after initItem. The click listener and onSave rely on index 0 mapping
	 * to "10086" and index 1 to "10010".
	 */
	private ArrayList<TitleObject> mShowList = new ArrayList<TitleObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tset_phone_layout);
		initViews();
		initItem();
	}
	
	private void initViews(){
		mListView=(ListView) findViewById(R.id.listview);
		setBackTitle(R.drawable.back_img_t5);
        setBaseTitle("查询指令设置");
	}
	
	private void initItem(){
		// With no stored value both rows start unflagged. A stored value that matches neither code
		// also leaves both unflagged, so onSave then asks the user to choose.
		if (StringUtils.isNull(PreferencesUtils.getString(TSetPhoneActivity.this, "phone_num"))) {
			mShowList.add(new TitleObject("移动", false));
			mShowList.add(new TitleObject("联通", false));
		}else {
			mShowList.add(new TitleObject("移动", PreferencesUtils.getString(TSetPhoneActivity.this, "phone_num").equals("10086") ? true : false));
			mShowList.add(new TitleObject("联通", PreferencesUtils.getString(TSetPhoneActivity.this, "phone_num").equals("10010") ? true : false));
		}
		
		// Field initializers have already created mAdapter and mItemClickListener by the time
		// onCreate runs, so both are non-null here.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		// Runs after both rows are added and the adapter is attached, so it sees the final two
		// rows.
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);
	}
	
	public void onSave(View v){
		for (int i = 0; i < mShowList.size(); i++) {
			if (mShowList.get(i).yesFlag) {
				// The first flagged row wins: index 0 stores "10086" and any other index stores
				// "10010". The screen only finishes once a value is saved.
				PreferencesUtils.putString(TSetPhoneActivity.this, "phone_num", i==0?"10086":"10010");
				finish();
				return;
			}
		}
		showMessageToast("请选择其中一项");
	}
	
	class TitleObject {
    	String title = null;
    	boolean yesFlag = false;
    	public TitleObject(String title,boolean yesFlag){
    		this.title = title;
    		this.yesFlag = yesFlag;
    	}
    }
	
	private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// toggle the clicked item and give the other one the opposite state
			mShowList.get(position).yesFlag=!mShowList.get(position).yesFlag;
			// The other row takes the inverse of the clicked row's new state, so after any click
			// exactly one row is flagged. From both off, clicking row 0 flags row 0; clicking row
			// 0 again unflags it and flags row 1.
			mShowList.get(position==0?1:0).yesFlag=!mShowList.get(position).yesFlag;
			mAdapter.notifyDataSetChanged();
		}
		
	};
	
	private BaseAdapter mAdapter=new BaseAdapter(){

		@Override
		public View getView(int location, View mView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (mView == null) {
				mViewHolder = new ViewHolder();
				// A row is inflated only when no recycled view is offered. Recycled views reuse
				// the ViewHolder kept in their tag, which skips the findViewById lookups.
				mView=((LayoutInflater) TSetPhoneActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.work_mode_listview_item, null);
				mViewHolder.tv_title=(TextView) mView.findViewById(R.id.tv_title);
				mViewHolder.iv_yes=(ImageView) mView.findViewById(R.id.iv_yes);
				mView.setTag(mViewHolder);
			}else {
				mViewHolder = (ViewHolder) mView.getTag();
			}
			
			if (mShowList.get(location) != null) {
				mViewHolder.tv_title.setText(mShowList.get(location).title);
				if (mShowList.get(location).yesFlag) {
					mViewHolder.iv_yes.setVisibility(View.VISIBLE);
				}else {
					// GONE rather than INVISIBLE, so an unselected row keeps no space for the
					// check image.
					mViewHolder.iv_yes.setVisibility(View.GONE);
				}
			}
			return mView;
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
		
		class ViewHolder{
			TextView tv_title;
			ImageView iv_yes;
		}
		
	};
	
	
}
