/*
 * Handles a tap on a voice message's image in a list: it stops any clip already playing, then
 * plays this message from its local file or downloads the file first. The static fields are shared
 * by every listener, so lastImageView, isPlaying and isLeft describe the one clip in progress
 * across the whole list. A download reports back through mVoiceHandler, which calls playVoice when
 * the response code is "0". playVoice swaps the image to an animated drawable, and its completion
 * callback restores the idle image and refreshes the adapter.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_Message;
import com.calnedex.babycaret6.record.MediaManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.io.File;

public class TVoiceListener implements View.OnClickListener{

	/**
	 * Image of the clip started last; the next tap uses it to restore that item's idle background
	 * before a new clip begins.
	 */
	public static ImageView 	lastImageView;
	public static TVoiceListener mVoiceListener = null;
	/**
	 * Set on each tap and cleared by the completion callback; while it is true, the next tap first
	 * stops the current clip.
	 */
	public static boolean 		isPlaying = false;
	public static boolean 		isStop = false;
	/**
	 * Animation taken from mImageView's background; the cast in playVoice throws
	 * ClassCastException unless the play drawables are AnimationDrawables.
	 */
	private AnimationDrawable 	drawable;
	/**
	 * True when the last clip started was a received message (left-hand animation); tells onClick
	 * which idle background to restore.
	 */
	public static boolean 		isLeft = false;
	private ImageView 			mImageView;
	private BaseAdapter 		mAdapter;
	private Gps_Message 		mGps_Message;
	private Context 			context;
	private Gps_Devices     	mGps_Devices;
	
	
	/**
	 * Binds one list item: its image view, the adapter to refresh, the message to play, a context
	 * for toasts and preferences, and a device object.
	 */
	public TVoiceListener(ImageView 	mImageView, 
						  BaseAdapter 	mAdapter,
						  Gps_Message 	mGps_Message,
						  Context 		context ,
						  Gps_Devices   mGps_Devices)
	{
		super();
		this.mImageView     = mImageView;
		this.mAdapter       = mAdapter;
		this.mGps_Message   = mGps_Message;
		this.context        = context;
		this.mGps_Devices   = mGps_Devices;
	}

	@Override
	public void onClick(View v)
	{
		// Stop the running clip and reset its item's image before starting another, so only one
		// animation shows; the adapter refresh redraws the rows.
		if (isPlaying)
		{
			MediaManager.pause();
			MediaManager.release();
			if (isLeft)
			{
				lastImageView.setBackgroundResource(R.drawable.adj_right);
			} else
			{
				lastImageView.setBackgroundResource(R.drawable.adj);
			}
			mAdapter.notifyDataSetChanged();
		}
		// getLocalUrl must not be null, since File throws NullPointerException on a null path; a
		// file already on disk plays at once, otherwise it is fetched to that same path first.
		File file = new File(mGps_Message.getLocalUrl());
		// Marked playing and remembered before any download, so a tap during the download treats
		// this item as the current one.
		isPlaying = true;
		lastImageView = mImageView;
		if (file.exists())
		{
			playVoice();
		}
		else
		{
			loadVoice(mGps_Message);
		}
		
	}
	
	/**
	 * 播放语音
	 */
	private void playVoice(){
		
				// Sent messages use the right-hand play animation and received ones the left-hand
				// one; isLeft records which was used for the next stop.
				if (mGps_Message.getIsSend())
				{
					isLeft = false;
					mImageView.setBackgroundResource(R.drawable.play);
					drawable = (AnimationDrawable) mImageView.getBackground();
					drawable.start();
				} else
				{
					isLeft = true;
					mImageView.setBackgroundResource(R.drawable.play_left);
					drawable = (AnimationDrawable) mImageView.getBackground();
					drawable.start();
				}
				// Sound is played only when the type is 4; its completion callback clears
				// isPlaying and restores the idle image.
				if (mGps_Message.getType() == 4)
				{
					MediaManager.playSound(mGps_Message.getLocalUrl(), new MediaPlayer.OnCompletionListener()
					{

						@Override
						public void onCompletion(MediaPlayer mp)
						{
							isPlaying = false;
							// Here the idle background is chosen by comparing the message IMEI
							// with the stored "UserName" preference, not by isLeft.
							if (mGps_Message.getImei().equals(PreferencesUtils.getString(context, "UserName"))){
								mImageView.setBackgroundResource(R.drawable.adj);
							} else{
								mImageView.setBackgroundResource(R.drawable.adj_right);
							}
							mAdapter.notifyDataSetChanged();
						}
					});
				}
	}
	
	/**
	 * 加载语音
	 * @param gps_Message
	 */
	private void loadVoice(Gps_Message gps_Message){
		try
		{
			// Requests the voice file by IMEI and file name with the local path as target; the
			// callbacks only post messages, so the result is handled in mVoiceHandler.
			BabyCareApplication.getInstance().json.downloadfile(gps_Message.getImei(), gps_Message.getImei(), 0L, gps_Message.getFileName(), gps_Message.getLocalUrl(), new AsyncJsonResponseHandler(){
				
				@Override
				public void onSuccess(JsonResponse jsonResponse)
				{
					// Success and failure both post what=1 with the response; the handler tells
					// them apart by the response code.
					Message mMessage = mVoiceHandler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					mVoiceHandler.sendMessage(mMessage);
				}
				@Deprecated
				@Override
				public void onProcess(int count)
				{
					// Progress counts post what=0, which the handler ignores.
					Message mMessage = mVoiceHandler.obtainMessage(0);
					mMessage.obj = count;
					mVoiceHandler.sendMessage(mMessage);
				};
				@Override
				public void onFailure(JsonResponse jsonResponse)
				{
					Message mMessage = mVoiceHandler.obtainMessage(1);
					mMessage.obj = jsonResponse;
					mVoiceHandler.sendMessage(mMessage);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A thrown exception posts what=1 with no object, which the handler shows as the
			// read-failure toast.
			mVoiceHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Receives download results: what=0 is ignored, and any other what with a null response shows
	 * a failure toast.
	 */
	private Handler mVoiceHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
			}
			else
			{
				JsonResponse mJsonResponse = (JsonResponse) msg.obj;
				if (mJsonResponse == null)
				{
						Toast.makeText(context, "读取失败",Toast.LENGTH_SHORT).show();
				}   
				else    
				{
					switch (msg.what)
					{
					case 1:
						// Example: a response with code "0" sets isPlaying and calls playVoice; a
						// response with code "1" shows its getMessage text as a toast instead.
						if (mJsonResponse.getCode().equals("0"))
						{
							 isPlaying = true;
							 playVoice();
						}
						else
						{
							Toast.makeText(context, mJsonResponse.getMessage(),Toast.LENGTH_SHORT).show();
						}
						break;
	
					default:
						break;
					}
				}
			}
		}
	};
}
