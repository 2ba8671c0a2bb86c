/*
 * Shows the login form, fills it from saved preferences, and on login saves the entered
 * credentials when the remember toggle is checked, then opens AMainActivity. The title bar's right
 * text and the register and forgot handlers open the registration and password-recovery screens.
 * The private builders each fill a bean with a device or bind id and the captured username, wrap
 * it with a RequestBean that carries Function.SUBSYSTEM_T6 and one function code, and pass the
 * resulting DataBean to the application's webSocketManager. Two builders send a binary frame
 * instead: a four-character hex length, the JSON header, then an 80×80 dp scaled copy of the
 * newest stored image. Static helpers scale bitmaps and convert between ints, bytes and hex
 * strings.
 */
package com.calnedex.babycaret6.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.AlarmBean;
import com.calnedex.babycaret6.bean.ContactBean;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.DeviceBean;
import com.calnedex.babycaret6.bean.FenceBean;
import com.calnedex.babycaret6.bean.ImageBean;
import com.calnedex.babycaret6.bean.LocusBean;
import com.calnedex.babycaret6.bean.MessageBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.bean.UsersBean;
import com.calnedex.babycaret6.utils.BitmapBlobUtils;
import com.calnedex.babycaret6.utils.Function;
import com.calnedex.babycaret6.utils.JsonUtils;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.util.ArrayList;

public class ALoginActivity extends ABaseActivity{

	private EditText mName;
	private EditText mPassword;
	private TextView mTitle;
	private TextView mTitleRight;
	/**
	 * Its checked state decides whether login saves credentials. Its selected state is a separate
	 * drawable state that initViews resets.
	 */
	private ToggleButton mRemember;
	/**
	 * Follows the toggle's checked state through the listener set in setListeners.
	 */
	private ImageView mRememberImg;
	private LinearLayout mLayout;
	
	/**
	 * Only login writes this field. The listener parameter of the same name hides it, so changing
	 * the toggle never touches it.
	 */
	private boolean isCheck = false;
	
