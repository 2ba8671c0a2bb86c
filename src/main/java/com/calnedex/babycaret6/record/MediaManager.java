package com.calnedex.babycaret6.record;

import android.media.MediaPlayer;

/**
 * 语音播放：同一时间只播放一个文件
 */
public class MediaManager {

	private static MediaPlayer mPlayer;
	private static boolean isPause;

	/** 播放 filePath，播完回调 onCompletionListener；正在播放的先停下 */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}
		try {
			mPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(onCompletionListener);
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}

	/** 继续播放 pause 停下的声音 */
	public static void resume() {
		if (mPlayer != null && isPause) {
			mPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			isPause = false;
		}
	}
}
