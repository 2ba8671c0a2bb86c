/*
 * Adapts a list of MenuBean items to grid cells that show each item's image resource and name.
 * Cells are recycled through a ViewHolder kept as the view's tag, so child lookups run only when a
 * new cell is inflated.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.MenuBean;
import com.calnedex.babycaret6.widget.RoundedImageView;

import java.util.List;

public class UserGridViewAdapter extends BaseAdapter{

	/**
	 * The caller's list, kept by reference; getCount and getView read it on every call.
	 */
	private List<MenuBean> mItemList;
	
	private Context mContext;
	
	public UserGridViewAdapter(List<MenuBean> mItemList,Context mContext) {
		this.mItemList = mItemList;
		this.mContext = mContext;
	}
	
	/**
	 * Drops only the context reference; the item list is kept.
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
		// The position doubles as the id, so an id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// New cell: inflate it and cache its two child views in a holder; a recycled cell reuses
		// the holder stored in its tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_chrildren_image, null);
			mViewHolder.childrenImg = (RoundedImageView) convertView.findViewById(R.id.children_portrait);
			mViewHolder.childrenText = (TextView) convertView.findViewById(R.id.children_name);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the cell's views as they were, so a recycled cell keeps the image
		// and name it showed before.
		if (mItemList.get(position)!=null) {
			// getImage is used as a drawable resource id for the background.
			mViewHolder.childrenImg.setBackgroundResource(mItemList.get(position).getImage());
			mViewHolder.childrenText.setText(mItemList.get(position).getName());
		}
		
		return convertView;
	}
	
	
	/**
	 * Caches a cell's child views so each bind skips findViewById.
	 */
	class ViewHolder{
		RoundedImageView childrenImg;
		TextView childrenText;
	}
}
