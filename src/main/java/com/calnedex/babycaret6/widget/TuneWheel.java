/*
 * A horizontal ruler that scrolls under a fixed red center line to pick a value. Drag distance
 * builds up in mMove, and changeMoveAndValue turns it into a change of mValue clamped to
 * 0..mMaxValue. On release, countMoveEnd folds in the rest, and a fast release starts a Scroller
 * fling that computeScroll feeds back through the same path. onDraw rebuilds every tick and label
 * from mValue and mMove, using the size cached in onLayout. In half mode mValue and mMaxValue hold
 * doubled numbers, and listeners are only notified in whole-unit mode.
 */
package com.calnedex.babycaret6.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calnedex.babycaret6.R;

import java.math.BigDecimal;

/*
 * 自定义刻度尺控件
 */
@SuppressLint("ClickableViewAccessibility")
public class TuneWheel extends View {
	/**
	 * 控件宽度
	 */
	private int mWidth;

	/**
	 * 控件高度
	 */
	private int mHeight;

	/**
	 * 最后x的坐标
	 */
	private float mLastX;

	/**
	 * x轴方向的移动距离
	 */
	private float mMove;

	/**
	 * 刻度尺最大刻度
	 */
	private float mMaxValue = 250;

	/**
	 * 手指滑动辅助类
	 */
	private Scroller mScroller;

	/**
	 * 速率追踪
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * 滑动的最小速度
	 */
	private int mMinVelocity;

	/**
	 * 手机分辨率像素大小
	 */
	private float mDensity;

	/**
	 * 记录刻度尺当前刻度的数值
	 */
	private float mValue = 50;

	/**
	 * 类型
	 */
	private int mModType = 5;

	/**
	 * 长短横线的间距大小
	 */
	private int mLineDivider = 10;

	/**
	 * 短刻度横线绘制高度
	 */
	private static final int ITEM_MIN_HEIGHT = 20;
	/**
	 * 长刻度横线绘制高度
	 */
	private static final int ITEM_MAX_HEIGHT = 50;

	/**
	 * 刻度字体大小，单位 dp
	 */
	private static final int TEXT_SIZE = 18;

	/**
	 * 短刻度分度间隔，单位 dp
	 */
	private static final int ITEM_ONE_DIVIDER = 10;

	/**
	 * 半刻度模式的分度间隔，单位dp
	 */
	private static final int ITEM_HALF_DIVIDER = 40;

	/**
	 * Each mode value is also the long-tick modulus: MOD_TYPE_HALF marks every 2 stored units,
	 * which is each whole displayed number, and MOD_TYPE_ONE marks every 5 units.
	 */
	public static final int MOD_TYPE_HALF = 2;
	public static final int MOD_TYPE_ONE = 5;

	/**
	 * 值改变监听器对象
	 */
	private OnValueChangeListener mListener;

	/**
	 * Density converts the dp constants to pixels, both for drawing and for turning moves into
	 * values. Setting the background here also sets the padding that the tick drawing checks.
	 */
	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(getContext());
		// 获取手机的分辨率 density
		mDensity = getContext().getResources().getDisplayMetrics().density;
		// 获取触发惯性滑动的最小速度
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();

