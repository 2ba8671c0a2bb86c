package com.calnedex.babycaret6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_Message;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 聊天列表：自己发的消息在右(msg_item_right)，收到的在左(msg_item_left)。
 * 类型 2 文字、3 图片(TImageThread 加载)、4 语音(TVoiceListener 播放)
 */
public class MessageAdapter extends BaseAdapter {

	/** 图片列表模式：每行都按图片显示 */
	private static final int MODE_PHOTO = 1;

	private Context mContext;
	private List<Gps_Message> mItemList;
	private Gps_Devices mGps_Devices;
	private int mMode;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MessageAdapter(Context context, List<Gps_Message> itemList, Gps_Devices gps_Devices) {
		this(context, itemList, gps_Devices, 0);
	}

	public MessageAdapter(Context context, List<Gps_Message> itemList, Gps_Devices gps_Devices, int mode) {
		mContext = context;
		mItemList = itemList;
		mGps_Devices = gps_Devices;
		mMode = mode;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 0 收到的(左)，1 自己发的(右) */
	@Override
	public int getItemViewType(int position) {
		return Boolean.TRUE.equals(mItemList.get(position).getIsSend()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gps_Message msg = mItemList.get(position);
		boolean isSend = getItemViewType(position) == 1;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					isSend ? R.layout.msg_item_right : R.layout.msg_item_left, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.sendDateTextView);
			holder.name = (TextView) convertView.findViewById(R.id.userNameTextView);
			holder.text = (TextView) convertView.findViewById(R.id.textTextView);
			holder.photo = (ImageView) convertView.findViewById(R.id.photoImageView);
			holder.voiceLayout = convertView.findViewById(R.id.faceImageLayout);
			holder.voice = (ImageView) convertView.findViewById(R.id.faceImageView);
			holder.second = (TextView) convertView.findViewById(R.id.voice_second);
			holder.sending = convertView.findViewById(R.id.sendingProgressBar);
			holder.fail = convertView.findViewById(R.id.failImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.date.setText(msg.getTime() != null ? mDateFormat.format(msg.getTime()) : msg.getDate());
		holder.name.setText(msg.getFromUserName());
		int type = mMode == MODE_PHOTO ? 3 : msg.getType() == null ? 2 : msg.getType();
		holder.text.setVisibility(type == 3 || type == 4 ? View.GONE : View.VISIBLE);
		holder.photo.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		holder.voiceLayout.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
		if (type == 3) {
			// TImageThread 只在标签仍是这条消息的本地路径时显示图片；同一条消息不重复加载
			String url = msg.getLocalUrl();
			if (url != null && !url.equals(holder.photo.getTag())) {
				holder.photo.setImageDrawable(null);
				holder.photo.setOnClickListener(null);
				holder.photo.setTag(url);
				new TImageThread(holder.photo, msg, mContext).start();
			}
		} else if (type == 4) {
			holder.second.setText(msg.getVoice_length() + "\"");
			// 正在播放的那一条保留动画
			if (!TVoiceListener.isPlaying || TVoiceListener.lastImageView != holder.voice) {
				holder.voice.setBackgroundResource(isSend ? R.drawable.adj : R.drawable.adj_right);
			}
			holder.voiceLayout.setOnClickListener(new TVoiceListener(holder.voice, this, msg, mContext, mGps_Devices));
		} else {
			holder.text.setText(msg.getContent());
		}
		boolean failed = Boolean.FALSE.equals(msg.getSendSucces());
		holder.fail.setVisibility(failed ? View.VISIBLE : View.GONE);
		holder.sending.setVisibility(!failed && Integer.valueOf(0).equals(msg.getState()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView name;
		TextView text;
		ImageView photo;
		View voiceLayout;
		ImageView voice;
		TextView second;
		View sending;
		View fail;
	}
}
