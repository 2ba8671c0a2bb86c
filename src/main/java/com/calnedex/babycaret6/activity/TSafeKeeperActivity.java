/*
 * Lets the user place one circular zone on a map, set its radius, kind and alarm, and save it to a
 * server. The zone arrives as a SafeZoneMode under the "safe" extra. If it already has a location,
 * the screen edits it; otherwise it creates a new zone and asks the server for the watch's last
 * position. Every chosen point goes through searchLocation to an asynchronous reverse geocode: a
 * map tap, a one-shot phone location fix, or the watch coordinates. The geocode callback stores
 * latLng and mAddress and redraws the circle and marker. Server replies reach the Handler as
 * message 1 (location query), 2 (save success) or -1 (save failure), and saving needs latLng to be
 * set first.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.dratara.model.Gps_info;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.dialog.CustomDialog.Builder;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the geocode listener itself, so every reverse geocode started in searchLocation
 * reports back to onRegeocodeSearched in this activity.
 */
public class TSafeKeeperActivity extends TBaseActivity implements OnGeocodeSearchListener {

	/**
	 * 地图视图
	 */
	private MapView mMapView = null;
	/**
	 * 地图对象
	 */
	private AMap mAMap;
	/**
	 * UI设置类
	 */
	private UiSettings mUiSettings;
	/**
	 * 模式
	 */
	private SafeZoneMode mSafeZoneMode;
	/**
	 * 半径
	 */
	private int radius;
	/**
	 * 坐标
	 */
	private LatLng latLng;
	/**
	 * 视图
	 */
	private Button changeView;
	/**
	 * 半径条
	 */
	private SeekBar mSeekBar;
	/**
	 * 位置
	 */
	private TextView mAddressText;
	/**
	 * 地图类型气泡框
	 */
	private PopupWindow popupWindow = null;
	/**
	 * 定位
	 */
	private MyLocationStyle mLocationStyle;
	/**
	 * 定位回调
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * 定位客户端
	 */
	private AMapLocationClient mLocClient;
	/**
	 * 定位参数
	 */
	private AMapLocationClientOption mLocationOption;
	/**
	 * 是否首次定位
	 */
	private boolean isFirst;
	
	/**
	 * 数据解析
	 */
	private Gson mGson;
	/**
	 * 名称
	 */
	private EditText mName;
	/**
	 * 对话框
	 */
	private CustomDialog mCustomDialog;
	/**
	 * 地址
	 */
	private String mAddress;
	/**
	 * 标记
	 */
	private Marker mMarker;
	/**
	 * 自定义覆盖物
	 */
	private CircleOptions mCircleOptions;
	/**
	 * 自定义标记图标
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_pin);
	/**
	 * 标记类型
	 */
	private int checkedMapType = 1;
	/**
	 * 地图类型视图
	 */
	private View mMapTypeView;
	/**
	 * 地图类型列表
	 */
	private GridView mMapGridView;
	/**
	 * 地图集合
	 */
	private List<Integer> mMapList = new ArrayList<Integer>();
	/**
	 * 类型
	 */
	private int mType;
	/**
	 * 类型集合
	 */
	private List<ItemObject> mItemList = new ArrayList<ItemObject>();
	
