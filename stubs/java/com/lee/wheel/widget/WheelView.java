/*
 * Stand-in for the WheelView of the com.lee.wheel.widget wheel-picker library, which no registry
 * serves: the hour, minute and second wheels of the timer screens. TosGallery does the picking.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

public class WheelView extends TosGallery {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
