/*
 * Fills a menu grid from a list of MenuBean, one icon and name per cell. Each inflated cell keeps
 * a ViewHolder as its tag, so recycled cells skip the child view lookups. The list is held as
 * passed.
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
import com.calnedex.babycaret6.bean.MenuBean;

import java.util.List;

/**
 * 主页菜单网格：每个 MenuBean 一个图标和名字
 */
public class MenuGridViewAdapter extends BaseAdapter {

	private List<MenuBean> mItemList;

	private Context mContext;

	public MenuGridViewAdapter(List<MenuBean> mItemList, Context mContext) {
		this.mItemList = mItemList;
		this.mContext = mContext;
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
		ViewHolder holder;
		// A new cell gets its holder attached as its tag, and a recycled cell reads it back, so
		// every cell view carries one.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_image, null);
			holder.menuImg = (ImageView) convertView.findViewById(R.id.menu_img);
			holder.menuText = (TextView) convertView.findViewById(R.id.menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuBean bean = mItemList.get(position);
		// A null entry is skipped, and the cell keeps whatever it showed before.
		if (bean != null) {
			holder.menuImg.setImageResource(bean.getImage());
			holder.menuText.setText(bean.getName());
		}
		return convertView;
	}

	/**
	 * The two child views, found once per inflated cell.
	 */
	class ViewHolder {
		ImageView menuImg;
		TextView menuText;
	}
}
