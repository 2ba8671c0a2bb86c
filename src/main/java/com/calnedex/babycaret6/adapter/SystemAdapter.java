package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnedex.babycaret6.R;

import java.util.List;

/**
 * Adapter where each item is a drawable resource id shown as an image background.
 */
public class SystemAdapter extends BaseAdapter {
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
		ViewHodler mViewHodler;
        if (convertView == null) {
        	mViewHodler = new ViewHodler();
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.tsystem_set_item, null); 
        	mViewHodler.mImage = (ImageView) convertView.findViewById(R.id.tsystem_set_list_item);
            convertView.setTag(mViewHodler);
        }else{
        	mViewHodler = (ViewHodler) convertView.getTag();
        }
        // A null entry leaves a recycled row showing its old image.
        if (mItemList.get(position) != null) {
        	// The Integer is used directly as a resource id, so it must name a drawable.
        	mViewHodler.mImage.setBackgroundResource(mItemList.get(position));
		}
        
		return convertView;
	}

	class ViewHodler{
		ImageView mImage;
	}
}
