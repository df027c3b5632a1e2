/*
 * Builds an AdMob banner view, sized for a vertical LinearLayout, for the caller to add to a
 * screen.
 */
package com.calnotra.musicgeek.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * The AdMob banner for the bottom of a screen.
 */
public class AdMobAd {
	private static final String AD_UNIT_ID = "YOUR_ADMOB_UNIT_ID";

	public static AdView getAdLayout(Activity activity) {
		AdView adView = new AdView(activity, AD_UNIT_ID);
		// Full width with the height wrapping the banner, so it fits as a bottom strip.
		adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return adView;
	}
}
