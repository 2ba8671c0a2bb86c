/*
 * Holds the caller's MapTypeBean list by reference, without a copy. Changes the caller makes to it
 * or to an item's isSelect appear after notifyDataSetChanged, and each row is drawn from its bean
 * on every getView call.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.MapTypeBean;

import java.util.List;

/**
 * 地图类型选择：图片和文字，isSelect 为 1 的一项加蓝框、蓝字
 */
public class MapTypeAdapter extends BaseAdapter {

	/**
	 * Used for both the picture background and the label of the selected item.
	 */
	private static final int SELECT_COLOR = Color.rgb(0x1E, 0x90, 0xFF);

	private Context mContext;
	private List<MapTypeBean> mItemList;

	public MapTypeAdapter(Context context, List<MapTypeBean> itemList) {
		mContext = context;
		mItemList = itemList;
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
		if (convertView == null) {
			// Inflated against the parent without attaching, so the item layout's own size
			// settings apply.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.map_type_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.map_type_item_img);
		TextView text = (TextView) convertView.findViewById(R.id.map_type_item_text);
		MapTypeBean bean = mItemList.get(position);
		// Any isSelect other than 1 counts as not selected.
		boolean selected = bean.getIsSelect() == 1;
		img.setImageResource(bean.getmImg());
		// Both colors are set on every call, so a recycled view never keeps a previous item's
		// highlight.
		img.setBackgroundColor(selected ? SELECT_COLOR : Color.TRANSPARENT);
		text.setText(bean.getmText());
		text.setTextColor(selected ? SELECT_COLOR : Color.DKGRAY);
		return convertView;
	}
}