	/**
	 * Captured from the name field each time login runs. Every request builder sends this value as
	 * the user id, so it is null until login has run once in this instance.
	 */
	private String username;
	private String password; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initViews has to run before setListeners, because the listener is attached to mRemember,
		// which stays null until findViewById has assigned it.
		initViews();
		setListeners();
	}

	private void initViews() {
		mName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mTitle = (TextView) findViewById(R.id.title_name);
		mTitleRight = (TextView) findViewById(R.id.title_right_menu_text);
		mRemember = (ToggleButton) findViewById(R.id.remember_pwd_on_off);
		mRememberImg = (ImageView) findViewById(R.id.remember_pwd_img);
		mLayout = (LinearLayout) findViewById(R.id.title_back);
		
		mTitle.setText(getString(R.string.login));
		mTitleRight.setText(getString(R.string.register));
		// The back area of the shared title bar is hidden on this screen.
		mLayout.setVisibility(View.GONE);
		
		// The keys "UserName" and "PassWord" must match the ones login writes, or the prefill
		// stops finding the saved values.
		mName.setText(PreferencesUtils.getString(this, "UserName"));
		mPassword.setText(PreferencesUtils.getString(this, "PassWord"));
		// This sets the selected drawable state, not the checked state that login reads. The
		// toggle's checked state is left as the layout or restore gives it, and the image is only
		// brought in line by the listener on the next change.
		mRemember.setSelected(false);
		mRememberImg.setSelected(false);
		
		mName.requestFocus();
	}
	
	private void setListeners() {
		mRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isCheck) {
				// Copies the new checked value into the image's selected state so its drawable
				// tracks the toggle.
				mRememberImg.setSelected(isCheck);
			}
		});
	}
	
	/**
	 * Has the View-parameter signature Android needs for a click handler named in layout XML. The
	 * fields are read without validation, so empty strings pass through to preferences and to
	 * every later request. This activity stays on the back stack after AMainActivity starts.
	 */
	public void login(View v) {
		isCheck = true;
		username = mName.getText().toString();
		password = mPassword.getText().toString();
		// With the toggle unchecked, nothing is removed from preferences, so credentials saved
		// earlier still prefill the form next time.
		if (mRemember.isChecked()) {
			PreferencesUtils.putString(this, "UserName", username);
			PreferencesUtils.putString(this, "PassWord", password);
		}
		Intent mIntent = new Intent(this, AMainActivity.class);
		startActivity(mIntent);
	}
	
	@Override
	public void onRightClick(View v) {
		Intent mIntent = new Intent(this,ARegisterActivity.class);
		startActivity(mIntent);
	}
	
	public void forgot(View v) {
		Intent mIntent = new Intent(this, AForgetPasswordActivity.class);
		startActivity(mIntent);
	}
	
	/**
	 * Sends the bind id, not a device id, with FUNC_DEVICE_ADD. bindOther builds the same payload
	 * and differs only in sending FUNC_DEVICE_ADD_OTHER.
	 */
	private void bind(String bindId) {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setBindId(bindId);
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_ADD);
		
		// DataBean pairs the request header with the payload bean. How it is serialized is left to
		// webSocketManager.sendObject.
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}

	private void bindOther(String bindId) {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setBindId(bindId);
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_ADD_OTHER);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Asks for the device record with FUNC_DEVICE_QUERY. getSMS, take, takeQuery, set, findDevice,
	 * restartDevice, closeDevice and unBind build the same device-id and user-id payload and
	 * change only the function code.
	 */
	private void getLonlat() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void getSMS() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_SMS_QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * The only device command here that also sends a mobile number along with the device and user
	 * ids.
	 */
	private void call() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setMobile("13900000000");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_CALL);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void take() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_PHOTO);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void takeQuery() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_PHOTO_QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Uses a MessageBean rather than a DeviceBean and picks the item to download by the id "1".
	 */
	private void getShootPhoto() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		mMessageBean.setId("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_PHOTO_SHOOT_DOWNLOAD);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void set() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_SETTING__QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Passes deviceSet through unchanged in the device bean's setting field with
	 * FUNC_SETTING__MODIFY, while set only queries the settings.
	 */
	private void setUpdate(String deviceSet) {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setDeivceSet(deviceSet);
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_SETTING__MODIFY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void getTalk() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_TALK);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * getLatestImagePaths returns null when the query yields no cursor or no rows, and this guard
	 * handles that. Index 0 is the newest image because that list is built backward over rows
	 * sorted by modification time. zoomImage calls getWidth on the decoded bitmap, so the file at
	 * that path must decode successfully.
	 */
	private void sendPhoto() {
		ArrayList<String> mArrayList = getLatestImagePaths();
		if (mArrayList == null) {
			return;
		}
		Bitmap originalBitmap = BitmapFactory.decodeFile(mArrayList.get(0));
		
		ImageBean imageBean = new ImageBean();
		imageBean.setId("6666010001");
		imageBean.setType("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_PHOTO_UPLOAD);
		
		DataBean mDataBean = new DataBean(mRequestBean,imageBean);
		// getBytes uses the platform default charset. The prefix therefore counts encoded bytes,
		// not characters, which differ once the JSON holds non-ASCII text.
		byte[] jsonBytes = JsonUtils.toJson(mDataBean).getBytes();
		// Total size is 4 prefix bytes plus the JSON bytes plus the encoded image bytes. For
		// example, a 300-byte header and a 5000-byte image give 5304 bytes, with the image
		// starting at offset 304.
		byte[] bytes = new byte[jsonBytes.length + BitmapBlobUtils.Bitmap2Bytes(zoomImage(originalBitmap, dp2px(80), dp2px(80))).length+4];
		
		// 4-character hex length prefix of the JSON header
		String hex = String.format("%04x", jsonBytes.length);
		
		// "%04x" gives exactly four characters only up to 65535. For example, 300 becomes "012c",
		// whose four ASCII bytes fill offsets 0–3. A longer length formats to five or more
		// characters, and only the first four are copied.
		System.arraycopy(hex.getBytes(), 0, bytes, 0, 4);
		System.arraycopy(jsonBytes, 0, bytes, 4, jsonBytes.length);
		// The array size came from a separate encoding of the same scaled image, so this copy
		// depends on each encoding producing the same number of bytes.
		System.arraycopy(BitmapBlobUtils.Bitmap2Bytes(zoomImage(originalBitmap,dp2px(80),dp2px(80))), 0, bytes, jsonBytes.length + 4,BitmapBlobUtils.Bitmap2Bytes(zoomImage(originalBitmap,dp2px(80),dp2px(80))).length);
		
		// The frame is sent as raw bytes rather than through sendObject, because its tail is
		// binary image data.
		BabyCareApplication.getInstance().webSocketManager.sendByte(bytes);
	}
	
	private void getPhoto() {
		ImageBean imageBean = new ImageBean();
		imageBean.setId("6666010001");
		imageBean.setType("1");
		imageBean.setSerialno("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_PHOTO_DOWNLOAD);
		
		DataBean mDataBean = new DataBean(mRequestBean,imageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Same framing as sendPhoto, but the JSON header is a MessageBean with FUNC_VOICE_UPLOAD. The
	 * bytes after the header are the scaled newest image, built the same way.
	 */
	private void sendVoice() {
		ArrayList<String> mArrayList = getLatestImagePaths();
		if (mArrayList == null) {
			return;
		}
		Bitmap originalBitmap = BitmapFactory.decodeFile(mArrayList.get(0));
		
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_VOICE_UPLOAD);
		
		DataBean mDataBean = new DataBean(mRequestBean,mMessageBean);
		byte[] jsonBytes = JsonUtils.toJson(mDataBean).getBytes();
		byte[] bytes = new byte[jsonBytes.length + BitmapBlobUtils.Bitmap2Bytes(zoomImage(originalBitmap, dp2px(80), dp2px(80))).length+4];
		
		// Same four-character hex header length as in sendPhoto, with the same 65535 limit.
		String hex = String.format("%04x", jsonBytes.length);
		
		System.arraycopy(hex.getBytes(), 0, bytes, 0, 4);
		System.arraycopy(jsonBytes, 0, bytes, 4, jsonBytes.length);
		System.arraycopy(BitmapBlobUtils.Bitmap2Bytes(zoomImage(originalBitmap,dp2px(80),dp2px(80))), 0, bytes, jsonBytes.length + 4,BitmapBlobUtils.Bitmap2Bytes(zoomImage(originalBitmap,dp2px(80),dp2px(80))).length);
		
		BabyCareApplication.getInstance().webSocketManager.sendByte(bytes);
	}
	
	/**
	 * Picks the item to download by the id "1", like getShootPhoto.
	 */
	private void getVoice() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		mMessageBean.setId("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_VOICE_DOWNLOAD);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Queries the contact list with only the device and user ids.
	 */
	private void getContact() {
		ContactBean mContactBean = new ContactBean();
		mContactBean.setDeviceId("6666010001");
		mContactBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_CONTACT_QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mContactBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * addContact and updateContact send the same mobile and sos fields and differ only in the name
	 * and function code. Neither sets an id, while delContact picks its record by id "1".
	 */
	private void addContact() {
		ContactBean mContactBean = new ContactBean();
		mContactBean.setDeviceId("6666010001");
		mContactBean.setUserId(username);
		mContactBean.setMobile("13900000000");
		mContactBean.setName("alice");
		mContactBean.setSos("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_CONTACT_ADD);
		
		DataBean mDataBean = new DataBean(mRequestBean, mContactBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void updateContact() {
		ContactBean mContactBean = new ContactBean();
		mContactBean.setDeviceId("6666010001");
		mContactBean.setUserId(username);
		mContactBean.setMobile("13900000000");
		mContactBean.setName("bella");
		mContactBean.setSos("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_CONTACT_MODIFY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mContactBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void delContact() {
		ContactBean mContactBean = new ContactBean();
		mContactBean.setId("1");
		mContactBean.setDeviceId("6666010001");
		mContactBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_CONTACT_DEL);
		
		DataBean mDataBean = new DataBean(mRequestBean, mContactBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Queries messages with only the device and user ids.
	 */
	private void setMessageQuery() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_MESSAGE_QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Sends a mobile number with FUNC_MESSAGE_SET. freeCheck sends the same number plus a message
	 * body with FUNC_MESSAGE_CHECK.
	 */
	private void setCheckNumber() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		mMessageBean.setMobile("10086");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_MESSAGE_SET);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void freeCheck() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		mMessageBean.setMobile("10086");
		mMessageBean.setMsg("CXSM");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_MESSAGE_CHECK);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Queries alarms with only the device and user ids.
	 */
	private void queryAlarm() {
		AlarmBean mAlarmBean = new AlarmBean();
		mAlarmBean.setDeviceId("6666010001");
		mAlarmBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_ALARM__QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mAlarmBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * addAlarm and updateAlarm each pass one alarm string through unchanged. delAlarm sends no
	 * alarm string or id, only the device and user ids.
	 */
	private void addAlarm() {
		AlarmBean mAlarmBean = new AlarmBean();
		mAlarmBean.setDeviceId("6666010001");
		mAlarmBean.setUserId(username);
		mAlarmBean.setAlarm("08:10-1-3-0111110");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_ALARM__ADD);
		
		DataBean mDataBean = new DataBean(mRequestBean, mAlarmBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void updateAlarm() {
		AlarmBean mAlarmBean = new AlarmBean();
		mAlarmBean.setDeviceId("6666010001");
		mAlarmBean.setUserId(username);
		mAlarmBean.setAlarm("18:10-1-3-0110110");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_ALARM__MODIFY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mAlarmBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void delAlarm() {
		AlarmBean mAlarmBean = new AlarmBean();
		mAlarmBean.setDeviceId("6666010001");
		mAlarmBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_ALARM__DEL);
		
		DataBean mDataBean = new DataBean(mRequestBean, mAlarmBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Queries fences with only the device and user ids.
	 */
	private void queryFence() {
		FenceBean mFenceBean = new FenceBean();
		mFenceBean.setDeviceId("6666010001");
		mFenceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_FENCE_QUERY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mFenceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Adding sends no id, so the server side has to assign one. updateFence and delFence name
	 * their fence by id "1". The add uses type 1 and the update uses type 0.
	 */
	private void addFence() {
		FenceBean mFenceBean = new FenceBean();
		mFenceBean.setDeviceId("6666010001");
		mFenceBean.setUserId(username);
		mFenceBean.setLat("22.222");
		mFenceBean.setLon("112.2222");
		mFenceBean.setAddr("南山区");
		mFenceBean.setOnoff("1");
		mFenceBean.setType(1);
		mFenceBean.setRadius("10000");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_FENCE_ADD);
		
		DataBean mDataBean = new DataBean(mRequestBean, mFenceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void updateFence() {
		FenceBean mFenceBean = new FenceBean();
		mFenceBean.setDeviceId("6666010001");
		mFenceBean.setUserId(username);
		mFenceBean.setId("1");
		mFenceBean.setLat("22.222");
		mFenceBean.setLon("112.2222");
		mFenceBean.setAddr("南山区Ping");
		mFenceBean.setOnoff("1");
		mFenceBean.setType(0);
		mFenceBean.setRadius("10000");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_FENCE_MODIFY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mFenceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void delFence() {
		FenceBean mFenceBean = new FenceBean();
		mFenceBean.setDeviceId("6666010001");
		mFenceBean.setUserId(username);
		mFenceBean.setId("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_FENCE_DEL);
		
		DataBean mDataBean = new DataBean(mRequestBean, mFenceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void findDevice() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_FIND);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void restartDevice() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_RESTART);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void closeDevice() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_CLOSE);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * The only builder that sends the device's profile fields (name, mobile, sex, height, weight,
	 * birth) together with FUNC_DEVICE_MODIFY.
	 */
	private void updateBabyData() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		mDeviceBean.setName("demobaby");
		mDeviceBean.setMobile("13900000000");
		mDeviceBean.setSex("0");
		mDeviceBean.setHeight("180.0");
		mDeviceBean.setWeight("80.0");
		mDeviceBean.setBirth("1990-11-11");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_MODIFY);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	private void unBind() {
		DeviceBean mDeviceBean = new DeviceBean();
		mDeviceBean.setDeviceID("6666010001");
		mDeviceBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_DEL);
		
		DataBean mDataBean = new DataBean(mRequestBean, mDeviceBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Sends the same value as start and end time, so the requested track covers a single day
	 * value.
	 */
	private void locus() {
		LocusBean mLocusBean = new LocusBean();
		mLocusBean.setDeviceId("6666010001");
		mLocusBean.setUserId(username);
		mLocusBean.setStar_time("2016-05-25");
		mLocusBean.setEnd_time("2016-05-25");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_LOCUS);
		
		DataBean mDataBean = new DataBean(mRequestBean, mLocusBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * The only request without a device id. It carries just the user id, with APP_QUERY_USER.
	 */
	private void queryUsers() {
		UsersBean mUsersBean = new UsersBean();
		mUsersBean.setUserId(username);
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.APP_QUERY_USER);
		
		DataBean mDataBean = new DataBean(mRequestBean, mUsersBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	/**
	 * Uses a MessageBean whose id "1" names the entry the FUNC_DEVICE_MANAGER request refers to.
	 */
	private void changeManager() {
		MessageBean mMessageBean = new MessageBean();
		mMessageBean.setDeviceID("6666010001");
		mMessageBean.setUserId(username);
		mMessageBean.setId("1");
		
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setSubs(Function.SUBSYSTEM_T6);
		mRequestBean.setFunc(Function.FUNC_DEVICE_MANAGER);
		
		DataBean mDataBean = new DataBean(mRequestBean, mMessageBean);
		
		BabyCareApplication.getInstance().webSocketManager.sendObject(mDataBean);
	}
	
	public void register(View v) {
		Intent mIntent = new Intent(this, ARegisterActivity.class);
		startActivity(mIntent);
	}
	
	/**
	 * applyDimension multiplies dp by the display density, and the int cast truncates the result.
	 * 80 dp gives 160 px at density 2.0, 120 px at 1.5, and 210 px at 2.625.
	 */
	private int dp2px(int dp) {
	    return (int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
    
    /** 
     * 查询外部存储中的JPG/PNG图片路径，最新修改的在前
     */  
    private ArrayList<String> getLatestImagePaths() {  
      
        // Only the DATA column is requested, so cursor.getString(0) is the file path.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;  
        String key_DATA = MediaStore.Images.Media.DATA;  
          
        ContentResolver mContentResolver = getContentResolver();  
          
        // Matches the three MIME strings, including both "image/jpg" and "image/jpeg". The
        // DATE_MODIFIED sort has no direction, so it runs ascending and the newest rows come last.
        Cursor cursor = mContentResolver.query(mImageUri,new String[] { key_DATA },  
                key_MIME_TYPE + "=? or "  
                        + key_MIME_TYPE + "=? or "  
                        + key_MIME_TYPE + "=?",  
                new String[] { "image/jpg", "image/jpeg", "image/png" },  
                MediaStore.Images.Media.DATE_MODIFIED);  
        // Stays null, not an empty list, when the cursor is null or has no rows, and callers test
        // for null.
        ArrayList<String> latestImagePaths = null;  
  
        if (cursor != null) {  
            // Walking from the last row backward puts the newest first. Rows modified at times 10,
            // 20 and 30 come back as paths for 30, 20, 10.
            if (cursor.moveToLast()) {  
                latestImagePaths = new ArrayList<String>();  
                do {  
                    //获取图片的路径  
                    String path = cursor.getString(0);  
                    latestImagePaths.add(path);  
                } while (cursor.moveToPrevious());
            }  
            // Closed only after every row has been read, since the strings are copied into the
            // list first.
            cursor.close();  
        }  
        return latestImagePaths;  
  
    }  
    
    /**
     * Width and height are scaled independently, so the aspect ratio is not kept. An 800×600
     * source scaled to 160×160 uses factors 0.2 and about 0.267 and yields a 160×160 bitmap. The
     * last argument to createBitmap turns on filtering while scaling.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }
    
    /**
     * Writes n big-endian by shifting 24, 16, 8 and 0 bits and keeping the low byte each time. 300
     * (0x012C) becomes {0, 0, 1, 44}.
     */
    public static byte[] intToBytes2(int n) {
          byte[] b = new byte[4];
          for (int i = 0; i < 4; i++) {
            b[i] = (byte)(n >> (24 - i * 8));
          }
          return b;
      } 
    
    /**
     * Returns null for null or empty input. Upper-casing lets lowercase digits through. Integer
     * division drops a trailing odd character, so "1a2B" gives {0x1A, 0x2B} and "1a2" gives
     * {0x1A}.
     */
    public static byte[] hexStringToBytes(String hexString) { 
    byte[] d = null;
    if(hexString != null && !hexString.equals("")){
          hexString = hexString.toUpperCase(); 
          int length = hexString.length() / 2; 
          char[] hexChars = hexString.toCharArray(); 
           d = new byte[length]; 
          for (int i = 0; i < length; i++) { 
           int pos = i * 2; 
           // charToByte returns -1 for a non-hex character, and its sign bits spread through the
           // OR. An invalid low character yields 0xFF, and an invalid high character yields 0xF
           // followed by the low digit.
           d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1])); 
          } 
    }
      return d; 
     } 
     
     private static byte charToByte(char c) { 
      // The index of the character in the uppercase digit string is its value. Any other
      // character, including lowercase, gives -1.
      return (byte) "0123456789ABCDEF".indexOf(c); 
     }
     
     /**
      * Returns null, not an empty string, for a null or empty array. Output is lowercase, so
      * {0x0A, (byte) 0xFF} becomes "0aff", and hexStringToBytes reads it back because it
      * upper-cases first.
      */
     public static String bytesToHexString(byte[] src) {
    	    StringBuilder stringBuilder = new StringBuilder("");
    	    if (src == null || src.length <= 0) {
    	        return null;
    	    }
    	    for (int i = 0; i < src.length; i++) {
    	        // Masking with 0xFF stops sign extension, so (byte) 0xFF becomes 255 and prints
    	        // "ff" instead of "ffffffff".
    	        int v = src[i] & 0xFF;
    	        String hv = Integer.toHexString(v);
    	        // toHexString drops leading zeros, so values below 16 get a zero prepended to keep
    	        // two characters per byte.
    	        if (hv.length() < 2) {
    	            stringBuilder.append(0);
    	        }
    	        stringBuilder.append(hv);
    	    }
    	    return stringBuilder.toString();
    	}
}
