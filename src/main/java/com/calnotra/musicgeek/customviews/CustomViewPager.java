/*
 * Runs every touch through a GestureDetector before normal ViewPager handling, so one listener can
 * hear single taps while swiping still works. A null listener makes taps no-ops.
 */
package com.calnotra.musicgeek.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that also reports a single tap on its current page.
 */
public class CustomViewPager extends ViewPager {

	public interface OnFrameClickListener {
		void onSingleClickReceived();
	}

	private OnFrameClickListener onFrameClickListener;
	private final GestureDetector tapDetector;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One detector per view; its callback reads the listener field at tap time, so a listener
		// set later still takes effect.
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onFrameClickListener != null) {
					onFrameClickListener.onSingleClickReceived();
				}
				// The detector's return value is ignored; dispatchTouchEvent below decides whether
				// the event is handled.
				return true;
			}
		});
	}

	public void setOnFrameClickListener(OnFrameClickListener listener) {
		onFrameClickListener = listener;
	}

	/**
	 * The number of pages, wrap-around pages included.
	 */
	public int getCount() {
		// Gives 0 when no adapter is set.
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before the pager and its pages handle it, so taps are
		// noticed even where a child consumes them; a swipe is not a single tap and does not fire.
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
