/*
 * Shows a settings screen whose eleven toggle buttons each copy their checked state onto a paired
 * image, and which offers a picker dialog for a display time. onCreate inflates the layout,
 * initViews looks up every view, and setListeners then attaches one MyCheckedChangeListener per
 * toggle. Each listener is tagged with an index that selects its image, so the lookups must run
 * first because the listeners use the image fields. Two click handlers open ABabyInfoActivity.
 * setShowTime builds a CustomDialog around a PickerView and keeps the last chosen entry in
 * mTimeString, so the next dialog starts on that entry.
 */
package com.calnedex.babycaret6.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.dialog.CustomDialog;
import com.calnedex.babycaret6.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ASetActivity extends ABaseActivity {

	private TextView mTitle;
	private ToggleButton mAutoAnswerBtn, mRejectStrangeBtn, mCallSomatosensoryBtn, mReservePowerBtn, mPreventSheddingBtn, mKeypadBtn,
			mSmsRingBtn, mIncomingRingBtn, mCallPositionBtn ,mDisableWorkBtn, mTimeOnOffBtn;
	/**
	 * One listener instance per toggle; the instances differ only in the index passed to the
	 * constructor, which decides which image field the listener updates.
	 */
	private MyCheckedChangeListener mAutoAnswerChangeListener, mRejectStrangeChangeListener, mCallSomatosensoryChangeListener,
			mReservePowerChangeListener, mPreventSheddingChangeListener, mKeypadChangeListener, mSmsRingChangeListener,
			mIncomingRingChangeListener, mCallPositionChangeListener, mDisableWorkChangeListener, mTimeOnOffChangeListener;
	private ImageView mAutoAnswerImg, mRejectStrangeImg, mCallSomatosensoryImg, mReservePowerImg, mPreventSheddingImg, mKeypadImg,
			mSmsRingImg, mIncomingRingImg, mCallPositionImg, mDisableWorkImg, mTimeOnOffImg;
	private TextView mDisableWorkTips, mTimeOnOffTips;
	
	/**
	 * Last text chosen in the show-time picker; it stays null until setShowTime first runs, then
	 * is kept for the life of the activity so that reopening the dialog preselects it.
	 */
	private String mTimeString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();
		setListeners();
	}

	private void initViews() {
		mTitle = (TextView) findViewById(R.id.title_name);
		mAutoAnswerImg = (ImageView) findViewById(R.id.auto_answer_image);
		mRejectStrangeImg = (ImageView) findViewById(R.id.reject_strange_image);
		mCallSomatosensoryImg = (ImageView) findViewById(R.id.call_somatosensory_image);
		mReservePowerImg = (ImageView) findViewById(R.id.reserve_power_image);
		mPreventSheddingImg = (ImageView) findViewById(R.id.prevent_shedding_image);
		mKeypadImg = (ImageView) findViewById(R.id.key_pad_image);
		mSmsRingImg = (ImageView) findViewById(R.id.sms_ring_img);
		mIncomingRingImg = (ImageView) findViewById(R.id.incomming_ring_image);
		mCallPositionImg = (ImageView) findViewById(R.id.call_position_image);
		mDisableWorkImg = (ImageView) findViewById(R.id.disable_work_img);
		mTimeOnOffImg = (ImageView) findViewById(R.id.time_on_off_img);
		mAutoAnswerBtn = (ToggleButton) findViewById(R.id.auto_answer_on_off);
		mRejectStrangeBtn = (ToggleButton) findViewById(R.id.reject_strange_on_off);
		mCallSomatosensoryBtn = (ToggleButton) findViewById(R.id.call_somatosensory_on_off);
		mReservePowerBtn = (ToggleButton) findViewById(R.id.reserve_power_on_off);
		mPreventSheddingBtn = (ToggleButton) findViewById(R.id.prevent_shedding_on_off);
		mKeypadBtn = (ToggleButton) findViewById(R.id.key_pad_on_off);
		mSmsRingBtn = (ToggleButton) findViewById(R.id.sms_ring_on_off);
		mIncomingRingBtn = (ToggleButton) findViewById(R.id.incomming_ring_on_off);
		mCallPositionBtn = (ToggleButton) findViewById(R.id.call_position_on_off);
		mDisableWorkBtn = (ToggleButton) findViewById(R.id.disable_work_on_off);
		mTimeOnOffBtn = (ToggleButton) findViewById(R.id.time_on_off_btn);
		mDisableWorkTips = (TextView) findViewById(R.id.disable_work);
		mTimeOnOffTips = (TextView) findViewById(R.id.time_on_off);
		mTitle.setText(getString(R.string.set));
	}

	/**
	 * The index values 0 to 10 here must match the cases in
	 * MyCheckedChangeListener.onCheckedChanged; for example, index 6 on mSmsRingBtn makes the
	 * listener update mSmsRingImg. Renumbering only one side would update the wrong image.
	 */
	private void setListeners() {
		mAutoAnswerChangeListener = new MyCheckedChangeListener(0);
		mAutoAnswerBtn.setOnCheckedChangeListener(mAutoAnswerChangeListener);
		mRejectStrangeChangeListener = new MyCheckedChangeListener(1);
		mRejectStrangeBtn.setOnCheckedChangeListener(mRejectStrangeChangeListener);
		mCallSomatosensoryChangeListener = new MyCheckedChangeListener(2);
		mCallSomatosensoryBtn.setOnCheckedChangeListener(mCallSomatosensoryChangeListener);
		mReservePowerChangeListener = new MyCheckedChangeListener(3);
		mReservePowerBtn.setOnCheckedChangeListener(mReservePowerChangeListener);
		mPreventSheddingChangeListener = new MyCheckedChangeListener(4);
		mPreventSheddingBtn.setOnCheckedChangeListener(mPreventSheddingChangeListener);
		mKeypadChangeListener = new MyCheckedChangeListener(5);
		mKeypadBtn.setOnCheckedChangeListener(mKeypadChangeListener);
		mSmsRingChangeListener = new MyCheckedChangeListener(6);
		mSmsRingBtn.setOnCheckedChangeListener(mSmsRingChangeListener);
		mIncomingRingChangeListener = new MyCheckedChangeListener(7);
		mIncomingRingBtn.setOnCheckedChangeListener(mIncomingRingChangeListener);
		mCallPositionChangeListener = new MyCheckedChangeListener(8);
		mCallPositionBtn.setOnCheckedChangeListener(mCallPositionChangeListener);
		mDisableWorkChangeListener = new MyCheckedChangeListener(9);
		mDisableWorkBtn.setOnCheckedChangeListener(mDisableWorkChangeListener);
		mTimeOnOffChangeListener = new MyCheckedChangeListener(10);
		mTimeOnOffBtn.setOnCheckedChangeListener(mTimeOnOffChangeListener);
	}

	/**
	 * Shared listener class that switches on a fixed index rather than on the button's id, so one
	 * class serves every toggle.
	 */
	private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int type;

		public MyCheckedChangeListener(int type) {
			this.type = type;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isCheck) {
			// Copies the new checked state to the image's selected state, which lets the image's
			// drawable change along with the toggle; an index outside 0 to 10 falls to default and
			// changes nothing.
			switch (type) {
			case 0:
				mAutoAnswerImg.setSelected(isCheck);
				break;
			case 1:
				mRejectStrangeImg.setSelected(isCheck);
				break;
			case 2:
				mCallSomatosensoryImg.setSelected(isCheck);
				break;
			case 3:
				mReservePowerImg.setSelected(isCheck);
				break;
			case 4:
				mPreventSheddingImg.setSelected(isCheck);
				break;
			case 5:
				mKeypadImg.setSelected(isCheck);
				break;
			case 6:
				mSmsRingImg.setSelected(isCheck);
				break;
			case 7:
				mIncomingRingImg.setSelected(isCheck);
				break;
			case 8:
				mCallPositionImg.setSelected(isCheck);
				break;
			case 9:
				mDisableWorkImg.setSelected(isCheck);
				break;
			case 10:
				mTimeOnOffImg.setSelected(isCheck);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Public with a single View argument, the form a layout's onClick attribute needs; this method
	 * and setTimeOnOff both open ABabyInfoActivity.
	 */
	public void setDisableWork(View view) {
		Intent intent = new Intent(this, ABabyInfoActivity.class);
		startActivity(intent);
	}

	public void setTimeOnOff(View view) {
		Intent intent = new Intent(this, ABabyInfoActivity.class);
		startActivity(intent);
	}
	
	public void setShowTime(View view){
		// A new dialog is built only when the inherited mCustomDialog is not already showing, so
		// repeated taps do not stack dialogs; each opening builds a fresh view and picker.
		if (!mCustomDialog.isShowing()){
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			View mView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tbright_screen_layout, null);
			PickerView mTime = (PickerView) mView.findViewById(R.id.tbright_screen_pv);
			List<String> timeData = new ArrayList<String>();
			timeData.add(getString(R.string.set_show_time_type1));
			timeData.add(getString(R.string.set_show_time_type2));
			timeData.add(getString(R.string.set_show_time_type3));
			mTime.setData(timeData);
			mTime.setOnSelectListener(new PickerView.onSelectListener(){

				@Override
				public void onSelect(String text) {
					mTimeString = text;
				}
				
			});
			// On the first opening there is no earlier choice, so the picker starts on the number
			// 10 followed by the minutes string; later openings reuse whatever onSelect stored.
			if (mTimeString == null){
				mTimeString = 10 + getString(R.string.set_minutes);
			}
			mTime.setSelected(mTimeString);
			builder.setTitle(getString(R.string.set_update_show_time));
				
			builder.setContentView(mView);
			// Both buttons only dismiss the dialog; onSelect has already updated mTimeString while
			// the user scrolled, so the last picked value is kept whether the user confirms or
			// cancels.
			builder.setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
			});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		}
	}
}
