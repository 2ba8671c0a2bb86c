/*
 * Edits a watch's child record, received as a serialized Gps_Devices in the "device" extra and
 * shown as a seven-row list. Row labels come from NAMES and values from getValue, both keyed by
 * row position. A tap either flips the sex or opens a dialog whose OK passes the trimmed text to
 * setValue, which writes the field and refreshes the list. Nothing is sent to a server here: the
 * edited object goes back only when the screen is left by back. A picture picked in
 * TSelectPhotoActivity changes only the head image on screen.
 */
package com.calnedex.babycaret6.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.dialog.CustomDialog;

/**
 * Shows and edits one watch's child. Back returns the edited "device" with result code 101;
 * TBabyListActivity puts it in place of the row it opened.
 */
public class TBabyDataActivity extends TBaseActivity {
	/**
	 * The index is the row position used by getValue, setValue and the adapter, so all three must
	 * change together.
	 */
	private static final String[] NAMES = {"姓名", "性别", "生日", "年级", "身高", "体重", "手表号码"};
	/** By TSelectPhotoActivity's "photo" code: other 0, father 1 ... grandmother 6. */
	private static final int[] PHOTOS = {R.drawable.other_img_t5, R.drawable.father_img_t5, R.drawable.mother_img_t5,
			R.drawable.grandpa_img_t5, R.drawable.grandma_img_t5, R.drawable.grandfather_img_t5,
			R.drawable.grandmama_img_t5};
	/**
	 * The working copy. Edits go straight into it, and onBackClick returns it.
	 */
	private Gps_Devices mDevice;
	/**
	 * Created in onCreate so isShowing can be asked before the first real dialog is built.
	 */
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbaby_data);
		mDevice = (Gps_Devices) getIntent().getExtras().getSerializable("device");
		mCustomDialog = new CustomDialog(this);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("宝贝资料");
		ListView mListView = (ListView) findViewById(R.id.tbaby_data_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * Row 1 shows "1" as boy and any other value as girl. Row 6, taken by the default case, is the
	 * watch number.
	 */
	private String getValue(int position) {
		switch (position) {
			case 0: return mDevice.getName();
			case 1: return "1".equals(mDevice.getSex()) ? "男" : "女";
			case 2: return mDevice.getBirthday();
			case 3: return mDevice.getGrade();
			case 4: return mDevice.getHeight();
			case 5: return mDevice.getWeight();
			default: return mDevice.getSimno();
		}
	}

	/**
	 * Taps on row 1 toggle instead of coming here, so the default case only ever takes row 6, the
	 * watch number.
	 */
	private void setValue(int position, String value) {
		switch (position) {
			case 0: mDevice.setName(value); break;
			case 2: mDevice.setBirthday(value); break;
			case 3: mDevice.setGrade(value); break;
			case 4: mDevice.setHeight(value); break;
			case 5: mDevice.setWeight(value); break;
			default: mDevice.setSimno(value); break;
		}
		mAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Sex ("1" boy, "0" girl) switches on a tap; the other rows open the edit dialog.
			if (position == 1) {
				mDevice.setSex("1".equals(mDevice.getSex()) ? "0" : "1");
				mAdapter.notifyDataSetChanged();
			} else {
				showUpdateDialog(position);
			}
		}
	};

	private void showUpdateDialog(final int position) {
		// A second tap while a dialog is open does nothing, so only one edit dialog exists at a
		// time.
		if (!mCustomDialog.isShowing()) {
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			View mView = LayoutInflater.from(this).inflate(R.layout.tupdate_baby_layout, null);
			final EditText mEditText = (EditText) mView.findViewById(R.id.tchange_name);
			// Prefilled with the current value, so pressing OK with no change keeps it, apart from
			// trimming.
			mEditText.setText(getValue(position));
			mBuilder.setTitle("修改" + NAMES[position]);
			mBuilder.setContentView(mView);
			mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is dismissed before the value is stored. setValue then refreshes
					// the list.
					setValue(position, mEditText.getText().toString().trim());
				}
			});
			mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mCustomDialog = mBuilder.create();
			mCustomDialog.show();
		}
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled by the ListView, but both texts are set on every call, so a reused
			// row never shows a stale value.
			if (convertView == null) {
				convertView = LayoutInflater.from(TBabyDataActivity.this).inflate(R.layout.tbaby_data_item, null);
			}
			((TextView) convertView.findViewById(R.id.titem_text)).setText(NAMES[position]);
			((TextView) convertView.findViewById(R.id.titem_data)).setText(getValue(position));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return NAMES[position];
		}

		@Override
		public int getCount() {
			return NAMES.length;
		}
	};

	/**
	 * Bound from the layout: the head picture is picked in TSelectPhotoActivity.
	 */
	public void selectPhoto(View view) {
		startActivityForResult(new Intent(this, TSelectPhotoActivity.class), 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			((ImageView) findViewById(R.id.tbaby_head_image)).setImageResource(PHOTOS[data.getIntExtra("photo", 0)]);
		}
	}

	@Override
	public void onBackClick(View view) {
		// Result 101 is always set, whether or not anything was edited, so the caller always
		// replaces its row with this copy.
		Intent intent = new Intent();
		intent.putExtra("device", mDevice);
		setResult(101, intent);
		super.onBackClick(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the title's back item, so the result is set
		// before the screen finishes. super is skipped for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
