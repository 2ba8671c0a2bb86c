/*
 * Shows the signed-in user's profile screen and lets them open the child list, change the
 * password, change the phone number or log out. onCreate reads the user and device list from the
 * intent extras, fills two fixed row lists and binds them to two list views through separate
 * adapters. Row clicks in the second list either start another activity or open a phone-edit
 * dialog; that edit sends a "set_mobile" request whose callbacks post to handler, which updates
 * mGpsuser, phone row 1 and mAdapter. Back, by title button or key, returns result code 102 with
 * the phone and the device list, which onActivityResult may have replaced.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.dratara.model.Gpsuser;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.AutoSetListViewHeight;
import com.calnedex.babycaret6.utils.BabyActivityManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TUserDataActivity extends TBaseActivity {

	/**
	 * mListView shows the name and phone rows from mItemList; mListView2 shows the three action
	 * rows from mItemList2, whose positions mItemClickListener handles.
	 */
	private ListView mListView, mListView2;
	/**
	 * Index 1 must stay the phone row, because handler writes the new number straight into
	 * mItemList.get(1).
	 */
	private List<UserItem> mItemList = new ArrayList<UserItem>();
	private List<UserItem> mItemList2 = new ArrayList<UserItem>();
	private CustomDialog mCustomDialog;
	/**
	 * Arrives in the "list" extra, is replaced when TBabyListActivity returns a result, and is
	 * passed back to the caller in onBackClick.
	 */
	private List<Gps_Devices> mDevices;
	private Gps_User mGpsuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuser_data);

		// getExtras() must be non-null and hold "user", since mGpsuser is dereferenced in
		// loadItems, onBackClick and updatePhone.
		mGpsuser = (Gps_User) getIntent().getExtras().getSerializable("user");
		mDevices = (List<Gps_Devices>) getIntent().getExtras().getSerializable(
				"list");

		// mCustomDialog must exist before any dialog code calls isShowing, and the rows must be
		// loaded before setListViewData attaches the adapters.
		initViews();
		loadItems();
		setListViewData();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.tuser_data_list);
		mListView2 = (ListView) findViewById(R.id.tuser_data_list2);
		mCustomDialog = new CustomDialog(this);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("我的信息");
	}

	private void loadUserData() {
	}

	private void setListViewData() {

		mListView.setAdapter(mAdapter);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView);

		mListView2.setAdapter(mAdapter2);
		mListView2.setOnItemClickListener(mItemClickListener);
		AutoSetListViewHeight.setListViewHeightBasedOnChildren(mListView2);

	}

	/**
	 * Passes type 1, the only type showMessageDialog acts on; confirming logs the user out.
	 */
	public void loginout(View view) {
		showMessageDialog(1, "是否退出账号？");
	}

	@Override
	public void onBackClick(View view) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("phone", mGpsuser.getMobile());
		bundle.putSerializable("list", (Serializable) mDevices);
		intent.putExtras(bundle);
		// Code 102 with "phone" and "list" lets the caller pick up a number changed here and a
		// device list returned from TBabyListActivity.
		setResult(102, intent);

		super.onBackClick(view);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the row order in loadItems for mItemList2: 0 child list, 1 change
			// password, 2 change phone.
			switch (position) {
			case 0:
				Intent intent0 = new Intent(TUserDataActivity.this,
						TBabyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) mDevices);
				intent0.putExtras(bundle);
				// Request code 1 is the one onActivityResult matches to take the returned device
				// list.
				startActivityForResult(intent0, 1);
				break;

			case 1:
				Intent intent1 = new Intent(TUserDataActivity.this,
						TChangePasswordActivity.class);
				startActivity(intent1);
				break;

			case 2:
				updatePhone();
				break;

			default:
				break;
			}

		}
	};

	private void loadItems() {
		mItemList.add(new UserItem(R.drawable.user_name_img_t5, mGpsuser
				.getGpsname()));
		mItemList
				.add(new UserItem(R.drawable.user_phone_img_t5, mGpsuser
						.getMobile()));
		// Action rows carry empty text, so only the background drawable tells them apart.
		mItemList2.add(new UserItem(R.drawable.user_child_img_t5, ""));
		mItemList2
				.add(new UserItem(R.drawable.user_change_password_img_t5, ""));
		mItemList2.add(new UserItem(R.drawable.user_change_phone_img_t5, ""));
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;

			View mView = convertView;
			if (mView == null) {
				mViewHolder = new ViewHolder();
				mView = ((LayoutInflater) TUserDataActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.tuser_data_item, null);
				mViewHolder.mLayout = (RelativeLayout) mView
						.findViewById(R.id.tuser_item);
				mViewHolder.mItemName = (TextView) mView
						.findViewById(R.id.tuser_item_name);
				mView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) mView.getTag();
			}

			// A null row is left showing whatever the recycled view last held.
			if (mItemList.get(position) != null) {

				mViewHolder.mLayout.setBackgroundResource(mItemList
						.get(position).mId);
				mViewHolder.mItemName
						.setText(mItemList.get(position).mItemName);
			}

			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		// Cached in the view's tag so reused rows skip the findViewById lookups.
		class ViewHolder {
			RelativeLayout mLayout;
			TextView mItemName;
		}
	};

	private BaseAdapter mAdapter2 = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;

			View mView = convertView;
			if (mView == null) {
				mViewHolder = new ViewHolder();
				mView = ((LayoutInflater) TUserDataActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.tuser_data_item, null);
				mViewHolder.mLayout = (RelativeLayout) mView
						.findViewById(R.id.tuser_item);
				mViewHolder.mItemName = (TextView) mView
						.findViewById(R.id.tuser_item_name);
				mView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) mView.getTag();
			}

			if (mItemList2.get(position) != null) {
				mViewHolder.mLayout.setBackgroundResource(mItemList2
						.get(position).mId);
				mViewHolder.mItemName.setText(mItemList2.get(position).mItemName);
			}

			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mItemList2.get(position);
		}

		@Override
		public int getCount() {
			return mItemList2.size();
		}

		class ViewHolder {
			RelativeLayout mLayout;
			TextView mItemName;
		}
	};

	/**
	 * One row: a background drawable resource id and the text drawn over it.
	 */
	private class UserItem {
		int mId;
		String mItemName;

		public UserItem(int id, String itemName) {
			mId = id;
			mItemName = itemName;
		}
	}

	public void updatePhone() {
		// Does nothing while this screen's dialog is showing, so repeated taps cannot stack
		// dialogs; the field is then replaced by the new dialog.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			View mNumView = ((LayoutInflater) TUserDataActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.edittext_layout, null);

			final EditText mEditText = (EditText) mNumView
					.findViewById(R.id.data_edittext);
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText(mGpsuser.getMobile());
			mEditText.requestFocus();

			mBuilder.setTitle("修改手机号码");
			mBuilder.setContentView(mNumView);
			mBuilder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Only trimmed input longer than three characters is sent: "1234" (4)
							// passes, "123" (3) shows the toast instead.
							if (mEditText.getText().toString().trim().length() > 3) {

								// Kept in a field because handler needs the number after the
								// server replies, to copy it into mGpsuser and row 1.
								phoneNumber = mEditText.getText().toString()
										.trim();

								saveNumber(mEditText.getText().toString()
										.trim());

							} else {
								showMessageToast("手机号码不能小于3位");
							}
						}
					});

			mBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			mCustomDialog = mBuilder.create();
			mCustomDialog.show();
		}
	}

	private void showMessageDialog(final int type, String message) {

		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("提醒");
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only type 1 has an action; any other type just closes the dialog.
							switch (type) {

							case 1:
								// Other tracked activities are popped, the saved "PassWord" is
								// blanked, the login screen is started and this activity finishes.
								BabyActivityManager.getBabyActivityManager()
										.popAllActivityExceptOne();

								PreferencesUtils.putString(
										TUserDataActivity.this,
										"PassWord", "");
								Intent intent = new Intent(
										TUserDataActivity.this,
										TLoginActivity.class);
								startActivity(intent);
								BabyCareApplication.getInstance().json.exit();

								finish();
								break;
							}
						}
					});

			builder.setNegativeButton("取消",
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

	private String phoneNumber;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds it, here the
	 * activity's main thread, so the json callbacks' UI work runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the progress dialog opened by saveNumber whatever the outcome.
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			// A null obj comes from the catch in saveNumber, which sends an empty what=2, or from
			// a callback that passed no response.
			if (mJsonResponse == null) {
				showMessageToast("修改失败");
			} else {
				switch (msg.what) {
				case 2:
					// Code "0" means success; any other code shows the server's message and leaves
					// local data untouched.
					if (!mJsonResponse.getCode().equals("0")) {

						showMessageToast(mJsonResponse.getMessage());
					} else {
						showMessageToast("修改成功");
						mGpsuser.setMobile(phoneNumber);
						mItemList.get(1).mItemName = phoneNumber;
						mAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private void saveNumber(String phone) {
		showProgressDialog();
		Gpsuser gpsuser = new Gpsuser();
		gpsuser.setMobile(phone);
		// Builds a "users"/"set_mobile" request tagged with the stored "UserName" and carrying a
		// Gpsuser that holds only the new mobile.
		Jsonparam mJsonparam = new Jsonparam("users", "set_mobile",
				PreferencesUtils
						.getString(this, "UserName"),
				"", "1");
		mJsonparam.add(gpsuser);
		try {
			BabyCareApplication
					.getInstance()
					.json.send(mJsonparam, new AsyncJsonResponseHandler() {

						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							// Success and failure both post what=2 with the response, so handler
							// alone decides the result from the null check and the code.
							Message mMessage = handler
									.obtainMessage(2);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

						@Deprecated
						@Override
						public void onProcess(int progress) {
						}

						@Override
						public void onFailure(JsonResponse jsonResponse) {
							Message mMessage = handler
									.obtainMessage(2);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// An exception while sending still reaches handler as what=2 with no obj, so the
			// progress dialog closes and "修改失败" is shown.
			handler.sendEmptyMessage(2);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null data intent, such as a child closed without a result, keeps the current mDevices.
		if (data != null)
			switch (requestCode) {
			case 1:
				mDevices = (List<Gps_Devices>) data.getExtras()
						.getSerializable("list");
				break;

			default:
				break;
			}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackClick so it sets the same 102 result as the title
		// button, and returns false without passing this key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick(null);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
