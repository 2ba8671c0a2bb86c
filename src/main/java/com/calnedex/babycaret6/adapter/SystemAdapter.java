/*
 * Shows a list of drawable resource ids as a column of image rows, one per id, each drawn as the
 * background of a single ImageView. Rows are recycled through a tagged ViewHolder in the usual
 * BaseAdapter way.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnedex.babycaret6.R;

import java.util.List;

public class SystemAdapter extends BaseAdapter {
	/**
	 * Each element is a drawable resource id, not an index or a bitmap.
	 */
	private List<Integer> mItemList;
	private Context mContext;
	
	public SystemAdapter(List<Integer> mItemList,Context mContext){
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
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.tsystem_set_item, null); 
        	mViewHolder.mImage = (ImageView) convertView.findViewById(R.id.tsystem_set_list_item);
            convertView.setTag(mViewHolder);
        }else{
        	mViewHolder = (ViewHolder) convertView.getTag();
        }
        if (mItemList.get(position) != null) {
        	// The Integer is unboxed to the resource id; a null element is skipped and leaves the
        	// reused row's previous background in place.
        	mViewHolder.mImage.setBackgroundResource(mItemList.get(position));
		}
        
		return convertView;
	}

	class ViewHolder{
		ImageView mImage;
	}
}
