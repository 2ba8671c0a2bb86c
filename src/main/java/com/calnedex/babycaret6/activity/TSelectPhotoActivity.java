/*
 * Shows a set of avatar images and returns the one tapped to the caller as an int "photo" extra
 * with RESULT_OK, then finishes. Each image id maps to a fixed number: father 1, mother 2, grandpa
 * 3, grandma 4, grandfather 5, grandmother 6, other 0.
 */
package com.calnedex.babycaret6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnedex.babycaret6.R;

public class TSelectPhotoActivity extends TBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuser_photo);
		initViews();
	}
	
	private void initViews(){
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("选择头像");
	}
	
	/**
	 * Every case builds the same result with a different number; a view whose id matches no case
	 * sets no result and leaves the screen open.
	 */
	public void onSelect(View view){
		Intent intent=new Intent();
		Bundle mBundle=new Bundle();
		switch (view.getId()) {
			case R.id.tfather_img:
				mBundle.putInt("photo",1);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
			case R.id.tmother_img:
				mBundle.putInt("photo",2);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
			case R.id.tgrandpa_img:
				mBundle.putInt("photo",3);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
			case R.id.tgrandma_img:
				mBundle.putInt("photo",4);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
			case R.id.tgrandfather_img:
				mBundle.putInt("photo",5);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
			case R.id.tgrandmother_img:
				mBundle.putInt("photo",6);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
			case R.id.tother_img:
				// The "other" image maps to 0, outside the 1–6 range used by the family images.
				mBundle.putInt("photo",0);
				intent.putExtras(mBundle);
				setResult(RESULT_OK,intent);
				TSelectPhotoActivity.this.finish();
			break;
		}
	}

}
