package com.calnedex.babycaret6.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnedex.babycaret6.R;

/**
 * 圆角或圆形的 ImageView，属性同 RoundedMap(corner_radius、border_width、border_color、
 * mutate_background、oval)；mutate_background 为真时背景也裁成同样形状
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	private boolean isOval;
	private boolean mutateBackground;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = Math.max(0, a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0));
		borderWidth = Math.max(0, a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0));
		ColorStateList color = a.getColorStateList(R.styleable.RoundedImageView_border_color);
		if (color != null) {
			borderColor = color;
		}
		mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	private void clip(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		if (isOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.clipPath(mPath);
	}

	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		if (mutateBackground) {
			clip(canvas);
		}
		super.draw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			float half = borderWidth / 2;
			mRect.set(half, half, getWidth() - half, getHeight() - half);
			mBorderPaint.setStrokeWidth(borderWidth);
			mBorderPaint.setColor(borderColor.getColorForState(getDrawableState(), Color.BLACK));
			if (isOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, mBorderPaint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		clip(canvas);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
