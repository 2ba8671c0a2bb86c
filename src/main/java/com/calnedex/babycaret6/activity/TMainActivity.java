/*
 * Builds the home screen from the "JsonResponse" extra, turning iparam entries into the shared
 * account and the mDevices list. mSelected picks the watch whose name, fences and last position
 * showDevice draws, and switchBaby moves it on. Menu rows open other screens with the account or
 * the selected watch. Their results return through onActivityResult, which patches mDevices or
 * mFences and redraws. Position broadcasts keep the stored coordinates current while the screen
 * lives. The MapView gets the activity's create, resume, pause and destroy calls forwarded.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.calnedex.babycaret6.utils.BabyActivityManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.dratara.jsom.JsonResponse;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen after login: the selected watch on the map and the slide menu that opens the other
 * T screens. The login reply's iparam holds the account first, then one entry per watch.
 */
public class TMainActivity extends TBaseActivity {
	/**
	 * Labels, icons and target classes are indexed by the same row position, so the three arrays
	 * must stay in step. Row 0 and rows 8-9 need no watch.
	 */
	private static final String[] MENU_TEXT = {"我的信息", "手表设置", "电子围栏", "闹钟", "通讯录",
			"话费查询", "群聊", "远程拍照", "系统设置", "消息通知"};
	private static final int[] MENU_IMG = {R.drawable.user_img, R.drawable.device_setting_img_t5,
			R.drawable.safekeeper_item_t5, R.drawable.device_alarm_img_t5, R.drawable.address_book_t5,
			R.drawable.check_money_img_t5, R.drawable.talks_img_t5, R.drawable.take_phone_img_t5,
			R.drawable.tools_img_t5, R.drawable.message_set_img_t5};
	/** Rows 1-7 need a watch and get it as the "device" extra. */
	private static final Class<?>[] MENU_CLASS = {TUserDataActivity.class, TDeviceSettingActivity.class,
			TSafeKeeperListActivity.class, TAlarmSettingListActivity.class, TBabyAddressBookActivity.class,
			TPhoneMoneyActivity.class, TVoiceActivity.class, TTakePhotoActivity.class,
			TSystemSetActivity.class, TUpdateNotificationActivity.class};

	/** Unread counters of rows 5-7 (texts, voices, photos), kept per watch by BabyCareApplication. */
	private static final String[] UNREAD = {"moneycount", "voicecount", "photocount"};

