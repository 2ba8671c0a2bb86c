/*
 * Shows and edits a tracking device's phone book in two lists: the first three entries as SOS
 * numbers and the rest as ordinary contacts. Every list, add, update and delete request goes
 * through sendService, and its reply comes back through handler on the UI thread, which updates
 * the lists according to the reply's what code. The lists, the adapters and the fields number,
 * mPosition and mType are shared between the dialogs that send requests and the handler that reads
 * replies. Only the device's main user may change entries; every edit path checks this first.
 */
package com.calnedex.babycaret6.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.widget.SwipeMenu;
import com.calnedex.babycaret6.widget.SwipeMenuCreator;
import com.calnedex.babycaret6.widget.SwipeMenuItem;
import com.calnedex.babycaret6.widget.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class TBabyAddressBookActivity extends TBaseActivity {

	/**
	 * Shows mItemList1, the SOS rows; it has no swipe menu, so SOS rows can be edited but not
	 * deleted.
	 */
	private SwipeMenuListView mListView;
	private SwipeMenuListView mListView2;
	private MyAdapter mAdapter;
	private MyAdapter mAdapter2;
	private MyItemClickListener mItemClickListener;
	private MyItemClickListener mItemClickListener2;
	/**
	 * After a list reply this holds exactly three rows: real entries from the server, then
	 * placeholder rows for any missing SOS slots.
	 */
	private List<GpsMessageCenter> mItemList1 = new ArrayList<GpsMessageCenter>();
	private List<GpsMessageCenter> mItemList2 = new ArrayList<GpsMessageCenter>();
	private CustomDialog mCustomDialog;
	private GpsMessageCenter mGpsMessageCenter;
	private Gson mGson;
	/**
	 * Number of real entries from the server; it is recomputed on each list reply and adjusted by
	 * one on each add or delete reply. While it is below 3, it is also the index of the first SOS
	 * placeholder.
	 */
	private int number;
	/**
	 * Row the last update or delete targeted; the handler reads it when the reply arrives, so it
	 * must be set before sendService.
	 */
	private int mPosition = 0;
	private int mType = -1;// 1修改SOS号码，2修改联系人
	private Gps_Devices mGps_Devices;
	/**
	 * Reassigned each time the add/edit dialog is inflated, so the contact picker result always
	 * fills the dialog opened most recently.
	 */
	private EditText mRelative, mPhoneNumber;
	private LinearLayout mFatherImg, mMotherImg, mOtherImg;
	private TextView mSelectText;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity and runs network replies there. Each message closes the progress dialog that
	 * sendService opened. A null obj, as sent by the exception path in sendService, means the
	 * request never got a reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			if (mJsonResponse == null) {
				mPullToRefreshScrollView.onRefreshComplete();
				showMessageToast("连接失败");
			} else {
				switch (msg.what) {
				case -1:
					mPullToRefreshScrollView.onRefreshComplete();
					showMessageToast(mJsonResponse.getMessage());
					break;
				case 1:
					// Only code "0" counts as success; any other code shows the server's message
					// and ends the pull-to-refresh.
					if (mJsonResponse.getCode().equals("0")) {
						if (mJsonResponse.getWhat().equals("13")) {
							for (int i = 0; i < mJsonResponse.getIparam()
									.size(); i++) {
								GpsMessageCenter mGpsMessageCenter = mGson
										.fromJson(
												mGson.toJson(mJsonResponse
														.getIparam().get(i)),
												GpsMessageCenter.class);
								// While SOS slots are missing, a new entry replaces the
								// placeholder at index number; for example, with number 1 it
								// overwrites the "SOS号码2" row at index 1. Otherwise it goes to the
								// end of the ordinary list.
								if (number < 3) {
									mItemList1.set(number, mGpsMessageCenter);
									mAdapter.notifyDataSetChanged();
								} else {
									mItemList2.add(mGpsMessageCenter);
									mAdapter2.notifyDataSetChanged();
								}
							}
							// Incremented once per reply, not once per returned element.
							number = number + 1;
							showMessageToast("添加成功");
						} else if (mJsonResponse.getWhat().equals("14")) {
							// Relies on showDeleteContact having stored the deleted row in
							// mPosition.
							mItemList2.remove(mPosition);
							mAdapter2.notifyDataSetChanged();
							showMessageToast("删除成功");
							number = number - 1;
						} else if (mJsonResponse.getWhat().equals("15")) {
							for (int i = 0; i < mJsonResponse.getIparam()
									.size(); i++) {
								switch (mType) {
								case 1:
									// An SOS row's img_id is its position. A refresh may send rows 0
									// and 1 back to back, so the reply's img_id picks the row, not
									// mPosition.
									GpsMessageCenter sos = mGson.fromJson(
											mGson.toJson(mJsonResponse.getIparam().get(i)),
											GpsMessageCenter.class);
									mItemList1.set(Integer.parseInt(sos.getImg_id()), sos);
									mAdapter.notifyDataSetChanged();
									break;
								case 2:
									mItemList2.set(
											mPosition,
											mGson.fromJson(
													mGson.toJson(mJsonResponse
															.getIparam().get(i)),
													GpsMessageCenter.class));
									mAdapter2.notifyDataSetChanged();
									break;
								}
							}
							showMessageToast("修改成功");
						} else if (mJsonResponse.getWhat().equals("16")) {
							mItemList1.clear();
							mItemList2.clear();
							for (int i = 0; i < mJsonResponse.getIparam()
									.size(); i++) {
								// The first three server entries (indexes 0 to 2) become SOS rows;
								// everything after them goes to the ordinary list.
								if (i <= 2) {
									mItemList1.add(mGson
											.fromJson(mGson
													.toJson(mJsonResponse
															.getIparam().get(i)),
													GpsMessageCenter.class));
								} else {
									mItemList2.add(mGson
											.fromJson(mGson
													.toJson(mJsonResponse
															.getIparam().get(i)),
													GpsMessageCenter.class));
								}
							}
							number = mItemList1.size() + mItemList2.size();
							// Only SOS rows 0 and 1 are checked. A row whose img_id differs from
							// its index is renamed "SOS号码n", given img_id n and sent back as an
							// update, so the server's data matches the row positions.
							for (int i = 0; i < 2; i++) {
								if (mItemList1.size() > i) {
									if (!mItemList1.get(i).getImg_id()
											.equals("" + i)) {
										// mType must be set before sendService, because the reply
										// handler reads it to pick the SOS list; the reply's img_id
										// picks the row.
										mType = 1;
										mPosition = i;
										mItemList1.get(i).setUsername(
												"SOS号码" + (i + 1));
										mItemList1.get(i).setCmd("1");
										mItemList1.get(i).setImg_id(i + "");
										sendService(mItemList1.get(i));
									}
								}
							}
							// Pads the SOS list to three rows. For example, with number 1 the list
							// has one real row and gets "SOS号码2" and "SOS号码3" added. When number
							// is 3 or more, no placeholders are needed.
							switch (number) {
							case 0:
								mItemList1.add(new GpsMessageCenter("", "0",
										"SOS号码1"));
								mItemList1.add(new GpsMessageCenter("", "0",
										"SOS号码2"));
								mItemList1.add(new GpsMessageCenter("", "0",
										"SOS号码3"));
								break;
							case 1:
								mItemList1.add(new GpsMessageCenter("", "0",
										"SOS号码2"));
								mItemList1.add(new GpsMessageCenter("", "0",
										"SOS号码3"));
								break;
							case 2:
								mItemList1.add(new GpsMessageCenter("", "0",
										"SOS号码3"));
								break;
							}
							mAdapter.notifyDataSetChanged();
							mAdapter2.notifyDataSetChanged();
							mPullToRefreshScrollView.onRefreshComplete();
						}
					} else {
						mPullToRefreshScrollView.onRefreshComplete();
						showMessageToast(mJsonResponse.getMessage());
					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taddress_book_list);
		// The activity needs a Serializable "device" extra; every request and admin check reads
		// mGps_Devices.
		mGps_Devices = (Gps_Devices) super.getIntent().getExtras().getSerializable("device");
		// initViews must run before setListViewData, which uses the list views. The first contact
		// request is sent only after the adapters exist.
		initViews();
		setListViewData();
		getDeviceContact();
	}

	private void initViews() {
		mListView = (SwipeMenuListView) findViewById(R.id.taddress_book_list);
		mListView2 = (SwipeMenuListView) findViewById(R.id.taddress_book_list2);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.tbaby_address_refreshableview);
		// Creating the dialog here lets the isShowing() guards in the dialog methods work before
		// any dialog has been shown.
		mCustomDialog = new CustomDialog(TBabyAddressBookActivity.this);
		mGson = new Gson();
		setBackTitle(R.drawable.back_img_t5);
		setRightBackground(R.drawable.add_img_t5);
		setBaseTitle("宝贝通讯录");
	}

	private void setListViewData() {
		// Each adapter keeps a reference to its list, so the handler's changes to the lists show
		// up after notifyDataSetChanged.
		mAdapter = new MyAdapter(mItemList1);
		mAdapter2 = new MyAdapter(mItemList2);
		mListView.setAdapter(mAdapter);
		mListView2.setAdapter(mAdapter2);
		mItemClickListener = new MyItemClickListener(1);
		mItemClickListener2 = new MyItemClickListener(2);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView2.setOnItemClickListener(mItemClickListener2);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// The delete button is 60dp wide; dp2px converts this to pixels for the current
				// screen density.
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};

		mListView2.setMenuCreator(creator);
		mListView2.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The user is an admin only when the device's main user equals the logged-in
				// user's gps name. Index 0 is the only menu item, the delete button.
				if (!mGps_Devices.getMain_user().equals(
						BabyCareApplication.gps_User.getGpsname())) {
					showMessageToast("你不是管理员，没有权限修改");
				} else {
					switch (index) {
					case 0:
						showDeleteContact(position);
						break;
					}
				}
			}
		});

		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down sends a new full list request; the list reply clears and
						// rebuilds both lists.
						getDeviceContact();
					}
				});
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		if (!mGps_Devices.getMain_user().equals(
				BabyCareApplication.gps_User.getGpsname())) {
			showMessageToast("你不是管理员，没有权限修改");
		} else {
			// New contacts can only be added once all three SOS slots hold real entries, and the
			// two lists together may hold at most 50 rows.
			if (number < 3) {
				showMessageToast("请先添加3个SOS号码");
			} else if ((mItemList1.size() + mItemList2.size()) >= 50) {
				showMessageToast("最多添加50个联系人");
			} else {
				// Position -1 with type 1 takes the "add" branch of showAddOrUpdateContact.
				showAddOrUpdateContact(-1, 1);
			}
		}
	}

	/**
	 * The View argument is not used, so the dialog code also calls these selectors with null to
	 * preset the relation.
	 */
	public void selectFather(View v) {
		mSelectText.setText("你选择了爸爸");
		mRelative.setText("爸爸");
	}

	public void selectMother(View v) {
		mSelectText.setText("你选择了妈妈");
		mRelative.setText("妈妈");
	}

	/**
	 * Switches the dialog to free-text mode: the relation EditText appears and the father/mother
	 * choices are hidden.
	 */
	public void selectOhter(View v) {
		mOtherImg.setVisibility(View.VISIBLE);
		mRelative.setVisibility(View.VISIBLE);
		mSelectText.setVisibility(View.GONE);
		mFatherImg.setVisibility(View.GONE);
		mMotherImg.setVisibility(View.GONE);
	}

	public void selectPhone(View v) {
		Intent phoneShortIntent = new Intent();
		phoneShortIntent.setAction(Intent.ACTION_PICK);
		phoneShortIntent.setData(ContactsContract.Contacts.CONTENT_URI);
		// Request code 2 is the one onActivityResult handles to fill the dialog's fields.
		startActivityForResult(phoneShortIntent, 2);
	}

	/***
	 * 获取所有联系人
	 */
	private void getDeviceContact() {
		mGpsMessageCenter = new GpsMessageCenter();
		// Command "3" asks for the full list; the handler processes the reply in its what "16"
		// branch.
		mGpsMessageCenter.setCmd("3");
		mGpsMessageCenter.setImei(mGps_Devices.getImei());
		sendService(mGpsMessageCenter);
	}

	private void sendService(GpsMessageCenter mGpsMessageCenter) {
		// The handler closes this progress dialog on every outcome: success, failure or exception.
		showProgressDialog();
		Jsonparam mJsonparam = new Jsonparam("gps_contact", "cmd",
				PreferencesUtils.getString(TBabyAddressBookActivity.this,
						"UserName"), "", "1");
		mJsonparam.add(mGpsMessageCenter);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam,
					new AsyncJsonResponseHandler() {
						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							// Replies come back on the network callback, so they are posted to
							// handler to reach the UI thread: what 1 for success, -1 for failure.
							Message mMessage = handler.obtainMessage(1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

						@Override
						public void onProcess(int process) {

						}

						@Override
						public void onFailure(JsonResponse jsonResponse) {
							Message mMessage = handler.obtainMessage(-1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// An empty message has a null obj, so the handler shows the connection-failure toast.
			handler.sendEmptyMessage(-1);
		}
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * 1 means the SOS list and 2 means the ordinary list; the value is passed on to
		 * showAddOrUpdateContact.
		 */
		private int type = -1;

		public MyItemClickListener(int type) {
			this.type = type;
		}

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!mGps_Devices.getMain_user().equals(
					BabyCareApplication.gps_User.getGpsname())) {
				showMessageToast("你不是管理员，没有权限修改");
			} else {
				switch (type) {
				case 1:
					showAddOrUpdateContact(position, 1);
					break;
				case 2:
					showAddOrUpdateContact(position, 2);
					break;
				}
			}
		}
	}

	/**
	 * 删除联系人
	 */
	private void showDeleteContact(final int position) {
		// The isShowing guard stops a second dialog from opening over one that is already showing.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("删除联系人");
			builder.setMessage("确认要删除：" + mItemList2.get(position).getUsername()
					+ "吗？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// mPosition is stored so the reply handler knows which row of
							// mItemList2 to remove. The list's own object is reused and given
							// command "2".
							mPosition = position;
							mGpsMessageCenter = mItemList2.get(position);
							mGpsMessageCenter.setCmd("2");
							sendService(mGpsMessageCenter);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}

	/**
	 * 修改联系人
	 */
	private void showAddOrUpdateContact(final int position, final int type) {
		// Inflates a new layout each time, so the shared view fields point to this dialog's
		// widgets.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.tupdate_contact_layout, null);

			mFatherImg = (LinearLayout) mView
					.findViewById(R.id.tcontact_photo_father);

			mMotherImg = (LinearLayout) mView
					.findViewById(R.id.tcontact_photo_mother);

			mOtherImg = (LinearLayout) mView
					.findViewById(R.id.tcontact_photo_other);

			mSelectText = (TextView) mView.findViewById(R.id.select_relative);

			mRelative = (EditText) mView.findViewById(R.id.tcontact_relative);
			mPhoneNumber = (EditText) mView
					.findViewById(R.id.tcontact_phoneshort);

			// Editing an SOS row presets the relation from the stored name; the third SOS slot
			// (position 2) falls back to free text when the name is neither parent.
			if (position >= 0 && type == 1) {
				if (mItemList1.get(position).getUsername().equals("爸爸")) {
					selectFather(null);
				} else if (mItemList1.get(position).getUsername().equals("妈妈")) {
					selectMother(null);
				} else if (position == 2) {
					selectOhter(null);
				}
				mRelative.setText(mItemList1.get(position).getUsername());
				mPhoneNumber
						.setText(mItemList1.get(position).getPhone_num());
				mPhoneNumber.requestFocus();
				builder.setTitle("修改联系人信息");
			} else if (position < 0 && type != 2) {
				selectOhter(null);
				mRelative.requestFocus();
				builder.setTitle("添加联系人信息");
			} else {
				selectOhter(null);
				mRelative.setText(mItemList2.get(position).getUsername());
				mPhoneNumber
						.setText(mItemList2.get(position).getPhone_num());
				mRelative.requestFocus();
				builder.setTitle("修改联系人信息");
			}

			builder.setContentView(mView);
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is dismissed only after the trimmed number has at least 3
							// characters.
							if (mPhoneNumber.getText().toString().trim()
									.length() < 3) {
								showMessageToast("手机号码不能小于3位");
							} else {
								// posotion大于等于0表示修改，小于0表示添加
								mGpsMessageCenter = new GpsMessageCenter();
								mGpsMessageCenter.setUsername(mRelative
										.getText().toString().trim());
								mGpsMessageCenter.setPhone_num(mPhoneNumber
										.getText().toString().trim());
								mGpsMessageCenter.setImei(mGps_Devices
										.getImei());
								if (position == -1) {
									// New ordinary contacts get img_id equal to their future index
									// plus 3. For example, with two ordinary rows the new one gets
									// "5", matching the numbering that ordinary rows use for
									// updates.
									mGpsMessageCenter
											.setImg_id((mItemList2.size() + 3)
													+ "");
									mGpsMessageCenter.setCmd("0");
									sendService(mGpsMessageCenter);
								} else {
									mPosition = position;
									// mPosition and mType are set before sending, because the
									// reply handler reads them to choose the list and the row.
									mType = type;
									// A real SOS row (below number) is updated with its server id.
									// An SOS placeholder row is sent as a new entry, command "0",
									// with img_id equal to its position. For example, with number
									// 1, tapping row 2 sends an add with img_id "2".
									if (position < number && type == 1) {
										// SOS
										mGpsMessageCenter.setCmd("1");
										mGpsMessageCenter.setImg_id(position
												+ "");
										mGpsMessageCenter.setId(mItemList1.get(
												position).getId());
									} else if (type == 1) {
										mGpsMessageCenter.setCmd("0");
										mGpsMessageCenter.setImg_id((position)
												+ "");
									} else {
										mGpsMessageCenter.setCmd("1");
										// Ordinary rows are numbered after the three SOS slots, so
										// row 0 of mItemList2 is sent with img_id "3".
										mGpsMessageCenter.setImg_id((position + 3)
												+ "");
										mGpsMessageCenter.setId(mItemList2.get(
												position).getId());
									}
									sendService(mGpsMessageCenter);
								}
								dialog.dismiss();
							}
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}

	class MyAdapter extends BaseAdapter {

		private List<GpsMessageCenter> mItemList;

		public MyAdapter(List<GpsMessageCenter> mItemList) {
			this.mItemList = mItemList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			View mView = convertView;
			// Only a newly inflated row builds a ViewHolder; recycled rows reuse the one stored in
			// their tag.
			if (mView == null) {
				mViewHolder = new ViewHolder();
				mView = ((LayoutInflater) TBabyAddressBookActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.taddress_book_list_item, null);
				mViewHolder.mImage = (ImageView) mView
						.findViewById(R.id.trelative_img);
				mViewHolder.mRelative = (TextView) mView
						.findViewById(R.id.trelative);
				mViewHolder.mPhoneNumber = (TextView) mView
						.findViewById(R.id.tphone_number);
				mView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) mView.getTag();
			}
			if (mItemList.get(position) != null) {
				// The icon depends on the stored relation name: father, mother, or the generic
				// image for anything else, including SOS placeholders.
				if (mItemList.get(position).getUsername().equals("爸爸")) {
					mViewHolder.mImage
							.setBackgroundResource(R.drawable.father_img_t5);
				} else if (mItemList.get(position).getUsername().equals("妈妈")) {
					mViewHolder.mImage
							.setBackgroundResource(R.drawable.mother_img_t5);
				} else {
					mViewHolder.mImage
							.setBackgroundResource(R.drawable.other_img_t5);
				}
				mViewHolder.mRelative
						.setText(mItemList.get(position).getUsername());
				mViewHolder.mPhoneNumber
						.setText(mItemList.get(position).getPhone_num());
			}
			return mView;
		}

		class ViewHolder {
			ImageView mImage;
			TextView mRelative, mPhoneNumber;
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
	}

	// 把Drawable转换为Bitmap
	private Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables that are not opaque get ARGB_8888 so their alpha is kept; opaque ones use
		// RGB_565, which needs half the bytes per pixel.
		Bitmap bitmap = Bitmap
				.createBitmap(w, h,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Convert dp to its equivalent px
	 * 
	 * 将dp转换为与之相等的px
	 */
	private int dp2px(int dp) {
		// Multiplies by the screen's density scale and cuts off the fraction; for example, 60dp at
		// density 2.0 gives 120px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Uses the picked contact's URI to read its display name and whether it has a phone
			// number. It writes into the dialog opened by showAddOrUpdateContact, so that dialog
			// must have been inflated for mPhoneNumber and mRelative to exist.
			if (data != null) {
				String phoneNumber = null;
				String phoneName = null;
				Uri uri = data.getData();
				if (uri != null) {
					Cursor c = managedQuery(uri, null, null, null, null);
					if (c.moveToFirst()) {
						phoneName = c.getString(c
								.getColumnIndex(PhoneLookup.DISPLAY_NAME));
						String hasPhone = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
						// HAS_PHONE_NUMBER is stored as "1" or "0"; the value is turned into
						// "true" or "false" only so Boolean.parseBoolean can read it.
						if (hasPhone.equalsIgnoreCase("1"))
							hasPhone = "true";
						else
							hasPhone = "false";
						if (Boolean.parseBoolean(hasPhone)) {
							String contactId = c
									.getString(c
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
							Cursor phones = getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											Phone.CONTACT_ID + " = ?",
											new String[] { contactId }, null);
							// When the contact has several numbers, each one passes through
							// setTitle and the last one is kept. A contact without numbers leaves
							// phoneNumber null.
							while (phones.moveToNext()) {
								phoneNumber = phones
										.getString(phones
												.getColumnIndex(Phone.NUMBER));
								setTitle(phoneNumber);
							}
							phones.close();
						}
						mPhoneNumber.setText(phoneNumber);
						// The contact's name is copied only when the dialog is in free-text mode;
						// otherwise the father/mother choice is kept.
						if (mRelative.getVisibility() == View.VISIBLE) {
							mRelative.setText(phoneName);
							mRelative.requestFocus();
						}
					}
				}
			}
			break;
		}
	}
}
