/*
 * Shows full-screen the image file whose path arrives in the intent extra "path". If BitmapFactory
 * cannot decode the file it returns null and the view is left empty. onFinish closes the screen.
 */
package com.calnedex.babycaret6.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calnedex.babycaret6.R;

public class TImageShowActivity extends TBaseActivity_NoTitle{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timage_show);
		String path = super.getIntent().getExtras().getString("path");
		ImageView mImageView = (ImageView)findViewById(R.id.image_show);
		Bitmap t_Bitmap = BitmapFactory.decodeFile(path);
		mImageView.setImageBitmap(t_Bitmap);
		
	}
	
	public void onFinish(View v){
		finish();
	}
}
