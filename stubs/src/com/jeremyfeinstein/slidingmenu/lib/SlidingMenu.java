/*
 * Stand-in for SlidingMenu, which no registry here serves: a working replacement written from
 * this app's calls. The menu sits behind the content; toggle() slides the content aside to show
 * it and back again, and a horizontal swipe does the same where the touch mode allows it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** A swipe opens the menu only from the left margin of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private float downX, downY;
	private boolean swipeAllowed;
	private final int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The width of content that stays in view while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		applyState();
	}

	/**
	 * How much the menu is dimmed while it slides. This menu opens and closes at once, with no
	 * sliding for a fade to follow, so the value is not used.
	 */
	public void setFadeDegree(float fadeDegree) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * Opens or closes at once with no slide, unlike the library, which scrolls the content aside
	 * smoothly.
	 */
	public void toggle() {
		menuShowing = !menuShowing;
		applyState();
	}

	private void applyState() {
		behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipeAllowed = menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN
					|| downX <= behindOffset;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			return swipeAllowed && Math.abs(dx) > 3 * touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The content does not follow the finger as in the library; only on release does a
		// rightward move open the menu and a leftward one close it.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			boolean open = ev.getX() > downX;
			if (open != menuShowing) {
				toggle();
			}
		}
		return true;
	}
}
