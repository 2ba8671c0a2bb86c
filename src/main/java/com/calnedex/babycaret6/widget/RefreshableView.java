package com.calnedex.babycaret6.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnedex.babycaret6.R;

/**
 * 下拉刷新容器：第二个子 View(列表)在顶端时下拉露出头部，拉过头部高度松手即回调 onRefresh，
 * 调用者处理完后调 finishRefreshing 收起头部
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL = 0, STATUS_RELEASE = 1, STATUS_REFRESHING = 2, STATUS_DONE = 3;
	private static final String UPDATED_AT = "updated_at";

	private final View mHeader;
	private final ProgressBar mProgressBar;
	private final View mArrow;
	private final TextView mDescription;
	private final TextView mUpdatedAt;
	/** 头部完全收起时的 topMargin */
	private final int mHideTop;
	private final int mTouchSlop;
	private final SharedPreferences mPreferences;
	private PullToRefreshListener mListener;
	private int mId = -1;
	private int mStatus = STATUS_DONE;
	private float mDownY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.progress_bar);
		mArrow = mHeader.findViewById(R.id.arrow);
		mDescription = (TextView) mHeader.findViewById(R.id.description);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.updated_at);
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		mHideTop = -lp.height;
		lp.topMargin = mHideTop;
		addView(mHeader, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** id 区分各界面的上次更新时间 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	public void finishRefreshing() {
		mStatus = STATUS_DONE;
		mPreferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderTop(mHideTop);
	}

	private boolean contentAtTop() {
		View content = getChildAt(1);
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return mStatus != STATUS_REFRESHING && ev.getY() - mDownY > mTouchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mStatus != STATUS_REFRESHING) {
				// 手指移动距离的一半作为头部下移距离
				int top = Math.max(mHideTop, mHideTop + (int) (ev.getY() - mDownY) / 2);
				mStatus = top > 0 ? STATUS_RELEASE : STATUS_PULL;
				setHeaderTop(top);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mStatus == STATUS_RELEASE) {
				mStatus = STATUS_REFRESHING;
				setHeaderTop(0);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mStatus == STATUS_PULL) {
				mStatus = STATUS_DONE;
				setHeaderTop(mHideTop);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
		mArrow.setVisibility(mStatus == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(mStatus == STATUS_RELEASE ? 180 : 0);
		mProgressBar.setVisibility(mStatus == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		mDescription.setText(mStatus == STATUS_RELEASE ? R.string.release_to_refresh
				: mStatus == STATUS_REFRESHING ? R.string.refreshing : R.string.pull_to_refresh);
		mUpdatedAt.setText(updatedAtText());
	}

	private String updatedAtText() {
		long last = mPreferences.getLong(UPDATED_AT + mId, -1);
		long minutes = (System.currentTimeMillis() - last) / 60000;
		if (last == -1) {
			return getContext().getString(R.string.not_updated_yet);
		} else if (minutes < 0) {
			return getContext().getString(R.string.time_error);
		} else if (minutes < 1) {
			return getContext().getString(R.string.updated_just_now);
		}
		String value = minutes < 60 ? minutes + "分钟" : minutes < 60 * 24 ? minutes / 60 + "小时" : minutes / 60 / 24 + "天";
		return getContext().getString(R.string.updated_at, value);
	}
}