	/**
	 * Converts each loosely typed iparam entry into a bean by writing it back to JSON and reading
	 * it as the target class.
	 */
	private Gson mGson = new Gson();
	private List<Gps_Devices> mDevices = new ArrayList<Gps_Devices>();
	/** Fences each watch's fence list handed back, by IMEI. */
	private Map<String, List<SafeZoneMode>> mFences = new HashMap<String, List<SafeZoneMode>>();
	/**
	 * Index into mDevices. It starts at 0 and is kept inside the list by switchBaby and by the
	 * list replacement in onActivityResult.
	 */
	private int mSelected;
	private MapView mMapView;
	private AMap mAMap;
	private View mSlideMenu;
	private TextView mBabyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmain);
		// Logout in TUserDataActivity closes this screen through the manager.
		BabyActivityManager.getBabyActivityManager().pushActivity(this);
		JsonResponse mJsonResponse = (JsonResponse) getIntent().getExtras().getSerializable("JsonResponse");
		List<Object> iparam = mJsonResponse.getIparam();
		// The account becomes application-wide state, so other screens read it from
		// BabyCareApplication rather than from this screen.
		BabyCareApplication.gps_User = mGson.fromJson(mGson.toJson(iparam.get(0)), Gps_User.class);
		for (int i = 1; i < iparam.size(); i++) {
			mDevices.add(mGson.fromJson(mGson.toJson(iparam.get(i)), Gps_Devices.class));
		}
		initViews(savedInstanceState);
		// Released in onDestroy, so position pushes are followed only while this screen exists.
		registerReceiver(locReceiver, new IntentFilter("device_loc"));
		showDevice();
	}

	private void initViews(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.tmapView);
		// The MapView needs the activity's lifecycle forwarded, starting here with the saved
		// state, then in onResume, onPause and onDestroy.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		mSlideMenu = findViewById(R.id.tslide_menu);
		mBabyName = (TextView) findViewById(R.id.tmenu_baby_name);
		((TextView) findViewById(R.id.tmenu_name)).setText(BabyCareApplication.gps_User.getGpsname());
		ListView mListView = (ListView) findViewById(R.id.tleft_menu_list);
		mListView.setAdapter(mMenuAdapter);
		mListView.setOnItemClickListener(mMenuClickListener);
		setRightText("菜单");
	}

	/**
	 * Shows the selected watch's name, its fences and a marker at its last position.
	 */
	private void showDevice() {
		// Clears everything first, so switching watches does not leave the previous watch's
		// circles and marker on the map.
		mAMap.clear();
		if (mDevices.isEmpty()) {
			setBaseTitle("宝贝关爱");
			mBabyName.setText("未绑定手表");
			return;
		}
		Gps_Devices mDevice = mDevices.get(mSelected);
		setBaseTitle(mDevice.getName());
		mBabyName.setText(mDevice.getName());
		// Fences are known only after the fence screen returned them with result 106. Until then,
		// no circles are drawn for the watch.
		List<SafeZoneMode> fences = mFences.get(mDevice.getImei());
		if (fences != null) {
			for (SafeZoneMode s : fences) {
				mAMap.addCircle(new CircleOptions().center(new LatLng(s.getLat(), s.getLon())).radius(s.getRadiu())
						.strokeColor(getResources().getColor(R.color.fence_circle_color_out))
						.fillColor(getResources().getColor(R.color.fence_circle_color)).strokeWidth(1));
			}
		}
		// A watch without a stored position gets no marker, and the camera stays where it was.
		if (!StringUtils.isNullOrEmptyString(mDevice.getLat()) && !StringUtils.isNullOrEmptyString(mDevice.getLon())) {
			LatLng point = new LatLng(Double.parseDouble(mDevice.getLat()), Double.parseDouble(mDevice.getLon()));
			mAMap.addMarker(new MarkerOptions().position(point).title(mDevice.getName())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_t5)));
			// Centred on the marker at zoom 16, with no tilt and no bearing.
			mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 16, 0, 0)));
		}
	}

	@Override
	public void onRightClick(View view) {
		// Badges are recomputed before the menu is shown, so they are current when it appears. The
		// same tap hides the menu again.
		mMenuAdapter.notifyDataSetChanged();
		mSlideMenu.setVisibility(mSlideMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Bound from the layout: selects the next watch.
	 */
	public void switchBaby(View view) {
		if (!mDevices.isEmpty()) {
			// Wraps around: with 3 watches, index 2 goes back to 0.
			mSelected = (mSelected + 1) % mDevices.size();
			showDevice();
			// Badge keys include the selected watch's IMEI, so the menu is redrawn as well.
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener mMenuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(TMainActivity.this, MENU_CLASS[position]);
			// Row 0 gets the account and the whole watch list, since it can hand back a changed
			// list.
			if (position == 0) {
				intent.putExtra("user", BabyCareApplication.gps_User);
				intent.putExtra("list", (Serializable) mDevices);
			} else if (position < 8) {
				// Rows 1-7 need the selected watch. With none bound, they stop here with a tip and
				// open nothing.
				if (mDevices.isEmpty()) {
					showMessageToast("请先绑定手表");
					return;
				}
				intent.putExtra("device", mDevices.get(mSelected));
			}
			// The request code is the row, so onActivityResult can tell the two 102 results apart.
			startActivityForResult(intent, position);
		}
	};

	private BaseAdapter mMenuAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TMainActivity.this).inflate(R.layout.tleft_menu_item, null);
			}
			((ImageView) convertView.findViewById(R.id.tmenu_item_image)).setImageResource(MENU_IMG[position]);
			((TextView) convertView.findViewById(R.id.tmenu_item_text)).setText(MENU_TEXT[position]);
			// Only rows 5-7 can show a badge, read from the key formed by the counter name plus
			// the watch's IMEI. For example, row 6 reads "voicecount" followed by the IMEI. A
			// missing counter or "0" hides the badge.
			String count = position < 5 || position > 7 || mDevices.isEmpty() ? null : PreferencesUtils.getString(
					TMainActivity.this, UNREAD[position - 5] + mDevices.get(mSelected).getImei());
			convertView.findViewById(R.id.unread_img).setVisibility(
					count == null || count.equals("0") ? View.GONE : View.VISIBLE);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return MENU_TEXT[position];
		}

		@Override
		public int getCount() {
			return MENU_TEXT.length;
		}
	};

	/**
	 * Position pushes (what "1") for any kept watch; the marker moves when it is the selected one.
	 */
	private BroadcastReceiver locReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every kept watch with the pushed IMEI takes the new latitude and longitude. Other
			// fields of the push are ignored.
			Gps_Devices mDevice = (Gps_Devices) intent.getExtras().getSerializable("device");
			for (Gps_Devices d : mDevices) {
				if (d.getImei().equals(mDevice.getImei())) {
					d.setLat(mDevice.getLat());
					d.setLon(mDevice.getLon());
				}
			}
			// Only a push for the selected watch redraws the map. Others are stored quietly for
			// when that watch is selected.
			if (!mDevices.isEmpty() && mDevices.get(mSelected).getImei().equals(mDevice.getImei())) {
				showDevice();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data changes nothing and skips the redraw.
		if (data == null) {
			return;
		}
		switch (resultCode) {
			case 102:
				// Row 0 and another screen both answer 102. The request code, which equals the
				// menu row, tells them apart.
				if (requestCode == 0) {
					mDevices = (List<Gps_Devices>) data.getSerializableExtra("list");
					BabyCareApplication.gps_User.setMobile(data.getStringExtra("phone"));
					// If the returned list is shorter, selection falls back to the first watch. An
					// empty list gives 0, which showDevice handles.
					mSelected = mSelected < mDevices.size() ? mSelected : 0;
				} else {
					// Any other 102 result carries a settings command, stored as JSON on the
					// selected watch.
					mDevices.get(mSelected).setDevice_set(mGson.toJson(data.getSerializableExtra("cmd")));
				}
				break;
			case 101:
				// A 101 result is read as a "remind" string and stored on the selected watch.
				mDevices.get(mSelected).setRemind(data.getStringExtra("remind"));
				break;
			case 106:
				// Stored by the selected watch's IMEI, so its fences are drawn every time that
				// watch is shown.
				mFences.put(mDevices.get(mSelected).getImei(), (List<SafeZoneMode>) data.getSerializableExtra("safelist"));
				break;
		}
		// Redraws after any result with data, since the selected watch, the list or the fences may
		// have changed.
		showDevice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Counters may have changed on the screen just closed, so badges are recomputed on return.
		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locReceiver);
		mMapView.onDestroy();
	}
}
