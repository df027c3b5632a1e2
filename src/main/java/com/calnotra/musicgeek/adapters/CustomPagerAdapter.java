/*
 * Base class for pager adapters that refresh by rebuilding all of their pages.
 */
package com.calnotra.musicgeek.adapters;

import android.support.v4.view.PagerAdapter;

/**
 * A pager adapter whose pages are all made again when its data changes, so a reloaded list shows
 * its new items.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells ViewPager that every page is gone, so notifyDataSetChanged destroys
		// and re-creates them all.
		return POSITION_NONE;
	}
}
