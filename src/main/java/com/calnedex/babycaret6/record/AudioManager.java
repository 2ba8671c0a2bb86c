package com.calnedex.babycaret6.record;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音：用 MediaRecorder 把麦克风录成 dir 目录下的 amr 文件
 */
public class AudioManager {

	public interface AudioStageListener {
		/** 录音已开始 */
		void wellPrepared();
	}

	private static AudioManager mInstance;
	private MediaRecorder mRecorder;
	private final String mDir;
	private String mCurrentFilePath;
	private boolean isPrepared;
	private AudioStageListener mListener;

	private AudioManager(String dir) {
		mDir = dir;
	}

	public static synchronized AudioManager getInstance(String dir) {
		if (mInstance == null || !mInstance.mDir.equals(dir)) {
			mInstance = new AudioManager(dir);
		}
		return mInstance;
	}

	public void setOnAudioStageListener(AudioStageListener listener) {
		mListener = listener;
	}

	/** 开始录音；失败时返回 false，不留下文件 */
	public boolean prepareAudio() {
		File dir = new File(mDir);
		dir.mkdirs();
		File file = new File(dir, UUID.randomUUID().toString() + ".amr");
		mCurrentFilePath = file.getAbsolutePath();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mCurrentFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
			return false;
		}
		isPrepared = true;
		if (mListener != null) {
			mListener.wellPrepared();
		}
		return true;
	}

	/** 当前音量，1 到 maxLevel */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared) {
			try {
				return maxLevel * mRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
				// 录音机已停止
			}
		}
		return 1;
	}

	/** 结束录音，文件保留 */
	public void release() {
		isPrepared = false;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时 stop 会抛出
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 结束录音并删除文件 */
	public void cancel() {
		release();
		if (mCurrentFilePath != null) {
			new File(mCurrentFilePath).delete();
			mCurrentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return mCurrentFilePath;
	}
}
