/*
 * Ensures a message's image file exists locally at full size, then shows it as a 240×240 thumbnail
 * whose tap opens TImageShowActivity with the file path. run() runs off the UI thread: if the file
 * is missing, it downloads it through the application's json client. If the file is present but
 * shorter than the message's expected length, run() deletes it and downloads again. All view work
 * is posted to mImageHandler: what=2 means the file was already complete, and what=1 carries the
 * download result. After a successful download that is still short, the handler deletes the file
 * and starts a new thread.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TImageShowActivity;
import com.calnedex.babycaret6.bean.BitmapCache;
import com.calnedex.babycaret6.bean.Gps_Message;

import java.io.File;

public class TImageThread extends Thread {
	private ImageView mImageView;
	private Gps_Message message;
	private BitmapCache mBitmapCache;
	private Context context;
	private ListView listView;
	/**
	 * Created in a field initializer, so the Handler binds to the Looper of the thread that
	 * constructs the TImageThread; construct it on the UI thread so that handleMessage can touch
	 * the views.
	 */
	private Handler mImageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JsonResponse mJsonResponse = (JsonResponse) msg.obj;
				if (mJsonResponse == null) {
					// A null response reaches here when onSuccess or onFailure passes a null
					// response.
					Toast.makeText(context, "读取失败", 1000).show();
				} else {
					File f = new File(message.getLocalUrl());
					// 结果成功
					if (mJsonResponse.getCode().equals("0")) {
						// A code of "0" only means the request succeeded; the file length is
						// checked against getDate_len again, and a short file is deleted and
						// fetched by a fresh thread.
						if (f.length() <message.getDate_len()) {
							f.delete();
							TImageThread mImageThread = new TImageThread(
									mImageView, message, context);
							mImageThread.start();
						} else {
							// The tag check skips binding when the ImageView has since been
							// recycled for a different message's path.
							if (mImageView.getTag().equals(message.getLocalUrl())) {
								mImageView.setImageBitmap(zoomImage(BitmapFactory.decodeFile(message.getLocalUrl()), 240, 240));
								mImageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, TImageShowActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("path", message.getLocalUrl());
										intent.putExtras(bundle);
										context.startActivity(intent);
									}
								});
							}
						}
					} else {
						Toast.makeText(context, mJsonResponse.getMessage(),
								1000).show();
						// Any non-"0" code discards a partial file so the next run downloads from
						// scratch.
						if (f.exists()) {
							f.delete();
						}
					}
				}
				break;
			case 2:
				// Case 2 is posted only from run() after the existing file proved long enough, so
				// it decodes straight from disk with no download.
				if (mImageView.getTag().equals(message.getLocalUrl())) {
					BitmapFactory.decodeFile(message.getLocalUrl());
					mImageView.setImageBitmap(zoomImage(BitmapFactory.decodeFile(message.getLocalUrl()), 240, 240));
					mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, TImageShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("path", message.getLocalUrl());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				}
				break;
			}
		}

	};

	/**
	 * The four-argument form also keeps the ListView, and both forms create their own BitmapCache.
	 */
	public TImageThread(ImageView mImageView, Gps_Message message,
			Context context) {
		this.mImageView = mImageView;
		this.message = message;
		this.context = context;
		mBitmapCache = new BitmapCache();
	}
	public TImageThread(ImageView mImageView, Gps_Message message,Context context,ListView listView) {
		this.mImageView = mImageView;
		this.message = message;
		this.context = context;
		this.listView = listView;
		mBitmapCache = new BitmapCache();
	}

	@Override
	public void run() {
		super.run();
		// Without a view or a message the thread ends at once and posts nothing.
		if (mImageView != null && message != null) {
			File f = new File(message.getLocalUrl());
			if (f.exists()) {
				if (f.length() <message.getDate_len()) {
					f.delete();
					loadImage(message);
				} else {
					Message mMessage = mImageHandler.obtainMessage(2);
					mImageHandler.sendMessage(mMessage);
				}
			} else {
				loadImage(message);
			}

		}
	}
	/**
	 * Scales each axis on its own to reach exactly newWidth × newHeight, so the aspect ratio is
	 * not kept. For example, a 480×320 bitmap gets scale factors 0.5 and 0.75 and comes out
	 * 240×240.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
            double newHeight) {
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
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

	private void loadImage(final Gps_Message gps_Message) {
		try {
			// Both onSuccess and onFailure post what=1, so the handler tells success from failure
			// only by the response code. Any exception thrown while starting the download is
			// printed, and nothing is posted.
			BabyCareApplication.getInstance()
					.json
					.downloadfile(gps_Message.getImei(), gps_Message.getImei(),
							0L, gps_Message.getFileName(),
							gps_Message.getLocalUrl(),
							new AsyncJsonResponseHandler() {
								@Override
								public void onSuccess(
										JsonResponse jsonResponse) {
									Message mMessage = mImageHandler
											.obtainMessage(1);
									mMessage.obj = jsonResponse;
									mImageHandler.sendMessage(mMessage);
								}

								@Override
								@Deprecated
								public void onProcess(int process) {
									// Progress goes out as what=0, which handleMessage has no case
									// for.
									Message mMessage = mImageHandler
											.obtainMessage(0);
									mMessage.obj = process;
									mImageHandler.sendMessage(mMessage);
								}

								@Override
								public void onFailure(
										JsonResponse jsonResponse) {
									Message mMessage = mImageHandler
											.obtainMessage(1);
									mMessage.obj = jsonResponse;
									mImageHandler.sendMessage(mMessage);
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