	/**
	 * The call order matters. initViews must run before initMap, which reads mMapView, and
	 * setListeners must run before checkLocation, so the seek bar progress set there already
	 * passes through the change listener. checkLocation runs last because it may start a geocode
	 * or network request whose reply redraws the map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views. The intent must carry a
		// SafeZoneMode under "safe", because the next line uses the extras without a null check.
		setContentView(R.layout.tsafe_keeper);
		// 获取数据
		mSafeZoneMode = (SafeZoneMode)super.getIntent().getExtras().getSerializable("safe");
		// 初始化界面
		initViews(savedInstanceState);
		// 初始化地图
		initMap();
		// 加载菜单列表
		loadMenuList();
		// 初始化事件
		setListeners();
		// 检查是否已设置定位信息
		checkLocation();
	}

	/**
	 * 初始化界面
	 */
	private void initViews(Bundle savedInstanceState){
		// 视图
		changeView = (Button)findViewById(R.id.change_map_type);
		// 设置半径
		mSeekBar = (SeekBar)findViewById(R.id.radii_bar);
		// 地址
		mAddressText = (TextView)findViewById(R.id.tv_deviceName);
		// 地图
		mMapView = (MapView)findViewById(R.id.mapView);
		// 初始化
		mMapView.onCreate(savedInstanceState);
		// 半径
		mSeekBar.setMax(2000);
		
		// This placeholder only answers the isShowing check in showSaveDialog until that method
		// replaces it with the dialog the builder creates.
		mCustomDialog = new CustomDialog(this);
		// 数据解析
		mGson = new Gson();
		// 返回菜单
		setBackTitle(R.drawable.back_img_t5);
		// 标题
		setBaseTitle("电子围栏");
		// 右文本
		setRightText("保存");
	}
	/**
	 * 初始化地图
	 */
	private void initMap(){
		// 初始化地图
		if (mAMap == null) {
			// The map and its UI settings are fetched only while mAMap is still null, so a
			// repeated initMap keeps the existing map object.
			mAMap = mMapView.getMap();
			mUiSettings = mAMap.getUiSettings();
		}
		// 定位
		mLocationStyle = new MyLocationStyle();
		mLocationStyle.strokeColor(Color.parseColor("#87CEEB"));// 设置定位蓝点的圆形边框颜色的方法
		mLocationStyle.radiusFillColor(Color.parseColor("#2087CEEB"));
		mLocationStyle.strokeWidth(2.0f); // 设置圆形的边框粗细
		// 设置地图缩放级别
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// 设置定位类型
		mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// 隐藏定位按钮
		mUiSettings.setMyLocationButtonEnabled(false);
		// 设置地图是否允许手势倾斜
		mUiSettings.setTiltGesturesEnabled(true);
		// 是否显示比例尺
		mUiSettings.setScaleControlsEnabled(true);
		// 隐藏缩放
		mUiSettings.setZoomControlsEnabled(false);
		// 设置缩放按钮位置
		mUiSettings.setZoomPosition(1);
	}
	
	/**
	 * 设置事件集合
	 */
	private void setListeners() {
		// 设置定位监听
        mAMap.setLocationSource(mLocationSource);
        // 设置地图单击事件
        mAMap.setOnMapClickListener(mapClickListener);
        // 自定义InfoWindow
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
        // 自定义Marker点击事件
        mAMap.setOnMarkerClickListener(mMarkerClickListener);
        // 单击Marker弹出框触发事件
        mAMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
        // 设置半径条件
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
   
	}
	
