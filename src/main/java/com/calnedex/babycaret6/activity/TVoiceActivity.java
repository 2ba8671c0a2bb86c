/*
 * Shows the voice chat for the one device passed in the "device" extra. History is fetched from
 * the server as JSON, turned into Gps_Message rows held in mItemList and shown through
 * MessageAdapter. New rows come from a finished recording, which is added at once and then
 * uploaded, or from a "chat_voice.com" broadcast. Network callbacks only post messages: list
 * queries go to handler, and downloads and uploads go to mVoiceHandler, which change the list on
 * the thread that created them. Voice files sit under the app files directory, resolved by
 * localFilePath, and are downloaded on the first tap before MediaManager plays them.
 */
package com.calnedex.babycaret6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.MessageAdapter;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_Message;
import com.calnedex.babycaret6.bean.Receiver_Voice;
import com.calnedex.babycaret6.record.AudioManager;
import com.calnedex.babycaret6.record.AudioRecordButton;
import com.calnedex.babycaret6.record.MediaManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//语音发送
public class TVoiceActivity extends TBaseActivity implements AudioManager.AudioStageListener {
	private PullToRefreshListView mlistview;
	private AudioRecordButton button;
	private MessageAdapter mVoiceAdapter;
	private List<Gps_Message> mItemList = new ArrayList<Gps_Message>();
	private GpsMessageCenter mGpsMessageCenter;
	/**
	 * Count of rows the last query added in front of the old ones; used as the scroll position so
	 * the row that was on top stays in view.
	 */
	private int addItem;
	private Gps_Devices mGps_Devices;
	private View viewanim;
	private View viewanim_left;
	/**
	 * Set to 2 before a reload that should not scroll to addItem; the query handler puts it back
	 * to 1.
	 */
	private int mPage = 1;
	private Receiver_Voice receiver_Voice;
	/**
	 * Only the most recent recording is tracked; upload results are always applied to whatever
	 * this points to when they arrive.
	 */
	private Gps_Message mUpGpsMessage;
	/**
	 * Row and view of the tapped item, saved before a download so that mVoiceHandler can play them
	 * when the file arrives.
	 */
	private int mPosition;
	private View mView;
	private Gson mGson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_audio);
		// Must run before initViews, which reads the device IMEI; a missing "device" extra fails
		// here.
		mGps_Devices = (Gps_Devices) super.getIntent().getExtras()
				.getSerializable("device");
		initViews();
		initReceiver();
		setListeners();
		setListViewData();
		loadVoiceList(10);
	}

	private void initViews() {
		mlistview = (PullToRefreshListView) findViewById(R.id.listview);
		button = (AudioRecordButton) findViewById(R.id.recordButton);
		mGson = new Gson();
		// Clears the unread voice counter for this device, both in memory and in preferences under
		// "voicecount" plus the IMEI.
		BabyCareApplication.voiceCount = 0;
		PreferencesUtils.putString(TVoiceActivity.this, "voicecount"
				+ mGps_Devices.getImei(), "0");
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle("群聊");
	}

	private void setListViewData() {
		mlistview.setMode(PullToRefreshBase.Mode.BOTH);
		mVoiceAdapter = new MessageAdapter(this, mItemList, mGps_Devices);
		// 设置适配器
		mlistview.setAdapter(mVoiceAdapter);
		// Pulling down asks for the current count plus ten, so 10 shown rows become a request for
		// 20. Pulling up reloads the newest ten and sets mPage so the list is not scrolled.
		mlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadVoiceList(mItemList.size() + 10);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPage = 2;
						loadVoiceList(10);
					}
				});
	}

	private void setListeners() {
		button.setAudioFinishRecorderListener(mAudioFinishRecorderListener);
	}

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		// Same as a pull-up: reloads the newest ten without moving the scroll position.
		mPage = 2;
		loadVoiceList(10);
	}

	private void initReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("chat_voice.com");
		// High priority and a permission tied to the package name limit which broadcasts reach
		// voiceReceiver; onDestroy unregisters it.
		mIntentFilter.setPriority(1000);
		// 注册广播，只收持有本应用签名权限的发送者(本应用)的广播
		registerReceiver(voiceReceiver, mIntentFilter, getPackageName()
				+ ".permission.BROADCAST", null);
	}

	/**
	 * Sets up the shared ImageLoader with lower thread priority, one cached size per image in
	 * memory, MD5 disk file names and newest-first task order. It must run before the loader is
	 * used.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Asks the server for up to number messages for this device. The device IMEI and the count go
	 * in the comma-separated string parameter. Success and failure both reach handler as what 1.
	 */
	private void loadVoiceList(int number) {
		Jsonparam mJsonparam = new Jsonparam("message_center",
				"query_message_by_type", PreferencesUtils.getString(this,
						"UserName"), "", "1");
		mJsonparam.setStrparam(mGps_Devices.getImei() + "," + 1 + "," + number
				+ "," + 4);
		try {
			BabyCareApplication.getInstance().json.send(mJsonparam,
					new AsyncJsonResponseHandler() {

						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							Message mMessage = handler.obtainMessage(1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}

						@Override
						public void onProcess(int progress) {

						}

						@Override
						public void onFailure(JsonResponse jsonResponse) {
							Message mMessage = handler.obtainMessage(1);
							mMessage.obj = jsonResponse;
							handler.sendMessage(mMessage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// An empty message has a null obj, so handler ends the refresh and shows the failure
			// toast instead of parsing.
			handler.sendEmptyMessage(1);
		}
	}

	// 消息列表查询结果
	private Handler handler = new Handler() {
		// Handles list query results on the handler's thread. It closes any progress dialog first,
		// ignores what 0 and treats a null response as a failure.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			if (msg.what == 0) {
				return;
			}
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			if (mJsonResponse == null) {
				mlistview.onRefreshComplete();
				showMessageToast("修改失败");
				return;
			}
			switch (msg.what) {
			case 1:
				// Code "0" means success. Each iparam entry is turned back into JSON and read as
				// GpsMessageCenter, then copied into a new Gps_Message.
				if (mJsonResponse.getCode().equals("0")) {
					GpsMessageCenter mGpsMessageCenter;
					List<Gps_Message> itemList = new ArrayList<Gps_Message>();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					for (int i = 0; i < mJsonResponse.getIparam().size(); i++) {
						mGpsMessageCenter = mGson.fromJson(
								mGson.toJson(mJsonResponse.getIparam().get(i)),
								GpsMessageCenter.class);
						Gps_Message gps_Message = new Gps_Message();
						gps_Message.setId(mGpsMessageCenter.getId());
						gps_Message.setImei(mGpsMessageCenter.getGpsuser());
						try {
							gps_Message
									.setTime(sdf.parse(mGpsMessageCenter
											.getSend_time()));
						} catch (ParseException e) {
							// A send_time that does not match the pattern leaves the row's time
							// unset rather than dropping the row.
							e.printStackTrace();
						}
						// A row counts as sent by this user when its sender equals the stored
						// UserName. A row sent by the device itself shows the device name, and any
						// other sender shows its raw id.
						if (mGpsMessageCenter.getGpsuser().equals(
								PreferencesUtils.getString(TVoiceActivity.this,
										"UserName")))
							gps_Message.setIsSend("1");
						else
							gps_Message.setIsSend("0");
						if (mGpsMessageCenter.getGpsuser().equals(
								mGps_Devices.getImei()))
							gps_Message.setFromUserName(mGps_Devices.getName());
						else
							gps_Message.setFromUserName(mGpsMessageCenter
									.getGpsuser()); // 设置名字
						gps_Message.setContent("");
						gps_Message.setType(mGpsMessageCenter.getMsgtype());
						// Only types 3 and 4 carry a file name, and they get a local path under
						// the files directory.
						if (mGpsMessageCenter.getMsgtype() == 3
								|| mGpsMessageCenter.getMsgtype() == 4) {
							gps_Message.setFileName(mGpsMessageCenter
									.getMessage());
							gps_Message.setLocalUrl(localFilePath(mGpsMessageCenter
									.getMessage()));
						}
						gps_Message
								.setVoice_length(mGpsMessageCenter.getSecond());
						itemList.add(gps_Message);
					}
					// 新加载的条目数
					addItem = mJsonResponse.getIparam().size()
							- mItemList.size();
					mItemList.clear();
					// The whole list is replaced by the server result, so rows added locally since
					// the last query are dropped until the server returns them.
					mItemList.addAll(0, itemList);
					mlistview.onRefreshComplete();
					mVoiceAdapter.notifyDataSetChanged();
					if (mPage == 2) {
						mPage = 1;
					} else {
						mlistview.getRefreshableView()
								.setSelection(addItem);
					}
				} else {
					mlistview.onRefreshComplete();// 关闭下拉
					showMessageToast(mJsonResponse.getMessage());
				}
				break;
			case 2:
				// On success the server's message field becomes the row id, and the row is moved
				// to the end of the list.
				if (mJsonResponse.getCode().equals("0")) {
					mUpGpsMessage.setId(mJsonResponse.getMessage());
					mUpGpsMessage.setState(Gps_Message.MSG_STATE_SUCCESS);
					mItemList.remove(mUpGpsMessage);
					mItemList.add(mUpGpsMessage);
					mVoiceAdapter.notifyDataSetChanged();
				} else {
					showMessageToast(mJsonResponse.getMessage());
				}
				break;
			default:
				break;
			}
		}

	};

	// 设置点击图片的监听器
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		// Only type 4 rows react. Their file is downloaded first if it is not on disk yet, and
		// played right away if it is.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mItemList.get(position).getType() == 4) {
				if (!isCreateFile(mItemList.get(position).getFileName())) {
					mPosition = position;
					mView = view;
					loadVoice(mItemList.get(position)); // 加载声音
				} else {
					playVoice(mItemList.get(position), view);
				}
			}
		}
	};

	// 播放声音
	private void playVoice(final Gps_Message gps_Message, View view) {
		// Starts the speaker animation on the row's faceImageView and plays the file. Rows whose
		// IMEI differs from the device use the play animation, and rows from the device use
		// play_left. Any earlier animated view in viewanim is first reset to its still image.
		if (!gps_Message.getImei().equals(mGps_Devices.getImei())
				&& gps_Message.getType() == 4) {
			// 如果动画图片不为空则先复位
			if (viewanim != null) {
				viewanim.setBackgroundResource(R.drawable.adj);
				viewanim = null;
			}
			// 找到view中
			viewanim = view.findViewById(R.id.faceImageView);
			viewanim.setBackgroundResource(R.drawable.play);// 设置动画
			AnimationDrawable draw = (AnimationDrawable) viewanim
					.getBackground();
			draw.start();
		} else if (gps_Message.getType() == 4) {
			if (viewanim != null) {
				viewanim.setBackgroundResource(R.drawable.adj);
				viewanim = null;
			}
			viewanim_left = view.findViewById(R.id.faceImageView);
			viewanim_left.setBackgroundResource(R.drawable.play_left);
			AnimationDrawable draw = (AnimationDrawable) viewanim_left
					.getBackground();
			draw.start();
		}

		// 语音播放
		if (gps_Message.getType() == 4) {
			// On completion the still image is restored on viewanim or viewanim_left, chosen by
			// the same IMEI test as above.
			MediaManager.playSound(
					localFilePath(gps_Message.getFileName()),
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// 恢复静态图片
							if (!gps_Message.getImei().equals(
									mGps_Devices.getImei()))
								viewanim.setBackgroundResource(R.drawable.adj);
							else
								viewanim_left
										.setBackgroundResource(R.drawable.adj_right);
						}
					});
		}
	}

	// 加载当前的声音
	private void loadVoice(final Gps_Message gps_Message) {
		// Downloads the row's file to its localUrl. Progress posts what 0, which mVoiceHandler
		// ignores, and the result posts what 1, which plays the saved row. An exception here is
		// only logged and posts nothing.
		try {
			BabyCareApplication.getInstance().json.downloadfile(
					gps_Message.getImei(), gps_Message.getImei(), 0L,
					gps_Message.getFileName(), gps_Message.getLocalUrl(),
					new AsyncJsonResponseHandler() {
						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							Message mMessage = mVoiceHandler.obtainMessage(1);
							mMessage.obj = jsonResponse;
							mVoiceHandler.sendMessage(mMessage);
						}

						@Override
						public void onProcess(int progress) {
							Message mMessage = mVoiceHandler.obtainMessage(0);
							mMessage.obj = progress;
							mVoiceHandler.sendMessage(mMessage);
						}

						@Override
						public void onFailure(JsonResponse jsonResponse) {
							Message mMessage = mVoiceHandler.obtainMessage(1);
							mMessage.obj = jsonResponse;
							mVoiceHandler.sendMessage(mMessage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 录音回调
	 */
	AudioRecordButton.AudioFinishRecorderListener mAudioFinishRecorderListener = new AudioRecordButton.AudioFinishRecorderListener() {
		// Builds a local row for the recording marked as sending, shows it at the bottom and
		// uploads the file. The length is rounded up, so 2.3 seconds becomes 3.
		@Override
		public void onFinished(float seconds, String filePath) {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			mUpGpsMessage = new Gps_Message();
			mUpGpsMessage.setFromUserName(PreferencesUtils.getString(
					TVoiceActivity.this, "UserName"));
			mUpGpsMessage.setImei(PreferencesUtils.getString(
					TVoiceActivity.this, "UserName"));
			mUpGpsMessage.setVoice_length((int) Math.ceil(seconds) + "");
			mUpGpsMessage.setType(4);
			// Keeps only the last path segment as the file name, so "/a/b/c.amr" gives "c.amr".
			mUpGpsMessage.setFileName(filePath.split("/")[filePath.split("/").length - 1]);
			mUpGpsMessage.setLocalUrl(filePath);
			mUpGpsMessage.setTime(new Date());
			mUpGpsMessage.setContent("");
			mUpGpsMessage.setIsSend("1");
			mUpGpsMessage.setState(Gps_Message.MSG_STATE_SENDING);
			mUpGpsMessage.setVoice_length((int) Math.ceil(seconds) + "");
			mItemList.add(mUpGpsMessage);// 在本地插入一条记录
			mVoiceAdapter.notifyDataSetChanged();
			mlistview.getRefreshableView().setSelection(mItemList
					.size());// 调到最低端
			uploadVoice(filePath, (int) Math.ceil(seconds));
		}
	};

	/**
	 * 上传音频文件
	 * 
	 * @param file 音频文件路径
	 * @param seconds 录音时长(秒)
	 */
	private void uploadVoice(final String file, int seconds) {
		// Uploads the recording from the stored user to this device. Success and failure both post
		// what 2 to mVoiceHandler.
		try {
			BabyCareApplication.getInstance().json.uploadfile(
					PreferencesUtils.getString(TVoiceActivity.this, "UserName"),
					mGps_Devices.getImei(), file, seconds,
					new AsyncJsonResponseHandler() {
						@Override
						public void onSuccess(JsonResponse jsonResponse) {
							Message mMessage = mVoiceHandler.obtainMessage(2);
							mMessage.obj = jsonResponse;
							mVoiceHandler.sendMessage(mMessage);
						}

						@Override
						public void onProcess(int progress) {
							Message mMessage = mVoiceHandler.obtainMessage(0);
							mMessage.obj = progress;
							mVoiceHandler.sendMessage(mMessage);
						}

						@Override
						public void onFailure(JsonResponse jsonResponse) {
							Message mMessage = mVoiceHandler.obtainMessage(2);
							mMessage.obj = jsonResponse;
							mVoiceHandler.sendMessage(mMessage);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown exception is turned into a response with code "-1" so that mVoiceHandler
			// still marks the row as failed.
			JsonResponse mJsonResponse = new JsonResponse();
			mJsonResponse.setCode("-1");
			mJsonResponse.setMessage("发送失败");
			mVoiceHandler.obtainMessage(2, mJsonResponse).sendToTarget();
		}

	}

	// 群聊
	private BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
		// Adds a pushed voice message to the list when it is addressed to this device or sent by
		// it, and scrolls to the bottom.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("chat_voice.com")) {
				Receiver_Voice receiver_Voice = (Receiver_Voice) intent.getExtras()
						.getSerializable("voice");
				if ((receiver_Voice.getTo().equals(mGps_Devices.getImei()))
						|| receiver_Voice.getImei().equals(
								mGps_Devices.getImei())) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Gps_Message gps_Message = new Gps_Message();
					// A name that splits into exactly two parts on "." is kept. Any other name
					// gets ".amr" added, so "abc" becomes "abc.amr" and "a.b.c" becomes
					// "a.b.c.amr".
					if (receiver_Voice.getFile_name().split("\\.").length == 2)
						gps_Message.setFileName(receiver_Voice.getFile_name());
					else
						gps_Message.setFileName(receiver_Voice.getFile_name()
								+ ".amr");
					gps_Message.setId(receiver_Voice.getId());
					gps_Message.setImei(receiver_Voice.getImei());
					try {
						gps_Message.setTime(sdf.parse(receiver_Voice
								.getSend_time()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					gps_Message.setIsSend("0");
					if (receiver_Voice.getImei().equals(
							mGps_Devices.getImei()))
						gps_Message.setFromUserName(mGps_Devices.getName());
					else
						gps_Message.setFromUserName(receiver_Voice.getImei()); // 设置名字
					gps_Message.setContent("");
					gps_Message.setType(4);
					gps_Message.setLocalUrl(localFilePath(gps_Message
							.getFileName()));
					// The second field must be an integer string; Integer.parseInt throws on
					// anything else.
					gps_Message.setVoice_length(Integer.parseInt(receiver_Voice
							.getSecond()) + "");
					mItemList.add(gps_Message);
					mVoiceAdapter.notifyDataSetChanged();
					mlistview.getRefreshableView()
							.setSelection(mItemList.size());// 调到最低端
				}
			}
		}
	};

	/**
	 * Handles downloads (what 1) and uploads (what 2) for the tapped row and for mUpGpsMessage;
	 * what 0 is progress and is ignored.
	 */
	private Handler mVoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			if (msg.what == 0) {
				return;
			}
			JsonResponse mJsonResponse = (JsonResponse) msg.obj;
			if (mJsonResponse == null) {
				showMessageToast("修改失败");
				return;
			}
			switch (msg.what) {
			case 1:
				if (mJsonResponse.getCode().equals("0")) {
					// Plays the row saved in mPosition and mView when the download started, not
					// whatever row is tapped now.
					playVoice(mItemList.get(mPosition), mView);
				} else {
					showMessageToast(mJsonResponse.getMessage());
				}
				break;
			case 2:
				if (mJsonResponse.getCode().equals("0")) {
					mUpGpsMessage.setId(mJsonResponse.getMessage());
					mUpGpsMessage.setState(Gps_Message.MSG_STATE_SUCCESS);
					mItemList.remove(mUpGpsMessage);
					mItemList.add(mUpGpsMessage);
					mVoiceAdapter.notifyDataSetChanged();
				} else {
					// A failed upload keeps the sending state and is flagged with
					// setSendSucces(false). Like a success, it is moved to the end of the list.
					showMessageToast(mJsonResponse.getMessage());
					mUpGpsMessage.setState(Gps_Message.MSG_STATE_SENDING);
					mUpGpsMessage.setSendSucces(false);
					mItemList.remove(mUpGpsMessage);
					mItemList.add(mUpGpsMessage);
					mVoiceAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void wellPrepared() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused while the screen is in the background and resumed in onResume.
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player and removes the receiver registered in initReceiver.
		MediaManager.release();
		unregisterReceiver(voiceReceiver);
	}

	/**
	 * Encodes bytes as lowercase hex with two digits each, padding values below 16, so {10, -1}
	 * gives "0aff". A null or empty array returns null rather than "".
	 */
	public static String bytesToString(byte[] b) {
		StringBuilder sb = new StringBuilder("");
		if (b == null || b.length <= 0) {
			return null;
		}
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	// 判断文件是否存在
	private boolean isCreateFile(String url) {
		// Makes sure a folder named after the device IMEI exists under the files directory. It
		// then checks for the file at localFilePath(url), which is built from the files directory
		// itself and not from that folder.
		File mFiles_imei = new File(getFilesDir().getAbsoluteFile() + "/"
				+ mGps_Devices.getImei());
		// 判断是否存在
		if (!mFiles_imei.exists()) { // 如果目录不存在 则创建目录
			try {
				mFiles_imei.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File file = new File(localFilePath(url));
		return file.exists();
	}

	// 文件在应用目录下的路径
	private String localFilePath(String name) {
		// Joins name onto the files directory. If the canonical path stays inside that directory,
		// name is used as given, so "123/x.amr" keeps its subfolder. Otherwise, or when resolving
		// fails, only the last segment is used, so "../x.amr" becomes "x.amr". A null name is
		// joined without this check.
		File base = getFilesDir().getAbsoluteFile();
		if (name == null) {
			return base + "/" + name;
		}
		File file = new File(base, name);
		try {
			if (file.getCanonicalPath().startsWith(
					base.getCanonicalPath() + File.separator)) {
				return base + "/" + name;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return base + "/" + file.getName();
	}
}
