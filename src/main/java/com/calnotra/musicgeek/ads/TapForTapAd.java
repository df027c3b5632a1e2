/*
 * Starts TapForTap ad preloading for an activity with one static call.
 */
package com.calnotra.musicgeek.ads;

import android.app.Activity;

import com.tapfortap.AppWall;
import com.tapfortap.Interstitial;

/**
 * Prepares TapForTap's app wall and interstitial, which BaseActivity shows once they are ready.
 */
public class TapForTapAd {
	public static void init(Activity activity) {
		// Both are prepared up front so they can be ready before being shown.
		AppWall.prepare(activity);
		Interstitial.prepare(activity);
	}
}
