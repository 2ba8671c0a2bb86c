package com.calnedex.babycaret6.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择一项文字，中间一项为选中项，松手时回调 onSelect
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	/** 拖动中选中项偏离中心的距离(px) */
	private float mOffset;
	private float mLastY;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
	}

	public void setData(List<String> data) {
		mData = data;
		mSelected = 0;
		invalidate();
	}

	/** 选中与 text 相同的一项，没有则不变 */
	public void setSelected(String text) {
		int index = mData.indexOf(text);
		if (index >= 0) {
			mSelected = index;
			mOffset = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** 相邻两项的间距 */
	private float spacing() {
		return getHeight() / 5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minHeight = (int) (160 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(minHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float spacing = spacing(), center = getHeight() / 2f;
		for (int i = -3; i <= 3; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = center + i * spacing + mOffset;
			// 离中心越远字越小越淡
			float scale = Math.max(0f, 1f - Math.abs(y - center) / (center + spacing));
			mPaint.setTextSize(spacing * (0.4f + 0.4f * scale));
			mPaint.setAlpha((int) (60 + 195 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mData.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			float spacing = spacing();
			// 向下拖过半格选上一项，向上拖过半格选下一项，两端不再移动
			while (mOffset > spacing / 2 && mSelected > 0) {
				mSelected--;
				mOffset -= spacing;
			}
			while (mOffset < -spacing / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mOffset += spacing;
			}
			mOffset = Math.max(-spacing / 2, Math.min(spacing / 2, mOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			if (mSelectListener != null && !mData.isEmpty()) {
				mSelectListener.onSelect(mData.get(mSelected));
			}
			break;
		}
		return true;
	}
}
