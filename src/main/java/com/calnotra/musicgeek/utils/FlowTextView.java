/*
 * Makes a TextView whose colour and pixel size can be set through two small setters.
 */
package com.calnotra.musicgeek.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text of the album and artist headers, which flows over as many lines as it needs.
 */
public class FlowTextView extends TextView {

	public FlowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text colour, like setTextColor.
	 */
	public void setColor(int color) {
		setTextColor(color);
	}

	/**
	 * The size is in pixels, not in scaled points as TextView.setTextSize(float) takes it.
	 */
	public void setTextSize(int pixels) {
		// Overloads are picked by argument type: setTextSize(24) gives 24 px, while
		// setTextSize(24f) gives 24 sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
	}
}