	/**
	 * 保存点击
	 */
	@Override
	public void onRightClick(View view) {
		// The right-hand title text, set to the save label in initViews, opens the save dialog
		// instead of saving directly.
		super.onRightClick(view);
		// 显示保存设置安全守护对话框
		showSaveDialog();
	}
	/**
	 * 检查是否设置定位信息
	 */
	private void checkLocation(){
		// A non-null location string marks an existing zone. mType 1 later makes the save post
		// "edit", and the stored coordinates are reverse geocoded to draw it. Otherwise mType 2
		// selects "add" and the alarm code starts at 1, which loadItemList shows as safe zone with
		// alarm on. The name is blanked, and the watch's last position is requested as the
		// starting point.
		if(mSafeZoneMode.getLocation()!=null){
			// 编辑操作
			// 半径
			radius = (int)mSafeZoneMode.getRadiu();
			// 设置进度
			mSeekBar.setProgress(radius);
			// 编辑
			mType = 1;
			// 编辑时原始的名称只在这里记一次，保存失败后换名重试仍修改这个围栏
			mSafeZoneMode.setSrc_display_name(mSafeZoneMode.getDisplay_name());
			// 搜索位置
			searchLocation(new LatLng(mSafeZoneMode.getLat(),mSafeZoneMode.getLon()));
		}else{
			// 新增操作
			mType = 2;
			// 半径
			radius = 500;
			// 报警开关状态
			mSafeZoneMode.setAlarm(1);
			// 保存显示名称
			mSafeZoneMode.setDisplay_name("");
			// 设置进度
			mSeekBar.setProgress(radius);
			// 检查手表
			checkWatch(null);
		}
	}
	/**
	 * 搜索地址
	 * @param mLatLng	坐标
	 */
	private void searchLocation(LatLng mLatLng) {
		// 界面已销毁（如离开后才收到手表位置）时不再搜索
		if (mMapView == null) {
			return;
		}
		// This only starts the query. The answer arrives later in onRegeocodeSearched, the only
		// place that assigns latLng and mAddress, so until then the drawn zone and the saved
		// coordinates still show the previous point.
		mAMap = mMapView.getMap();
		// 初始化搜索
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		// 设置搜索监听
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 设置搜索条件
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(mLatLng.latitude,mLatLng.longitude), 0.0f,
				GeocodeSearch.AMAP);
		// 搜索
		geocoderSearch.getFromLocationAsyn(query);
	}
	/**
	 * 重新开启定位
	 */
	private void initLocation() {
		// A client already exists after an earlier fix, and activate builds a new client only when
		// the field is null. So my-location is first switched off, which under the LocationSource
		// contract leads to deactivate and clears the client. Switching it on again leads to
		// activate with a fresh one-shot client. isFirst is set before enabling, so the next
		// successful fix is geocoded.
		if (mLocClient != null) {
			mAMap.setMyLocationEnabled(false);
		}
		isFirst = true;
		mAMap.setMyLocationEnabled(true);
	}
	/**
	 * 定位源
	 */
	private LocationSource mLocationSource = new LocationSource() {

		// Clearing mListener makes myListener ignore any fix that still arrives. The client is
		// stopped, destroyed and nulled so that the next activate builds a new one.
		@Override
		public void deactivate() {
			// 回调
			mListener = null;
			// 是否有定位
			if (mLocClient != null) {
				// 停止定位
				mLocClient.stopLocation();
				// 销毁定位
				mLocClient.onDestroy();
			}
			// 定位
			mLocClient = null;

		}

		// Creates a client only when none exists, so an activate without a prior deactivate starts
		// no new fix. The options ask for a single high-accuracy fix with address, an active Wi-Fi
		// scan and no mock locations, and the result goes to myListener.
		@Override
		public void activate(OnLocationChangedListener listener) {
			// 回调
			mListener = listener;
			// 是否有定位
			if (mLocClient == null) {
				// 初始化定位
				mLocClient = new AMapLocationClient(TSafeKeeperActivity.this);
				// 设置定位参数
				mLocationOption = new AMapLocationClientOption();
				// 设置定位监听
				mLocClient.setLocationListener(myListener);
				// 设置为高精度定位模式
				mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
				// 设置是否返回地址信息
				mLocationOption.setNeedAddress(true);
				// 设置只定位一次
				mLocationOption.setOnceLocation(true);
				// 设置强制刷新WIFI
				mLocationOption.setWifiActiveScan(true);
				// 设置不允许模拟位置
				mLocationOption.setMockEnable(false);
				// 设置定位参数
				mLocClient.setLocationOption(mLocationOption);
				// 开始定位
				mLocClient.startLocation();
			}
		}
	};
	/**
	 * 定位监听
	 */
	private AMapLocationListener myListener = new AMapLocationListener() {
		
		// Reacts only while the source is active (mListener set), the fix is present and its error
		// code is 0. isFirst is cleared before the geocode starts, so later fixes from the same
		// request are ignored until initLocation arms it again.
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == 0) {
				if (isFirst) {
					isFirst = false;
				
					// 搜索地址
					searchLocation(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()));
				}
			}
		}
	};
	/**
	 * 地图点击事件
	 */
	private OnMapClickListener mapClickListener = new OnMapClickListener() {

		// A tap closes the map-type popup and proposes the tapped point as the new center. The
		// zone moves only if the reverse geocode for that point succeeds.
		@Override
		public void onMapClick(LatLng latLng) {
			//隐藏气泡框
			closeMapType();
			// 搜索地址
			searchLocation(latLng);
		}
	};
	/**
	 * 标记点击事件
	 */
	private OnMarkerClickListener mMarkerClickListener = new OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			//隐藏气泡框
			closeMapType();
			// Returning false leaves the event unconsumed, so the map's default marker handling,
			// including opening the info window, still runs.
			return false;
		}
	};
	/**
	 * 自定义InfoWindow
	 */
	private InfoWindowAdapter mInfoWindowAdapter = new InfoWindowAdapter() {
		
		// Supplies the whole window, so getInfoContents is not consulted. The text is built from
		// mAddress and radius at draw time: a 500 m zone reads the address, four spaces, then the
		// 500-meter phrase.
		@Override
		public View getInfoWindow(final Marker marker) {
			View view = LayoutInflater.from(TSafeKeeperActivity.this.getApplicationContext()).inflate(R.layout.tmarker_fence_layout, null);
			// 位置内容
			TextView tv_address = (TextView)view.findViewById(R.id.twatch_address);
			//设置内容
			tv_address.setText(mAddress+"    方圆"+radius+"米");
			return view;
		}
		/**
		 * 为空
		 */
		@Override
		public View getInfoContents(Marker marker) {
			// Not used while getInfoWindow returns a view.
			return null;
		}
	};
	/**
	 * 单击Marker弹出框触发事件
	 */
	private OnInfoWindowClickListener mInfoWindowClickListener = new OnInfoWindowClickListener() {
		
		// mMarker is the marker most recently added by refreshOverlay. Because refreshOverlay
		// clears the map first, it is the only marker there.
		@Override
		public void onInfoWindowClick(Marker marker) {
			// 隐藏气泡框
			mMarker.hideInfoWindow();
		}
	};
	/**
	 * 进度条事件
	 */
	private OnSeekBarChangeListener mSeekBarChangeListener = new OnSeekBarChangeListener() {
		
		// The circle is redrawn only when the drag ends, using the radius tracked during the drag.
		// Before the first geocode succeeds, latLng is null and refreshOverlay then only clears
		// the map.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 刷新地图
			refreshOverlay(latLng);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		// Every progress change, including the programmatic setProgress in checkLocation, is
		// copied into radius. With the max of 2000 set in initViews, the radius stays within 0 to
		// 2000 meters.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 隐藏气泡框
			closeMapType();
			// 半径
			radius = progress;
		}
	};

	/**
	 * 定位
	 * 
	 * @param view
	 */
	public void checkPhone(View view) {
		// 隐藏气泡框
		closeMapType();
		// 初始化定位
		initLocation();
	}
	/**
	 * 检查手表
	 * 
	 * @param view
	 */
	public void checkWatch(View view) {
		// 隐藏气泡框
		closeMapType();
		// 显示对话框
		showProgressDialog();
		// 发送服务
		Gps_info mGps_info = new Gps_info();
		// 手机标记
		mGps_info.setImei(mSafeZoneMode.getImei());
		// 获取解析数据
		Jsonparam mJsonparam = new Jsonparam("gpsinfo", "query_last_location", PreferencesUtils.getString(this, "UserName"), "123456", "1");
		// Asks the gpsinfo service for the last location of the device whose IMEI the zone
		// carries.
		mJsonparam.add(mGps_info);
		
		// Success and failure both post message 1, so the handler treats a failure reply like a
		// location reply and shows its message when the code is not "0". An exception while
		// sending posts an empty message 1, whose null obj produces the send-failed toast.
		try {
			// 发送请求
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {

				// The reply is passed to the Handler, which was created with the activity on the
				// main thread. The handler closes the progress dialog and may touch the map.
				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					// 发送消息
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
				
				/**
				 * 发送进度
				 */
				@Deprecated
				@Override
				public void onProcess(int percent) {
					
				}
				
				@Override
				public void onFailure(JsonResponse errorResponse) {
					// 发送消息
					Message mMessage = handler.obtainMessage(1);
					mMessage.obj = errorResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * 显示更多
	 * @param view
	 */
	public void showMapType(View view){
		// The button image shows the popup state: one picture while closed and another while open.
		// closeMapType also restores the closed picture.
		if(popupWindow!=null&&popupWindow.isShowing()){			
			changeView.setBackgroundResource(R.drawable.change_map_img_t5);
			// 隐藏气泡框
			popupWindow.dismiss();
		}else{
			changeView.setBackgroundResource(R.drawable.del_img_t5);
			// 显示气泡框
			showPopupWindow(changeView);
		}
	}
	/**
	 * 隐藏气泡框
	 */
	private void closeMapType(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			changeView.setBackgroundResource(R.drawable.change_map_img_t5);
			// 隐藏气泡框
			popupWindow.dismiss();
			
		}
	}
	
	/**
	 * 显示气泡框
	 * 
	 * @param parent
	 */
	private void showPopupWindow(View parent) {
		// 第一次
		if (popupWindow == null) {
			// 地图类型视图
			mMapTypeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_type_list, null);
			// 选择列表
			mMapGridView = (GridView) mMapTypeView.findViewById(R.id.map_type_list);
			// 设置适配器
			mMapGridView.setAdapter(mMapAdapter);
			// 获取当前dp值
			int width = (int)Double.parseDouble(getResources().getString(R.dimen.tmap_select_width).split("dip")[0]);
			// The dimension strings are cut at "dip" and parsed, so both resources must be given
			// in dip. For example, "120.0dip" becomes 120, which dp2px turns back into pixels for
			// the popup size.
			int height = (int)Double.parseDouble(getResources().getString(R.dimen.tmap_select_height).split("dip")[0]);
			// 初始化气泡框
			popupWindow = new PopupWindow(mMapTypeView, dp2px(width), dp2px(height));
			// 设置气泡框动画样式
			popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		}
		// 设置不获取焦点
		popupWindow.setFocusable(false);
		// 设置是否允许点击外部隐藏
		popupWindow.setOutsideTouchable(false);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取坐标点
		int[] location = new int[2];
		// The drop-down below is shifted left by the popup width minus the button width, which
		// lines up their right edges. A 300 px popup under a 60 px button gets an x offset of
		// -240.
		parent.getLocationOnScreen(location);
		// 显示位置
		popupWindow.showAsDropDown(parent, -popupWindow.getWidth() + changeView.getWidth(), 0);
		// 选中
		mMapGridView.setOnItemClickListener(new OnItemClickListener() {
			
			// The listener is reattached on each show. The tapped grid position doubles as the map
			// type index that checkMapType expects.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 传入当前点击项
				checkMapType(position);
			}
		});
	}
	/**
	 * 加载菜单列表
	 */
	private void loadMenuList() {
		// The index is the map type (0 satellite, 1 normal, 2 3D), and the value 1 marks the
		// selected one. Normal starts selected, matching checkedMapType = 1.
		mMapList.add(0);
		mMapList.add(1);
		mMapList.add(0);
	}
	/**
	 * 加载类型列表
	 */
	private void loadItemList(){
		// Rebuilds three toggle rows from the alarm code each time the dialog opens: row 0 for the
		// safe zone, row 1 for the danger zone and row 2 for the alarm switch. Codes 0 and 1 check
		// the safe row, 2 and 3 the danger row, and odd codes turn the alarm on. Any other code
		// leaves the list empty.
		mItemList.clear();
		switch (mSafeZoneMode.getAlarm()) {
		case 0:
			// 安全区域，报警关闭
			mItemList.add(new ItemObject("设置为安全区域", 1));
			mItemList.add(new ItemObject("设置为危险区域", 0));
			mItemList.add(new ItemObject("报警开关", 0));
			break;
		case 1:
			// 安全区域，报警开启
			mItemList.add(new ItemObject("设置为安全区域", 1));
			mItemList.add(new ItemObject("设置为危险区域", 0));
			mItemList.add(new ItemObject("报警开关", 1));
			break;
		case 2:
			// 危险区域，报警关闭
			mItemList.add(new ItemObject("设置为安全区域", 0));
			mItemList.add(new ItemObject("设置为危险区域", 1));
			mItemList.add(new ItemObject("报警开关", 0));
			break;
		case 3:
			// 危险区域，报警开启
			mItemList.add(new ItemObject("设置为安全区域", 0));
			mItemList.add(new ItemObject("设置为危险区域", 1));
			mItemList.add(new ItemObject("报警开关", 1));
			break;
		default:
			break;
		}
	}
	/**
	 * 菜单适配器
	 */
	private BaseAdapter mMapAdapter = new BaseAdapter() {

		// Each cell shows the checked or unchecked picture for its map type according to mMapList.
		// Calling notifyDataSetChanged after checkMapType therefore moves the highlight.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// 缓存
			if (convertView == null) {
				// 创建集合控件
				mViewHolder = new ViewHolder();
				// 获取布局
				convertView = View.inflate(getApplicationContext(), R.layout.map_type_list_item, null);
				// 图片控件
				mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.map_type_item);
				// 设置缓存
				convertView.setTag(mViewHolder);
			} else {
				// 获取缓存
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if (mMapList.get(position) != null) {
				// 图片
				switch (position) {
				case 0:
					if (mMapList.get(position) == 1) {
						// 选择
						mViewHolder.mImageView.setImageBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.map_typegsm_check_t1)));
					} else {
						// 未选择
						mViewHolder.mImageView.setImageBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.map_typegsm_t1)));
					}
					break;
				case 1:
					if (mMapList.get(position) == 1) {
						// 选择
						mViewHolder.mImageView.setImageBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.map_type2d_check_t1)));
					} else {
						// 未选择
						mViewHolder.mImageView.setImageBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.map_type2d_t1)));
					}
					break;
				case 2:
					if (mMapList.get(position) == 1) {
						// 选择
						mViewHolder.mImageView.setImageBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.map_type3d_check_t1)));
					} else {
						// 未选择
						mViewHolder.mImageView.setImageBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.map_type3d_t1)));
					}
					break;
				default:
					break;
				}
			}
			return convertView;
		}

		/**
		 * 获取项
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 获取item
		 */
		@Override
		public Object getItem(int position) {
			return mMapList.get(position);
		}
		/**
		 * 获取项
		 */
		@Override
		public int getCount() {

			return mMapList.size();
		}

		class ViewHolder {
			public ImageView mImageView;
		}
	};
	/**
	 * 检查地图类型
	 * @param position
	 */
    private void checkMapType(int position) {
    	// Picking the current type again skips all work but still closes the popup. Otherwise
    	// exactly one entry of mMapList becomes 1. Satellite and normal reset the tilt to 0, while
    	// 3D is the normal map tilted to 30 degrees; for example, switching from 2 to 0 gives
    	// satellite, flat.
    	if(checkedMapType!=position){
    		for (int i = 0; i < mMapList.size(); i++) {
        		mMapList.set(i, i==position?1:0);
    		}
    		mMapAdapter.notifyDataSetChanged();
    		switch (position) {
			case 0:
				//卫星图
				mAMap.moveCamera(CameraUpdateFactory.changeTilt(0));
				mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				break;
			case 1:
				//普通图
				mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
				mAMap.moveCamera(CameraUpdateFactory.changeTilt(0));
				break;
			case 2:
				//3D图
				mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		        mAMap.moveCamera(CameraUpdateFactory.changeTilt(30));
				break;
			default:
				break;
			}
    		// 记录选中
    		checkedMapType = position;
    	}
    	// 隐藏气泡框
    	closeMapType();
	}
	
	/**
	 * 安全守护对话框
	 */
	private void showSaveDialog() {
		// Prevents stacking dialogs. A new view is built on every open, so the name field shows
		// the zone's current display name and the toggles are reset from its current alarm code.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new Builder(this);
			View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tsafekeeper_list_dialog, null);
			//名称
			mName = (EditText)mView.findViewById(R.id.tsafekeeper_name);
			// 设置默认名称
			mName.setText(mSafeZoneMode.getDisplay_name());
			// 列表
			ListView listView = (ListView) mView.findViewById(R.id.tsafekeeper_set_list);
			// 加载类型
			loadItemList();
			// 设置适配器
			listView.setAdapter(mBaseAdapter);
			// 动态设置高度
			AutoSetListViewHeight.setListViewHeightBasedOnChildren(listView);
			// 获取焦点
			mName.requestFocus();
			// 标题
			builder.setTitle("安全守护信息");
			// 内容
			builder.setContentView(mView);
			// 确定
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 退出
					dialog.dismiss();
					// 还没有取得位置（地址查询未返回）时不能保存
					if(latLng==null){
						showMessageToast("请先选择位置");
						return;
					}
					// 判断类型及报警类型
					switch (mItemList.get(0).mCheck) {
					// Row 0 decides the zone kind and row 2 the alarm bit, the reverse of
					// loadItemList. Safe with alarm off gives 0, safe with alarm on 1, danger with
					// alarm off 2, danger with alarm on 3.
					case 0:
						// 危险区域
						mSafeZoneMode.setAlarm(mItemList.get(2).mCheck==0?2:3);
						break;
					case 1:
						// 安全区域
						mSafeZoneMode.setAlarm(mItemList.get(2).mCheck==0?0:1);
						break;

					default:
						break;
					}
					// 获取名称
					mSafeZoneMode.setDisplay_name(mName.getText().toString());
					// 纬度
					mSafeZoneMode.setLat(latLng.latitude);
					// 经度
					mSafeZoneMode.setLon(latLng.longitude);
					// 地址
					mSafeZoneMode.setLocation(mAddress);
					// 半径
					mSafeZoneMode.setRadiu(radius);
					// 覆盖物状态
					mSafeZoneMode.setStatus("0");
					// 发送数据
					sendService(mSafeZoneMode,mType==1?"edit":"add");
				}
			});
			// 取消
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				// Cancelling leaves mSafeZoneMode and the drawn zone untouched.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// 创建
			mCustomDialog = builder.create();
			// 显示
			mCustomDialog.show();
		}
	}
	/**
	 * 发送服务
	 */
	private void sendService(SafeZoneMode safeZoneMode,String action) {
		// 显示进度条
		showProgressDialog();
		// 获取解析数据
		Jsonparam mJsonparam = new Jsonparam("location_geofence", action, PreferencesUtils.getString(this, "UserName"), "", "1");
		// 围栏数据
		mJsonparam.add(safeZoneMode);
		// Unlike checkWatch, success posts 2 and failure posts -1. safeZoneMode is the activity's
		// own object and was filled in place by the dialog, so a failed save keeps the user's
		// entries for the next attempt.
		try {
			// 发送请求
			BabyCareApplication.getInstance().json.send(mJsonparam, new AsyncJsonResponseHandler() {

				@Override
				public void onSuccess(JsonResponse jsonResponse) {
					// 发送消息
					Message mMessage = handler.obtainMessage(2);
					mMessage.obj = jsonResponse;
					handler.sendMessage(mMessage);
				}
				
				/**
				 * 发送进度
				 */
				@Deprecated
				@Override
				public void onProcess(int percent) {
					
				}
				
				@Override
				public void onFailure(JsonResponse errorResponse) {
					// 发送消息
					Message mMessage = handler.obtainMessage(-1);
					mMessage.obj = errorResponse;
					handler.sendMessage(mMessage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	/**
	 * 刷新地图标注
	 */
	private void refreshOverlay(LatLng point){
		// 清空所有对象
		mAMap.clear();
		// 坐标
		if(point!=null){
			// Reached only with a point. The map was just cleared, so the previous circle and
			// marker are gone and at most one zone is shown. The label repeats the address and
			// radius; a radius of 800 adds the 800-meter suffix after the address.
			mAddressText.setText(mAddress+",半径:"+radius+"米");
			// 自定义覆盖物
			// 新建marker图标
			markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_t5);
			// The radius is in meters and comes straight from the seek bar, so the drawn circle
			// matches the value that the save dialog stores.
			mCircleOptions = new CircleOptions()
									// 覆盖物中心点
									.center(point)
									// 覆盖物半径，单位：米
									.radius(radius)
									// 覆盖物边框颜色
									.strokeColor(getResources().getColor(R.color.fence_circle_color_out))
									// 覆盖物填充颜色
									.fillColor(getResources().getColor(R.color.fence_circle_color))
									//覆盖物线宽
									.strokeWidth(1);
			mAMap.addCircle(mCircleOptions);
			// 添加标记坐标
			MarkerOptions option = new MarkerOptions()
											.position(point)
											.icon(markerIcon)
											.draggable(false)
											.title("")
											.snippet("").setInfoWindowOffset(0, -2);
			//添加标记
			mMarker = mAMap.addMarker(option);
			//移到点
			mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, mAMap.getCameraPosition().zoom, mAMap.getCameraPosition().tilt, mAMap.getCameraPosition().bearing)), 300, null);
			//显示气泡框
			mMarker.showInfoWindow();
		}
	}
	
	/**
	 * Drawable转换为Bitmap对象
	 *
	 * @param drawable
	 * @return
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		// 获取原尺寸
		int w = drawable.getIntrinsicWidth();
		// Renders at the drawable's intrinsic size, so the drawable must report a positive width
		// and height, or createBitmap rejects it. Non-opaque drawables get ARGB_8888 to keep
		// transparency, and opaque ones get the smaller RGB_565.
		int h = drawable.getIntrinsicHeight();
		//获取格式
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		//创建对象
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		//创建画布
		Canvas canvas = new Canvas(bitmap);
		//设置绘制范围
		drawable.setBounds(0, 0, w, h);
		//画出形状
		drawable.draw(canvas);
		return bitmap;
	}
	/**
	 * dp转换为px
	 * 
	 * @param dpValue
	 * @return
	 */
	private int dp2px(int dpValue) {
		// Scales by the display density and truncates any fraction. For example, 100 dp at density
		// 2.0 gives 200 px, and 45 dp at 1.5 gives 67 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
	}
	
	/**
	 * item对象
	 *
	 */
	private class ItemObject {
		// 名称
		public String mItemName;
		// 确认
		public int mCheck;

		/**
		 * mCheck is 1 for on and 0 for off. The save button reads this value back to build the
		 * alarm code.
		 */
		public ItemObject(String itemName, int mCheck) {
			super();
			this.mItemName = itemName;
			this.mCheck = mCheck;
		}
	}
	/**
	 * 菜单列表内容
	 */
	private BaseAdapter mBaseAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView == null){
				//创建集合控件
				mViewHolder = new ViewHolder();
				convertView = ((LayoutInflater)getSystemService(Context.   
	                    LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tupdate_notification_item, null);
				//列表项
				mViewHolder.textView =(TextView) convertView.findViewById(R.id.tsms_set_name);
				//开关
				mViewHolder.toggleButton = (ToggleButton)convertView.findViewById(R.id.ton_off_btn);
				//设置缓存
				convertView.setTag(mViewHolder);
			}else{
				//获取缓存
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if(mItemList.get(position)!=null){
				mViewHolder.textView.setText(mItemList.get(position).mItemName);
				if(mItemList.get(position).mCheck==0){
					mViewHolder.toggleButton.setChecked(false);
				}else{
					mViewHolder.toggleButton.setChecked(true);
				}
				final int itemPosition = position;
				// 项目选中
				mViewHolder.toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					/**
					 * 选中
					 */
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Rows 0 and 1 exclude each other: checking one unchecks the other, and
						// unchecking one checks the other, so exactly one zone kind stays
						// selected. Row 2 changes alone. For example, checking row 1 sets row 1 to
						// 1 and row 0 to 0, which saves as code 2 or 3.
						if(isChecked){
							// 选中 
							mItemList.get(itemPosition).mCheck = 1;
							if(itemPosition!=2){
								mItemList.get(itemPosition==0?1:0).mCheck = 0;
							}
							// The refresh redraws the rows so the partner toggle shows the state
							// just written into mItemList.
							mBaseAdapter.notifyDataSetChanged();
						}else{
							// 取消
							mItemList.get(itemPosition).mCheck = 0;
							if(itemPosition!=2){
								mItemList.get(itemPosition==0?1:0).mCheck = 1;
							}
							mBaseAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * 获取元素位置
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 获取下标item
		 */
		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}
		/**
		 * 获取数量
		 */
		@Override
		public int getCount() {
			return mItemList.size();
		}
		
		class ViewHolder{
			//文本
			TextView textView;
			//开关
			ToggleButton toggleButton;
		}	
	};
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	/**
	 * Every reverse geocode from searchLocation ends here. A failed or empty result keeps the
	 * previous latLng and mAddress, so the map and the values that would be saved stay on the last
	 * good point.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 是查询成功的返回码
		if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null) {
			showMessageToast("地址查询失败");
			return;
		}
		// The center is taken from the query rather than from the resolved address, so it is
		// exactly the point that was tapped, located or reported by the watch.
		latLng = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),result.getRegeocodeQuery().getPoint().getLongitude());
		mAddress = result.getRegeocodeAddress().getFormatAddress();
		// 刷新地图
		refreshOverlay(latLng);
	}
	
	/**
	 * 同步地图生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's resume, pause, save and destroy calls forwarded to it
		// to draw and release its resources.
		mMapView.onResume();
	}

	/**
	 * 同步地图生命周期
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 保存地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view write its state into the bundle that onCreate later passes to
		// mMapView.onCreate.
		mMapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 释放定位与地图
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats deactivate's cleanup, so a pending one-shot fix is stopped and, with mListener
		// cleared, would be ignored by myListener.
		mListener = null;
		// 是否有定位
		if (mLocClient != null) {
			// 停止定位
			mLocClient.stopLocation();
			// 销毁定位
			mLocClient.onDestroy();
		}
		// 定位
		mLocClient = null;
		// 是否显示定位
		mAMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// searchLocation checks this null to drop requests that come after the screen closed, such
		// as a watch location reply arriving late.
		mMapView = null;
	}
	
	/**
	 * 处理结果
	 */
	private Handler handler = new Handler() {
		// Every request path ends here. The progress dialog is closed first, then a null obj,
		// which comes from the exception path of either sender, shows the send-failed toast
		// whatever the message code.
		@Override
		public void handleMessage(Message msg) {
			// 父类方法
			super.handleMessage(msg);
			// 关闭对话框
			dismissProgressDialog();
			// 获取相应响应
			JsonResponse jsonResponse = (JsonResponse) msg.obj;
			if (jsonResponse == null) {
				// 显示服务错误
				showMessageToast("请求发送失败");
			} else {
				switch (msg.what) {
				case -1:
					// 显示消息
					showMessageToast(jsonResponse.getMessage());
					break;
				case 1:
					// Code "0" means success. The first iparam entry is serialized and parsed
					// again with Gson to turn the generic parsed object into a Gps_info.
					if (jsonResponse.getCode().equals("0")) {
						// 正常获取数据
						Gps_info mGps_info = mGson.fromJson(mGson.toJson(jsonResponse.getIparam().get(0)), Gps_info.class);
						// Both coordinates must be non-null, non-empty strings before parsing.
						// Otherwise the new zone has no starting point until the user taps the map
						// or locates the phone.
						if(mGps_info.getLat()!=null&&mGps_info.getLon()!=null){
							if(!StringUtils.isEmpty(mGps_info.getLat())&&!StringUtils.isEmpty(mGps_info.getLon())){
								LatLng mlatLng = new LatLng(Double.parseDouble(mGps_info.getLat()), Double.parseDouble(mGps_info.getLon()));
								// 搜索位置
								searchLocation(mlatLng);
							}
						}
					} else {
						showMessageToast(jsonResponse.getMessage());
					}
					break;
				case 2:
					// On success, the reply's what is compared against the two accepted values,
					// each with its own toast. Both return the updated zone to the caller with
					// RESULT_OK under the same "safe" key the screen was opened with. Any other
					// what leaves the screen open without a message.
					if (jsonResponse.getCode().equals("0")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						if(jsonResponse.getWhat().equals("262")){
							showMessageToast("添加成功");
							bundle.putSerializable("safe", mSafeZoneMode);
							intent.putExtras(bundle);
							TSafeKeeperActivity.this.setResult(RESULT_OK, intent);
							finish();
						}else if(jsonResponse.getWhat().equals("263")){
							showMessageToast("修改成功");
							bundle.putSerializable("safe", mSafeZoneMode);
							intent.putExtras(bundle);
							TSafeKeeperActivity.this.setResult(RESULT_OK, intent);
							finish();
						}
					} else {
						showMessageToast(jsonResponse.getMessage());
					}
					break;
				default:
					break;
	
				}
			}
		}
	};
}
