/*
 * Binds chat-style message rows that sit on the right when the current user sent them and on the
 * left otherwise. The sender is compared with the "UserName" preference. Message type 4 shows its
 * send time, relabelled as today or yesterday when the day part matches TimeUtils' current or
 * previous date. Type 3 always sits on the left with the raw send time, and every other type shows
 * a fixed label. The constructor also prepares image-loader display options, a fade-in listener
 * and width bounds from the screen width.
 */
package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.TimeUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TVoiceAdapter extends ArrayAdapter<GpsMessageCenter> {

	/**
	 * getView clears sendDay for each row, so a send time of 15 characters or fewer shows in full
	 * instead of reusing the previously bound row's values.
	 */
	private String sendDay = "";
	/**
	 * Shared across rows; it is only assigned when a send time is longer than 15 characters, so it
	 * keeps the last such row's value.
	 */
	private String sendTime = "";
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader mImageLoader;

	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoadingListenerImpl mImageLoadingListenerImpl;

	/**
	 * Derived in the constructor from the screen width; on a 1080 px wide screen the minimum is
	 * (int)(1080 × 0.15) = 162 and the maximum is (int)(1080 × 0.7) = 756.
	 */
	private int mMinItemWidth;// 设置语音的最小宽度
	private int mMaxItemWidth;// 设置语音的最大宽度

	public TVoiceAdapter(Context context, List<GpsMessageCenter> datas,
			ImageLoader mImageLoader) {
		// The resource id -1 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default views.
		super(context, -1, datas);
		inflater = LayoutInflater.from(context);
		this.context = context;

		this.mImageLoader = mImageLoader;
		int emptyImg = R.drawable.ic_launcher;
		// The launcher icon stands in while loading, for an empty URI and on failure; images are
		// cached both in memory and on disk.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(emptyImg).showImageForEmptyUri(emptyImg)
				.showImageOnFail(emptyImg).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading()
				.build();
		mImageLoadingListenerImpl = new ImageLoadingListenerImpl();
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout, parent, false);

			vh = new ViewHolder();
			vh.seconds = (TextView) convertView.findViewById(R.id.recorder_time);
			vh.seconds_left = (TextView) convertView
					.findViewById(R.id.recorder_time_left);
			vh.left_item = convertView.findViewById(R.id.left_item);
			vh.right_item = convertView.findViewById(R.id.right_item);
			vh.left_img = convertView.findViewById(R.id.id_recorder_anim_left_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		sendDay = "";
			// Branch order matters: the own-message test for type 4 must come before the plain
			// type 4 test, and any type other than 3 or 4 falls through to the final sender-based
			// branch.
			if (getItem(position).getMsgtype() == 4
					&& getItem(position).getGpsuser()
							.equals(PreferencesUtils
							.getString(context, "UserName"))) {
				vh.right_item.setVisibility(View.VISIBLE);
				vh.left_item.setVisibility(View.GONE);

				// 发送的时间--自己
				if (getItem(position).getSend_time().length() > 15) {
					sendDay = getItem(position).getSend_time().substring(0, 10);
					sendTime = getItem(position).getSend_time()
							.substring(11,
									getItem(position).getSend_time().length());
				}
				// Today is tested before yesterday; if neither matches, the raw send time is shown
				// instead of the split parts.
				if (TimeUtils.getTCurrentDate().equals(sendDay)) {
					vh.seconds.setText("今天" + " " + sendTime);
				} else if(TimeUtils.getTLastDay().equals(sendDay)){
					vh.seconds.setText("昨天" + " " + sendTime);
				}else{
					vh.seconds.setText(getItem(position).getSend_time());
				}
			} else if (getItem(position).getMsgtype() == 4) {
				vh.right_item.setVisibility(View.GONE);
				vh.left_item.setVisibility(View.VISIBLE);
				if (getItem(position).getSend_time().length() > 15) {
					sendDay = getItem(position).getSend_time().substring(0, 10);
					sendTime = getItem(position).getSend_time()
							.substring(11,
									getItem(position).getSend_time().length());
				}
				if (TimeUtils.getTCurrentDate().equals(sendDay)) {
					vh.seconds_left.setText("今天" + " " + sendTime);
				} else if(TimeUtils.getTLastDay().equals(sendDay)){
					vh.seconds_left.setText("昨天" + " " + sendTime);
				}else{
					vh.seconds_left.setText(getItem(position).getSend_time());
				}
			}
		 else if (getItem(position).getMsgtype() == 3) {
			// Type 3 shows its full send time.
			vh.right_item.setVisibility(View.GONE);
			vh.left_item.setVisibility(View.VISIBLE);
			vh.seconds_left.setText(getItem(position).getSend_time());

		} else {
			// Non-audio messages still use the sender test to choose a side, with a fixed label
			// where the time would go.
			if (getItem(position).getGpsuser().equals(
					PreferencesUtils.getString(context, "UserName"))) {
				vh.right_item.setVisibility(View.VISIBLE);
				vh.left_item.setVisibility(View.GONE);
				vh.seconds.setText("不是语音");
			} else {
				vh.right_item.setVisibility(View.GONE);
				vh.left_item.setVisibility(View.VISIBLE);
				vh.seconds_left.setText("不是语音" + " ");
			}
		}

		return convertView;
	}
	/**
	 * Fades an image in only the first time its URI finishes loading in this process, so later
	 * redisplays appear at once.
	 */
	public static class ImageLoadingListenerImpl extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every adapter instance and loader thread; it
		 * gains one entry per distinct URI and is never cleared here.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains followed by add is two separate calls, so two loads of the same URI
				// finishing together can both fade in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					System.out.println("===> loading " + imageUri);
				}
			}
		}
	}

	class ViewHolder {
		TextView seconds, seconds_left;
		View right_item, left_item;
		View left_img;
	}
}
