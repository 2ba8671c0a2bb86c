/*
 * A MapView subclass that, when built from XML, reads five settings from the RoundedImageView
 * styleable into its fields: corner radius, border width, border color, oval and background
 * mutation. A negative or absent dimension falls back to zero, and an absent color falls back to
 * black.
 */
package com.calnedex.babycaret6.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;
import com.calnedex.babycaret6.R;

/**
 * 读取圆角相关属性的地图控件
 */
public class RoundedMap extends MapView {
	  public static final float DEFAULT_RADIUS = 0f;
	  private float cornerRadius = DEFAULT_RADIUS;

	  public static final float DEFAULT_BORDER_WIDTH = 0f;
	  private float borderWidth = DEFAULT_BORDER_WIDTH;

	  private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	  private boolean isOval = false;
	  private boolean mutateBackground = false;

	/**
	 * Built from code with no attributes, so every setting keeps its field initializer value.
	 */
	public RoundedMap(Context context) {
		super(context);
	}
	  public RoundedMap(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);

	        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

	        // -1 marks an absent attribute, and the negative checks below turn it into the zero
	        // default.
	        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
	        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

	        // don't allow negative values for radius and border
	        if (cornerRadius < 0) {
	            cornerRadius = DEFAULT_RADIUS;
	        }
	        if (borderWidth < 0) {
	            borderWidth = DEFAULT_BORDER_WIDTH;
	        }

	        // This is null when the attribute is not set, which the check below replaces with
	        // black.
	        borderColor = a.getColorStateList(R.styleable.RoundedImageView_border_color);
	        if (borderColor == null) {
	            borderColor = ColorStateList.valueOf(Color.BLACK);
	        }

	        mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
	        isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
	        // Recycle only after the last read, because the TypedArray must not be used
	        // afterwards.
	        a.recycle();
	    }

	    public RoundedMap(Context context, AttributeSet attrs) {
	        // Passes 0 so no default style attribute is applied.
	        this(context, attrs, 0);
	    }
}