		setBackgroundDrawable(createBackground());
	}

	/**
	 * 设置背景
	 */
	private GradientDrawable createBackground() {
		float roundRadius = 6 * mDensity;
		int strokeWidth = 4;
		int strokeColor = Color.GRAY;
		// Padding of 4dp on the left, top and right (none at the bottom) keeps ticks inside the
		// rounded stroke, because drawScaleLine tests each tick against the left and right
		// padding.
		setPadding((int) (strokeWidth * mDensity),
				(int) (strokeWidth * mDensity),
				(int) (strokeWidth * mDensity), 0);

		GradientDrawable bgDrawable = new GradientDrawable(
				Orientation.LEFT_RIGHT, new int[] { 0x0FFFFFFF, 0x0FFFFFFF,
						0x0FFFFFFF });
		bgDrawable.setCornerRadius(roundRadius);
		// The stroke is strokeWidth / 2 = 2 raw pixels, not scaled by density, unlike the padding
		// and the corner radius.
		bgDrawable.setStroke(strokeWidth / 2, strokeColor);
		return bgDrawable;
	}

	/**
	 * Applies a mode, start value and maximum, then clears drag state and notifies. Half mode
	 * stores doubled numbers: value 3 and max 10 become mValue 6 and mMaxValue 20, with ticks 40dp
	 * apart. An unknown modType keeps the current settings but still resets and notifies.
	 */
	public void initViewParam(int value, int maxValue, int modType) {
		switch (modType) {
		case MOD_TYPE_HALF:
			mModType = MOD_TYPE_HALF;
			mLineDivider = ITEM_HALF_DIVIDER;
			mValue = (value * 2);
			mMaxValue = (maxValue * 2);
			break;
		case MOD_TYPE_ONE:
			mModType = MOD_TYPE_ONE;
			mLineDivider = ITEM_ONE_DIVIDER;
			mValue = value;
			mMaxValue = maxValue;
			break;
		default:
			break;
		}
		invalidate();

		// Clearing any leftover drag offset puts the new value exactly under the indicator.
		mLastX = 0;
		mMove = 0;
		notifyValueChange();

	}

	/**
	 * 监听值改变事件
	 * 
	 */
	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	/**
	 * 设置值改变监听器
	 * 
	 */
	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public float getValue() {
		return mValue;
	}

	/**
	 * Stores the raw number with no clamping, redraw or notification; in half mode it must already
	 * be doubled, as getValue returns it.
	 */
	public void setValue(float mValue) {
		this.mValue = mValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cached for the drawing methods. While both are 0 before the first layout, every tick
		// fails its padding test and nothing is drawn.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Ticks are drawn first, then the center line, so the indicator is painted over them.
		super.onDraw(canvas);
		// 绘制刻度线
		drawScaleLine(canvas);
		// 绘制中央线条
		drawMiddleLine(canvas);
	}

	/**
	 * 设置刻度尺大背景
	 */
	@SuppressWarnings("deprecation")
	private void drawWheel(Canvas canvas) {
		Drawable dWheel = getResources().getDrawable(R.drawable.bg_wheel);
		dWheel.setBounds(0, 0, getWidth(), getHeight());
		dWheel.draw(canvas);
	}

	/**
	 * 绘制刻度尺横线
	 * 
	 * @param canvas
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		// initPaint
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.GRAY);

		TextPaint textPaint = new TextPaint(mPaint);
		textPaint.setTextSize(TEXT_SIZE * mDensity);// 密度*18
		// Draws with the value rounded to one decimal; the field keeps the exact value, so slow
		// drags add up.
		float mValue = reSetFloat(this.mValue);
		// 根据横线的个数进行写
		int startX = 0;
		int lineNum = 0;

		float leftStart;
		float lineX;
		String lineText;
		// Ticks spread out from the horizontal center, which stands for the current value. Each
		// pass draws the lineNum-th tick to the right and to the left.
		int perLineWidth = mWidth / 2;
		float textWidth = Layout.getDesiredWidth("0", textPaint);
		// startX grows by two dividers per pass, so about 2 * mWidth / (divider * density) ticks
		// per side are tried. That is more than fit; ones past the padding are skipped.
		while (startX <= mWidth * 4) {
			// 向右绘制
			lineX = perLineWidth - mMove + mLineDivider * lineNum * mDensity;

			if (lineX + getPaddingRight() < mWidth) {
				// 长数据
				if ((((int) mValue + lineNum) % mModType) == mModType - 1
						&& (mValue + lineNum <= mMaxValue)) {
					// A long, labelled tick is drawn when the next integer, (int)mValue + lineNum
					// + 1, is a multiple of mModType. Ticks sit on integers, so each is shifted
					// right by 1 minus mValue's fraction. With mValue 50.3, mModType 5 and lineNum
					// 4, 54 % 5 == 4, so the tick labelled 55 is drawn 0.7 divider right of lineX.
					canvas.drawLine(lineX
							+ ((1 - ((mValue + lineNum) % 1))
									% (float) mModType) * mLineDivider
							* mDensity, getPaddingTop(), lineX
							+ ((1 - ((mValue + lineNum) % 1)) * mLineDivider)
							* mDensity, ITEM_MAX_HEIGHT * mDensity
							- 25, mPaint);

					switch (mModType) {
					case MOD_TYPE_HALF:
						// 半数据
						lineText = String.valueOf(((int) mValue + lineNum + 1) / 2f);
						// The stored integer is halved for the label, so a doubled value of 22
						// shows as 11.0. countLeftStart gets the doubled 22 and shifts by a full
						// digit.
						leftStart = countLeftStart((int) mValue + lineNum + 1, lineX
								+ ((1 - ((mValue + lineNum) % 1)) * mLineDivider) * mDensity,
								textWidth);
						canvas.drawText(lineText, leftStart,
								(getHeight() - textWidth), textPaint);

						break;
					case MOD_TYPE_ONE:

						// Centers the label by subtracting half its character count times the
						// width of "0" from the shifted tick position.
						lineText = String.valueOf((int) mValue + lineNum + 1);
						leftStart = lineX - lineText.length() * textWidth / 2
								+ ((1 - ((mValue + lineNum) % 1)) * mLineDivider)
								* mDensity;

						canvas.drawText(lineText, leftStart,
								(getHeight() - textWidth), textPaint);

						break;
					default:
						break;
					}
				} else if (mValue + lineNum < mMaxValue) {
					// Short tick for every other integer below mMaxValue, with the same fractional
					// shift.
					canvas.drawLine(lineX
							+ ((1 - ((mValue + lineNum) % 1)) * mLineDivider)
							* mDensity, getPaddingTop(), lineX
							+ ((1 - ((mValue + lineNum) % 1)) * mLineDivider)
							* mDensity, ITEM_MIN_HEIGHT * mDensity, mPaint);
				}
			}

			// 向左绘制
			lineX = perLineWidth - mMove - mLineDivider * lineNum * mDensity;
			// (int)mValue - lineNum is the integer at or below the value, and a multiple of
			// mModType there gives a long tick. Nothing is drawn below 0.
			if (lineX > getPaddingLeft()) {
				// 长数据
				if ((((int) mValue - lineNum) % mModType) == 0
						&& ((int) mValue - lineNum >= 0)) {
					// Here (mValue - lineNum) % mModType equals mValue's fraction, so the tick
					// moves left by it. With mValue 50.3 and lineNum 0, tick 50 lands 0.3 divider
					// left of center, exactly one divider from tick 51 on the right.
					canvas.drawLine(lineX
							- ((mValue - lineNum) % (float) mModType)
							* mLineDivider * mDensity, getPaddingTop(), lineX
							- ((mValue - lineNum) % (float) mModType)
							* mLineDivider * mDensity, ITEM_MAX_HEIGHT
							* mDensity - 25, mPaint);

					switch (mModType) {
					case MOD_TYPE_HALF:
						// 半数据
						lineText = String.valueOf((mValue - lineNum) / 2f);
						leftStart = countLeftStart(mValue - lineNum, lineX,
								textWidth);

						canvas.drawText(lineText, leftStart,
								(getHeight() - textWidth), textPaint);
						break;
					case MOD_TYPE_ONE:
						lineText = String.valueOf((int) mValue - lineNum);
						leftStart = lineX - lineText.length() * textWidth / 2
								- ((mValue - lineNum) % (float) mModType)
								* mLineDivider * mDensity;
						canvas.drawText(lineText, leftStart,
								(getHeight() - textWidth), textPaint);
						break;
					default:
						break;
					}
				} else if (((int) mValue - lineNum) >= 0) {
					// Short tick for the other integers down to 0, shifted left by mValue's
					// fraction.
					canvas.drawLine(lineX - (((mValue - lineNum) % 1))
							* mLineDivider * mDensity, getPaddingTop(), lineX
							- (((mValue - lineNum) % 1)) * mLineDivider
							* mDensity, ITEM_MIN_HEIGHT * mDensity, mPaint);
				}
			}

			startX += (mLineDivider * 2 * mDensity);
			lineNum++;
		}
		canvas.restore();// 恢复画布

	}

	/**
	 * 计算数值文字绘制的起始x坐标
	 * 
	 * @param value
	 *            刻度数值
	 * @param lineX
	 *            坐标X 的位置
	 * @param textWidth
	 *            单个数字的宽度
	 */
	private float countLeftStart(float value, float lineX, float textWidth) {
		float leftStart;
		// Shifts left by half a digit width below 20 and by a full digit width otherwise. Only
		// half mode calls this, passing the doubled value, so the switch happens at a displayed
		// 10.
		if ((value) < 20) {
			leftStart = lineX - (1 * textWidth) / 2;
		} else {
			leftStart = lineX - (2 * textWidth) / 2;
		}
		return leftStart;
	}

	/**
	 * 绘制中间指示线
	 * 
	 * @param canvas
	 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		Paint mPaint = new Paint();
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.RED);
		// A 3px red indicator at the horizontal center, from the top down to three fifths of the
		// height.
		canvas.drawLine(mWidth / 2, 0, mWidth / 2, (mHeight * 3) / 5, mPaint);
		canvas.restore();// 恢复画布
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		// The tracker is created on demand for each gesture and released on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();// 追踪手指移动的速率
		}
		// 追踪屏幕
		mVelocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling so the fling does not keep changing the value
			// under the finger.
			mScroller.forceFinished(true);
			mLastX = x;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left makes mMove positive and raises the value; moving it right
			// lowers the value.
			mMove += mLastX - x;
			// 改变mValue
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// countMoveEnd settles the drag and zeroes mLastX before any fling starts, so
			// computeScroll measures positions from the fling's start at x 0.
			countMoveEnd();
			countVelocityTracker(event);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return false;
		}
		mLastX = x;
		return true;
	}

	/**
	 * 手指抬起时速度超过最小值则开始惯性滑动
	 * 
	 * @param event
	 */
	private void countVelocityTracker(MotionEvent event) {
		// Velocity is in pixels per second and is compared with the platform's minimum fling
		// speed. The fling has unbounded x limits, so only friction or a clamp in
		// changeMoveAndValue ends it.
		mVelocityTracker.computeCurrentVelocity(1000);
		float xVelocity = mVelocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > mMinVelocity) {
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	/*
	 * 将移动距离换算成刻度值，并限制在 0 到最大值之间
	 */
	private void changeMoveAndValue() {
		// The whole move, fractional part included, becomes value units. At density 2 with a 10dp
		// divider, mMove 30 adds 1.5 to mValue and leaves mMove near 0.
		float tValue = mMove / (mLineDivider * mDensity);
		if (Math.abs(tValue) > 0) {
			mValue += tValue;
			mMove -= tValue * mLineDivider * mDensity;
			// At either bound the value is pinned, the leftover move is dropped and any fling is
			// stopped. Reaching exactly 0 also takes this branch.
			if ((mValue <= 0) || (mValue > mMaxValue)) {
				mValue = mValue <= 0 ? 0 : mMaxValue;
				mMove = 0;
				mScroller.forceFinished(true);
			}
			notifyValueChange();
		}
		postInvalidate();
	}

	private void countMoveEnd() {
		// Folds any remaining move into the value, clamps it to 0..mMaxValue and clears drag
		// state. It runs on release and when a fling reaches its final x.
		float roundMove = mMove / (mLineDivider * mDensity);
		mValue = mValue + roundMove;
		mValue = mValue <= 0 ? 0 : mValue;
		mValue = mValue > mMaxValue ? mMaxValue : mValue;
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate();
	}

	/**
	 * 通知值改变事件
	 * 
	 */
	private void notifyValueChange() {
		// Listeners hear only whole-unit mode, with the value rounded to one decimal.
		if (mListener != null && mModType == MOD_TYPE_ONE) {
			mListener.onValueChange(reSetFloat(mValue));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the fling runs, each frame adds the scroller's x change since the last frame to
		// mMove with the same sign as a drag. A rightward fling therefore lowers the value.
		if (mScroller.computeScrollOffset()) {
			// The last frame settles the value through the same path as a finger release.
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
			} else {
				int x = mScroller.getCurrX();
				mMove += (mLastX - x);
				changeMoveAndValue();
				mLastX = x;
			}
		}
	}

	/**
	 * 四舍五入到十分位
	 * 
	 * @param f
	 */
	private float reSetFloat(float f) {
		// new BigDecimal(float) takes the float's exact binary value, and half-up rounding applies
		// to that. For example, 50.25f is exactly representable and becomes 50.3.
		BigDecimal b = new BigDecimal(f);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
