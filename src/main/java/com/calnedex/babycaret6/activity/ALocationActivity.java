/*
 * Shows an AMap view centred on the phone's own position, with a popup grid for switching between
 * satellite, normal and tilted map types, and a dialog for placing a call. The map's lifecycle
 * callbacks are forwarded from the activity's own. The map pulls position fixes through
 * mLocationSource, which creates a one-shot high-accuracy AMapLocationClient on activate and
 * destroys it on deactivate. Fixes arrive in myListener and reach the map only after the locate
 * button has armed isPhoneLocation. The map-type list is built in loadMenuList before any popup
 * can be shown, and checkedMapType mirrors whichever entry is marked selected.
 */
package com.calnedex.babycaret6.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.MapTypeAdapter;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.MapTypeBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.ScreenUtils;
import com.calnedex.babycaret6.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ALocationActivity extends ABaseActivity {

	private TextView mTitle;
	private TextView mLocationType;
	private TextView mLocationMessage;
	private RoundedImageView mBabyPortrait;
	private TextView mBabyName;
	private ImageView mMapChange;
	private TextView mMapChangeText;

	private MapView mMapView = null;
	private AMap mAMap;
	private UiSettings mUiSettings;
	private MyLocationStyle mLocationStyle;

	private View mMapTypeView;
	private PopupWindow popupWindow = null;
	private GridView mMapGridView;
	private List<MapTypeBean> mMapList = new ArrayList<MapTypeBean>();
	private MapTypeAdapter mMapTypeAdapter;
	
	/**
	 * Index into mMapList of the active map type. It starts at 1 to match the normal entry that
	 * loadMenuList marks as selected.
	 */
	private int checkedMapType = 1;

	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mLocClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Set by phoneLocation and cleared by the first good fix, so each button press moves the
	 * location marker once.
	 */
	private boolean isPhoneLocation;

	private DataBean reqDataBean;
	private RequestBean mRequestBean;
	private DataBean ackDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		
		initViews(savedInstanceState);
		initMap();
		
		loadMenuList();
	}

	private void initViews(Bundle savedInstanceState) {
		mTitle = (TextView) this.findViewById(R.id.title_name);
		mLocationType = (TextView) this.findViewById(R.id.location_type);
		mLocationMessage = (TextView) this.findViewById(R.id.location_message);
		mBabyPortrait = (RoundedImageView) this.findViewById(R.id.baby_portrait);
		mBabyName = (TextView) this.findViewById(R.id.baby_name);
		mMapChange = (ImageView) this.findViewById(R.id.map_change_img);
		mMapChangeText = (TextView) this.findViewById(R.id.map_change_text);

		mTitle.setText(getString(R.string.location));
		
		mMapView = (MapView) this.findViewById(R.id.amapView);
		// MapView needs the saved state in onCreate before getMap is used in initMap, which is why
		// initViews runs before initMap.
		mMapView.onCreate(savedInstanceState);
	}
	
	private void initMap() {
		if (mAMap == null) {
			mAMap = mMapView.getMap();

			mUiSettings = mAMap.getUiSettings();
		}

		mLocationStyle = new MyLocationStyle();
        mLocationStyle.strokeColor(Color.parseColor("#87CEEB"));
        mLocationStyle.radiusFillColor(Color.parseColor("#2087CEEB"));// 设置圆形的填充颜色
        // 自定义精度范围的圆形边框宽度
        mLocationStyle.strokeWidth(2);
		mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mUiSettings.setAllGesturesEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		// With scrolling disabled the user cannot pan away from the located position; pinch zoom
		// and rotation stay on from the call above.
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setZoomPosition(1);

		mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));

		// Registering the source lets the map call activate and deactivate as the my-location
		// layer is turned on and off.
		mAMap.setLocationSource(mLocationSource);// 设置定位监听
	}
	
	private LocationSource mLocationSource = new LocationSource() {

		@Override
		public void deactivate() {
			// Clearing the listener first makes myListener drop any fix that arrives during
			// teardown. Nulling mLocClient lets the next activate build a fresh client.
			mListener = null;
			if (mLocClient != null) {
				mLocClient.stopLocation();
				mLocClient.onDestroy();
			}
			mLocClient = null;
		}

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			mListener = listener;
			// Only one client exists at a time; a repeated activate just swaps the listener.
			if (mLocClient == null) {
				mLocClient = new AMapLocationClient(ALocationActivity.this);
				mLocationOption = new AMapLocationClientOption();
				// 设置定位监听
				mLocClient.setLocationListener(myListener);
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				mLocationOption.setNeedAddress(true);
				// With once-location set the client reports a single fix, so another fix needs a
				// new activate after a deactivate.
				mLocationOption.setOnceLocation(true);
				mLocationOption.setWifiActiveScan(true);
				mLocationOption.setMockEnable(false);
				mLocClient.setLocationOption(mLocationOption);
				mLocClient.startLocation();
			}
		}

	};

	private AMapLocationListener myListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Error code 0 means a successful fix. Any other code, a null fix, or a missing
			// listener is ignored.
			if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == 0) {
				if (isPhoneLocation) {
					isPhoneLocation = false;
					// The custom marker style is applied just before the fix is handed to the map.
					mLocationStyle
							.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
					mAMap.setMyLocationStyle(mLocationStyle);
					mListener.onLocationChanged(amapLocation);
				}
			}

		}
	};
	
	public void changeMap(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			mMapChange.setSelected(false);
			mMapChangeText.setVisibility(View.VISIBLE);

			popupWindow.dismiss();
		} else {
			mMapChange.setSelected(true);
			mMapChangeText.setVisibility(View.INVISIBLE);

			showPopupWindow(mMapChange);
		}
	}

	public void phoneLocation(View v) {
		if (mLocClient != null) {
			// Turning my-location off first has the map deactivate the source, which destroys the
			// one-shot client. Enabling it again then activates a new client and requests a fresh
			// fix. With no client yet there is nothing to reset.
			mAMap.setMyLocationEnabled(false);
		}
		isPhoneLocation = true;
		mAMap.setMyLocationEnabled(true);
	}

	public void getLocus(View v) {
		
	}

	public void deviceLocation(View v) {
		
	}
	
	public void zoomIn(View v) {
		mAMap.moveCamera(CameraUpdateFactory.zoomIn());
	}

	public void zoomOut(View v) {
		mAMap.moveCamera(CameraUpdateFactory.zoomOut());
	}

	public void call(View v) {
		showMessageDialog(1, "是否拨打"
				+ mBabyName.getText().toString() + "的号码?");
	}

	private void showMessageDialog(final int type, String message) {
		// Does nothing while a dialog is already open, so repeated taps cannot stack dialogs; each
		// new dialog replaces mCustomDialog.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(getString(R.string.tips));
			builder.setMessage(message);

			builder.setPositiveButton(getString(R.string.check),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// type selects what the positive button does: 1 starts a phone call,
							// and any other value only closes the dialog.
							switch (type) {
							case 1:
								Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "00000000000"));   //拨打电话 
								startActivity(callIntent);
								break;

							}
						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}

	private void loadMenuList() {
		mMapList.add(new MapTypeBean(0, R.drawable.map_type_satellite, getString(R.string.location_map_type_satellite)));
		mMapList.add(new MapTypeBean(1, R.drawable.map_type_normal, getString(R.string.location_map_type_normal)));
		// Positions are 0 satellite, 1 normal and 2 tilted normal. checkMapType switches on these
		// same positions, so the order of the adds matters.
		mMapList.add(new MapTypeBean(0, R.drawable.map_type_soild, getString(R.string.location_map_type_soild)));

		mMapTypeAdapter = new MapTypeAdapter(this, mMapList);
	}

	private void closeMapType() {
		if (popupWindow != null && popupWindow.isShowing()) {
			mMapChange.setSelected(false);
			mMapChangeText.setVisibility(View.VISIBLE);

			popupWindow.dismiss();
		}
	}
	
	private void showPopupWindow(View v) {

		// The popup and its grid are built once and reused; later calls only position and show it.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			mMapTypeView = inflater.inflate(R.layout.map_type_layout, null);
			mMapGridView = (GridView) mMapTypeView.findViewById(R.id.map_type_list);
			mMapGridView.setAdapter(mMapTypeAdapter);

			// The code expects the dimension resources, read as strings, to end in "dip". A value
			// of "120.0dip" is split, parsed and truncated to 120 before ScreenUtils.dpTopx.
			popupWindow = new PopupWindow(mMapTypeView, ScreenUtils.dpTopx(this, 
					(int) Double.parseDouble(getResources().getString(R.dimen.location_map_type_wid)
							.split("dip")[0])), ScreenUtils.dpTopx(this, 
									(int) Double.parseDouble(getResources().getString(R.dimen.location_map_type_hei)
											.split("dip")[0])));
			popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

			// 地图类型的点击事件
			mMapGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					checkMapType(position);
				}
			});

			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			// With focus and outside touches off, touching outside the popup does not close it;
			// changeMap or a grid click closes it instead.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		// An x offset of minus the popup width plus the anchor width lines the popup's right edge
		// up with the anchor's right edge. The negative y offset lifts it by the margin dimension.
		popupWindow.showAsDropDown(v, -popupWindow.getWidth() + v.getWidth(), -ScreenUtils.dpTopx(this, 
				(int) Double.parseDouble(getResources().getString(R.dimen.location_map_type_margin_btn)
						.split("dip")[0])));
	}
	
	private void checkMapType(int position) {
		// Choosing the current type skips the redraw but still closes the popup below.
		if (checkedMapType != position) {
			for (int i=0; i < mMapList.size(); i++) {
				mMapList.get(i).setIsSelect(i == position ? 1 : 0);
			}
			mMapTypeAdapter.notifyDataSetChanged();

			// Case 2 is the normal type with a 30 degree camera tilt; the other two cases reset
			// the tilt to 0.
			switch (position) {
			case 0:
				mAMap.moveCamera(CameraUpdateFactory.changeTilt(0f));
				mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图
				break;
			case 1:
				mAMap.setMapType(AMap.MAP_TYPE_NORMAL);// 一般地图
				mAMap.moveCamera(CameraUpdateFactory.changeTilt(0f));
				break;
			case 2:
				mAMap.setMapType(AMap.MAP_TYPE_NORMAL);// 一般地图
				mAMap.moveCamera(CameraUpdateFactory.changeTilt(30f));
				break;
			}
			checkedMapType = position;
		}
		closeMapType();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView must receive the activity's resume, pause, save and destroy callbacks itself to
		// manage its rendering and state.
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
		// Deactivating the source directly stops and destroys any location client before the map
		// view itself is destroyed.
		mLocationSource.deactivate();
		mMapView.onDestroy();
	}
}
