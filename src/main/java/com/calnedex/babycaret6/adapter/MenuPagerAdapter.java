/*
 * Serves pages that were built beforehand. Each page's view is added to the container when the
 * page is needed and removed when it is destroyed, and the view itself is the page key.
 */
package com.calnedex.babycaret6.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是一个事先建好的 View
 */
public class MenuPagerAdapter extends PagerAdapter {

	private List<View> mViewList;

	public MenuPagerAdapter(List<View> viewList) {
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. It stays in the list and is added again when the page comes
		// back.
		container.removeView((View) object);
	}
}
