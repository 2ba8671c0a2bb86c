/*
 * Builds the home screen from a map view that follows the activity lifecycle and a paged menu grid
 * with a row of page-indicator dots. onCreate registers the activity with BabyActivityManager,
 * binds the views, sets up the map and fills a fixed list of twelve menu entries. It then cuts
 * that list into pages of rows * columns items, with one GridView and one dot per page. A
 * page-change listener keeps the dot for the visible page selected, and clicks on views or grid
 * items start other activities chosen by view id or menu id.
 */
package com.calnedex.babycaret6.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.MenuGridViewAdapter;
import com.calnedex.babycaret6.adapter.MenuPagerAdapter;
import com.calnedex.babycaret6.bean.MenuBean;
import com.calnedex.babycaret6.utils.BabyActivityManager;
import com.calnedex.babycaret6.utils.ScreenUtils;
import com.calnedex.babycaret6.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AMainActivity extends ABaseActivity {
	private ViewPager mMenuPager;
	private LinearLayout mDotLayout;
	private MapView mMapView = null;
	/**
	 * Holds every menu entry in order. Pages are cut from it by index, so it must be filled before
	 * initViewPager runs.
	 */
	private List<MenuBean> mMenuList = new ArrayList<MenuBean>();
	/**
	 * Holds one GridView per page, in page order, and is handed to MenuPagerAdapter.
	 */
	private List<View> mViewList = new ArrayList<View>();
	private TextView mAddress, mMessage, mTipsCount, mBabyName;
	private RoundedImageView mBabyPortrait;
	private AMap mAMap;
	private UiSettings mUiSettings;
	/**
	 * rows * columns gives the menu items per page (6).
	 */
	private int rows = 2;
	/**
	 * Also sets the grid's column count, so each page shows at most rows rows of columns items.
	 */
	private int columns = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BabyActivityManager.getBabyActivityManager().pushActivity(this);
		setContentView(R.layout.activity_main);
		// The order of these calls matters: views must be bound before initMap reads mMapView, and
		// setItem must fill mMenuList before initViewPager counts the pages.
		initViews(savedInstanceState);
		initMap();
		setListeners();
		setItem();
		initViewPager();
	}

	private void initViews(Bundle savedInstanceState) {
		mMenuPager = (ViewPager) findViewById(R.id.menu_viewpager);
		mDotLayout = (LinearLayout) findViewById(R.id.dots_container);
		mAddress = (TextView) findViewById(R.id.address);
		mMessage = (TextView) findViewById(R.id.message_tips);
		mTipsCount = (TextView) findViewById(R.id.tips_count);
		mBabyPortrait = (RoundedImageView) findViewById(R.id.baby_portrait);
		mBabyName = (TextView) findViewById(R.id.baby_name);
		mMapView = (MapView) findViewById(R.id.amapView);
		// MapView needs its own lifecycle calls, and passing the saved state here lets it restore
		// what onSaveInstanceState stored.
		mMapView.onCreate(savedInstanceState);

	}

	private void initMap() {
		// The map and its UiSettings are fetched only once; later calls reuse them and just apply
		// the settings again.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mUiSettings = mAMap.getUiSettings();
		}
		// All gestures are enabled first, and then tilt and scroll are switched off one by one.
		// Reversing this order would turn them back on.
		mUiSettings.setAllGesturesEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setZoomPosition(1);
		// Moves the camera straight to zoom level 18, without animation.
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback is forwarded to MapView, so the map resumes, pauses, saves its
		// state and is released together with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	private void setListeners() {
		mMenuPager.setOnPageChangeListener(new PageChange());
	}

	private void setItem() {
		// The first argument is the id that the grid click handler switches on. Here it equals the
		// list position, but the handler reads the id, not the index.
		mMenuList.add(new MenuBean(0, getString(R.string.call), R.drawable.menu_call));
		mMenuList.add(new MenuBean(1, getString(R.string.talk), R.drawable.menu_talk));
		mMenuList.add(new MenuBean(2, getString(R.string.listener), R.drawable.menu_listener));
		mMenuList.add(new MenuBean(3, getString(R.string.shoot), R.drawable.menu_shoot));
		mMenuList.add(new MenuBean(4, getString(R.string.set), R.drawable.menu_set));
		mMenuList.add(new MenuBean(5, getString(R.string.contact), R.drawable.menu_contact));
		mMenuList.add(new MenuBean(6, getString(R.string.cost), R.drawable.menu_cost));
		mMenuList.add(new MenuBean(7, getString(R.string.alarm), R.drawable.menu_alarm));
		mMenuList.add(new MenuBean(8, getString(R.string.fence), R.drawable.menu_fence));
		mMenuList.add(new MenuBean(9, getString(R.string.find), R.drawable.menu_find));
		mMenuList.add(new MenuBean(10, getString(R.string.reroot), R.drawable.menu_reroot));
		mMenuList.add(new MenuBean(11, getString(R.string.poweroff), R.drawable.menu_poweroff));
	}

	/**
	 * Picks the target activity by the clicked view's id; any id not listed starts nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_btn:
			Intent intent2 = new Intent(this, ALocationActivity.class);
			startActivity(intent2);
			break;
		case R.id.baby_portrait:
			Intent intent = new Intent(this, ABabyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.me:
			Intent intent1 = new Intent(this, AUserInfoActivity.class);
			startActivity(intent1);
			break;
		case R.id.message_btn:
			Intent intent3 = new Intent(this, AMessageCenterActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}

	}

	private void initViewPager() {
		// One page view and one dot are built in each pass, so the i-th dot always belongs to the
		// i-th page.
		for (int i = 0; i < getPagerCount(); i++) {
			mViewList.add(viewPagerItem(i));
			// The dot's width and height both come from main_dot_wid. Its string form is cut at
			// "dip", parsed as a double, truncated to an int and converted from dp to pixels, so
			// "8.0dip" becomes 8 dp.
			@SuppressWarnings({ "deprecation", "unused" }) 
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ScreenUtils.dpTopx(
							this,
							(int) Double.parseDouble(getResources().getString(R.dimen.main_dot_wid).split(
									"dip")[0])), ScreenUtils.dpTopx(
							this,
							(int) Double.parseDouble(getResources().getString(R.dimen.main_dot_wid).split(
									"dip")[0]))));
			// These margins are raw pixels, not dp.
			mParams.leftMargin = 5;
			mParams.rightMargin = 5;
			mDotLayout.addView(dotsItem(i), mParams);
		}
		MenuPagerAdapter mVpAdapter = new MenuPagerAdapter(mViewList);
		mMenuPager.setAdapter(mVpAdapter);
		// Marks the first dot for the first page. This needs at least one page, which means
		// mMenuList must not be empty.
		mDotLayout.getChildAt(0).setSelected(true);
	}

	/**
	 * Divides the item count by the items per page, rounding up: 12 items at 6 per page give 2
	 * pages, 13 give 3, and 0 give 0.
	 */
	private int getPagerCount() {
		int count = mMenuList.size();

		return count % (rows * columns) == 0 ? count / (rows * columns) : count
				/ (rows * columns) + 1;
	}

	/**
	 * Inflates one indicator dot and uses the page index as its view id.
	 */
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater)getSystemService (LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout. dot_image, null);
		ImageView iv  = (ImageView) layout. findViewById(R.id.menu_dot);
		iv.setId(position);
		return iv;
	}

	/**
	 * Builds the grid for page position from the slice [position*6, min(6*(position+1), size)),
	 * since rows * columns = 6. With 12 items, page 1 takes indices 6 to 11.
	 */
	private View viewPagerItem(int position) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.menu_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.menu_gridview);

		// The slice is copied into its own list so the click handler can look up entries by their
		// index within the page.
		final List<MenuBean> subList = new ArrayList<MenuBean>();
		subList.addAll(mMenuList.subList(position * (rows * columns),
				rows * columns * (position + 1) > mMenuList.size() ? mMenuList
						.size() : rows * columns * (position + 1)));
		MenuGridViewAdapter mGvAdapter = new MenuGridViewAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position here is the index within this page, not within the whole menu, and the
				// entry's id picks the action. Id 0 calls a fixed number through ACTION_CALL and
				// id 4 opens settings. Ids 1, 3, 5, 6, 7 and 8 open the login screen, and any
				// other id does nothing.
				switch (subList.get(position).getId()) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:13500000000"));
					startActivity(intent);
					break;
				case 3:
					Intent intent1 = new Intent(AMainActivity.this,
							ALoginActivity.class);
					startActivity(intent1);
					break;
				case 1:
					Intent intent2 = new Intent(AMainActivity.this,
							ALoginActivity.class);
					startActivity(intent2);
					break;
				case 5:
					Intent intent3 = new Intent(AMainActivity.this,
							ALoginActivity.class);
					startActivity(intent3);
					break;
				case 4:
					Intent intent4 = new Intent(AMainActivity.this,
							ASetActivity.class);
					startActivity(intent4);
					break;
				case 8:
					Intent intent5 = new Intent(AMainActivity.this,
							ALoginActivity.class);
					startActivity(intent5);
					break;
				case 7:
					Intent intent6 = new Intent(AMainActivity.this,
							ALoginActivity.class);
					startActivity(intent6);
					break;
				case 6:
					Intent intent7 = new Intent(AMainActivity.this,
							ALoginActivity.class);
					startActivity(intent7);
					break;
				default:
					break;
				}
			}
		});
		return gridview;
	}

	class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Clears every dot and then selects the one at the new page index. This relies on the
			// dots having been added in page order.
			for (int i = 0; i < mDotLayout.getChildCount(); i++) {
				mDotLayout.getChildAt(i).setSelected(false);
			}
			mDotLayout.getChildAt(position).setSelected(true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

}
