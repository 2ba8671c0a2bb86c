/*
 * Adapts a list of message-center entries to list rows, each with an icon, a title, a body text
 * and a time. getView reuses the inflated row through a tagged ViewHolder and then picks the icon
 * and string resources from the entry's type code. The body strings are format templates that take
 * the device id plus, depending on the type, the power value, the fence name and address, or the
 * two user names. The adapter keeps the caller's list rather than a copy, so changes the caller
 * makes to that list show up on the next layout pass.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.MessageCenterBean;
import com.calnedex.babycaret6.utils.TimeUtils;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
	/**
	 * Backing list shared with the caller; getCount, getItem and getView all read straight from
	 * it.
	 */
	private List<MessageCenterBean> mItemList;
	private Context mContext;
	
	public MessageCenterAdapter(List<MessageCenterBean> mItemList,Context mContext){
		this.mItemList = mItemList;
		this.mContext = mContext;
	}
	
	/**
	 * Drops the context reference; getView still calls LayoutInflater.from(mContext) and
	 * mContext.getString, so it must not run after this call.
	 */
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
		// The position doubles as the id, so an entry's id changes when entries before it are
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
        if (convertView == null) {
        	mViewHolder = new ViewHolder();
        	// Inflating with a null parent means the layout params on the item root are not
        	// applied; the first bind for a row slot inflates and tags the holder, and later binds
        	// reuse it.
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_message_center_item, null); 
        	mViewHolder.img = (ImageView) convertView.findViewById(R.id.item_img);
        	mViewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
        	mViewHolder.content = (TextView) convertView.findViewById(R.id.item_content);
        	mViewHolder.time = (TextView) convertView.findViewById(R.id.item_time);
            convertView.setTag(mViewHolder);
        }else{
        	mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        // A null entry leaves the reused row showing whatever it was last bound to.
        if (mItemList.get(position) != null) {
        	
        	// The formatted date must contain a space, because index 1 of the split is shown; for
        	// a result shaped like "day HH:mm", only the "HH:mm" part reaches the time view.
        	String[] time = TimeUtils.getTimeToMinutes(mItemList.get(position).getDate()).split(" ");
        	mViewHolder.time.setText(time[1]);
        	// Each type from 1 to 6 sets all three of the icon, the title and the content
        	// together, so a recycled row never mixes parts from two types.
        	switch (mItemList.get(position).getType()) {
			case 1:
				mViewHolder.img.setBackgroundResource(R.drawable.message_sos_img);
				mViewHolder.title.setText(mContext.getString(R.string.message_sos_title));
				mViewHolder.content.setText(String.format(mContext.getString(R.string.message_sos_content), mItemList.get(position).getDeviceId()));
				break;
			case 2:
				mViewHolder.img.setBackgroundResource(R.drawable.message_poweroff_img);
				mViewHolder.title.setText(mContext.getString(R.string.message_poweroff_title));
				mViewHolder.content.setText(String.format(mContext.getString(R.string.message_poweroff_content), mItemList.get(position).getDeviceId(),mItemList.get(position).getPower()));
				break;
			case 3:
				mViewHolder.img.setBackgroundResource(R.drawable.message_shedding_img);
				mViewHolder.title.setText(mContext.getString(R.string.message_shedding_title));
				mViewHolder.content.setText(String.format(mContext.getString(R.string.message_shedding_content), mItemList.get(position).getDeviceId()));
				break;
			case 4:
				mViewHolder.img.setBackgroundResource(R.drawable.message_call_position_img);
				mViewHolder.title.setText(mContext.getString(R.string.message_call_position_title));
				mViewHolder.content.setText(String.format(mContext.getString(R.string.message_call_position_content), mItemList.get(position).getDeviceId()));
				break;
			case 5:
				// Type 5 needs a non-null fence; fence type 1 picks the leaving-fence resources,
				// and any other fence type picks the entering-fence ones.
				if (1 == mItemList.get(position).getmFence().getType()) {
					mViewHolder.img.setBackgroundResource(R.drawable.message_outfence_img);
					mViewHolder.title.setText(mContext.getString(R.string.message_outfence_title));
					mViewHolder.content.setText(String.format(mContext.getString(R.string.message_outfence_content), mItemList.get(position).getDeviceId(),mItemList.get(position).getmFence().getName(),mItemList.get(position).getmFence().getAddr()));
				}else {
					mViewHolder.img.setBackgroundResource(R.drawable.message_infence_img);
					mViewHolder.title.setText(mContext.getString(R.string.message_infence_title));
					mViewHolder.content.setText(String.format(mContext.getString(R.string.message_infence_content), mItemList.get(position).getDeviceId(),mItemList.get(position).getmFence().getName(),mItemList.get(position).getmFence().getAddr()));
				}
				break;
			case 6:
				mViewHolder.img.setBackgroundResource(R.drawable.message_manager_img);
				mViewHolder.title.setText(mContext.getString(R.string.message_manager_title));
				mViewHolder.content.setText(String.format(mContext.getString(R.string.message_manager_content),mItemList.get(position).getUsername(), mItemList.get(position).getDeviceId(),mItemList.get(position).getToUsername()));
				break;
			// An unknown type sets only the time, so the icon, title and content keep the recycled
			// row's previous values.
			default:
				break;
			}
		}
        
		return convertView;
	}
	
	/**
	 * Caches the four child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		ImageView img;
		TextView title;
		TextView content;
		TextView time;
	}

}
