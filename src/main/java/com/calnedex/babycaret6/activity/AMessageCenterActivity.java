/*
 * Shows a message center list that can be refreshed by pulling at either end. onCreate binds the
 * title and list, and setListViewData then builds three fixed MessageCenterBean items. It puts
 * that one item list into two dated groups and hands the groups to
 * MessageCenterPullToRefreshAdapter. A refresh in either direction loads nothing new: after one
 * second it ends the refresh animation and tells the adapter to redraw its current data.
 */
package com.calnedex.babycaret6.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.MessageCenterPullToRefreshAdapter;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.MessageCenterBean;
import com.calnedex.babycaret6.bean.MessageCenterPullToRefreshBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.utils.TimeUtils;
import com.calnedex.babycaret6.widget.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AMessageCenterActivity extends ABaseActivity {
	private SwipeMenuListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private MessageCenterPullToRefreshAdapter mMessageCenterAdapter;
	/**
	 * Both groups built in setListViewData share this list.
	 */
	private List<MessageCenterBean> mItemList = new ArrayList<MessageCenterBean>();
	private TextView mTitle;
	private RequestBean mRequestBean;
	private DataBean reqDataBean;
	private DataBean ackDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initViews();
		setListViewData();
	}

	private void initViews() {
		mTitle = (TextView) findViewById(R.id.title_name);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.message_center_pulltoeefreshlistview);
		mTitle.setText(getString(R.string.message_center));
	}

	private void setListViewData() {
		MessageCenterBean bean = new MessageCenterBean();
		bean.setDeviceId("6666010001");
		bean.setUserId("testuser");
		bean.setType(1);
		bean.setLat(1.1111);
		bean.setLon(2.2222);
		bean.setDatetime("2016-06-06 12:01:01");
		// The date is derived from the datetime string through TimeUtils.getTime, so it must be
		// set after setDatetime.
		bean.setDate(TimeUtils.getTime(bean.getDatetime()));
		mItemList.add(bean);
		
		bean = new MessageCenterBean();
		bean.setDeviceId("6666010001");
		bean.setUserId("testuser");
		bean.setType(1);
		bean.setLat(1.1111);
		bean.setLon(2.2222);
		bean.setDatetime("2016-06-05 12:01:01");
		bean.setDate(TimeUtils.getTime(bean.getDatetime()));
		mItemList.add(bean);
		
		bean = new MessageCenterBean();
		bean.setDeviceId("6666010001");
		bean.setUserId("testuser");
		bean.setType(1);
		bean.setLat(1.1111);
		bean.setLon(2.2222);
		bean.setDatetime("2016-06-05 12:01:01");
		bean.setDate(TimeUtils.getTime(bean.getDatetime()));
		mItemList.add(bean);
		
		List<MessageCenterPullToRefreshBean> mList = new ArrayList<MessageCenterPullToRefreshBean>();
		MessageCenterPullToRefreshBean pullToRefreshBean = new MessageCenterPullToRefreshBean();
		pullToRefreshBean.setDatetime("2016-06-05 12:01:01");
		// Both groups get the same mItemList instance, so each lists the same three items.
		pullToRefreshBean.setMessageCenterBeans(mItemList);
		mList.add(pullToRefreshBean);
		pullToRefreshBean = new MessageCenterPullToRefreshBean();
		pullToRefreshBean.setDatetime("2016-06-06 12:01:01");
		pullToRefreshBean.setMessageCenterBeans(mItemList);
		mList.add(pullToRefreshBean);
		
		mMessageCenterAdapter = new MessageCenterPullToRefreshAdapter(mList,this);
		mPullToRefreshListView.setAdapter(mMessageCenterAdapter);
		// BOTH allows pulling from the top and from the bottom, which is why the listener is the
		// two-callback OnRefreshListener2.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The Handler is created on the UI thread, so the delayed runnable runs there
				// after 1000 ms. onRefreshComplete must be called, or the refresh indicator stays
				// visible.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
						mMessageCenterAdapter.notifyDataSetChanged();
						
					}
				}, 1000);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the same one-second delay as pull-down, and no data is added before the
				// adapter is notified.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
						mMessageCenterAdapter.notifyDataSetChanged();
						
					}
				}, 1000);
			}
		});
	
	}
}
