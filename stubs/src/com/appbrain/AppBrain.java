/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. AppBrain's entry point: the app initialises it and asks it for an interstitial.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final AdService ADS = new AdService();

	public static void initApp(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}
}
