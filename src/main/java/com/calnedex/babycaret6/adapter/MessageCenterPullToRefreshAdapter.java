/*
 * Shows message-center entries grouped by day: each outer row holds a date label and its own
 * nested swipe list. That nested list gets a fresh MessageCenterAdapter over the group's messages
 * on every bind. Swiping an inner item exposes a single delete action, which removes the message
 * from the group's list and then refreshes this outer adapter so the nested list is rebuilt from
 * the shorter list.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.MessageCenterPullToRefreshBean;
import com.calnedex.babycaret6.utils.ScreenUtils;
import com.calnedex.babycaret6.widget.SwipeMenu;
import com.calnedex.babycaret6.widget.SwipeMenuCreator;
import com.calnedex.babycaret6.widget.SwipeMenuItem;
import com.calnedex.babycaret6.widget.SwipeMenuListView;

import java.util.List;

public class MessageCenterPullToRefreshAdapter extends BaseAdapter {

	private List<MessageCenterPullToRefreshBean> mItemList;
	private Context mContext;
	
	public MessageCenterPullToRefreshAdapter(List<MessageCenterPullToRefreshBean> mItemList,Context mContext){
		this.mItemList = mItemList;
		this.mContext = mContext;
	}
	
	public void clear(){
		mContext = null;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
        if (convertView == null) {
        	mViewHolder = new ViewHolder();
        	// The inner list view lives inside the recycled outer row, so its menu creator, click
        	// listener and adapter are all replaced on each bind rather than only at inflation.
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_message_center_list, null); 
        	mViewHolder.listView = (SwipeMenuListView) convertView.findViewById(R.id.message_center_listview);
        	mViewHolder.date = (TextView) convertView.findViewById(R.id.list_date);
            convertView.setTag(mViewHolder);
        }else{
        	mViewHolder = (ViewHolder) convertView.getTag();
        }
        if (mItemList.get(position) != null) {
        	// Only the text before the first space of the group's datetime is shown, so a value of
        	// the form "day time" displays as just the day part.
        	mViewHolder.date.setText(mItemList.get(position).getDatetime().split(" ")[0]);
        	setListViewData(mViewHolder.listView,position);
        	// Built after setListViewData so the inner list already has its menu creator when the
        	// new adapter attaches; the inner adapter shares the group's list object, which is
        	// what the delete handler edits.
        	MessageCenterAdapter mMessageCenterAdapter = new MessageCenterAdapter(mItemList.get(position).getMessageCenterBeans(),mContext);
        	mViewHolder.listView.setAdapter(mMessageCenterAdapter);
		}
        
		return convertView;
	}

	/**
	 * groupPosition is captured final so the delete listener edits the group this row was bound to
	 * at the time of binding.
	 */
	private void setListViewData(SwipeMenuListView menuListView,final int groupPosition){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ScreenUtils.dpTopx(mContext, 60));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        menuListView.setMenuCreator(creator);
        
        menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                    	mItemList.get(groupPosition).getMessageCenterBeans().remove(position);
                        // This refreshes the outer adapter; rebinding the row builds a new inner
                        // adapter over the shortened list.
                        notifyDataSetChanged();
                        break;
                }
            }
        });
	}
	class ViewHolder{
		SwipeMenuListView listView;
		TextView date;
	}
}
