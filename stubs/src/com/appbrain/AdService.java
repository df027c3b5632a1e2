/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. AppBrain's ad service: an interstitial asked for is logged and not shown.
 */
package com.appbrain;

import android.app.Activity;
import android.util.Log;

public class AdService {
	public boolean showInterstitial(Activity activity) {
		Log.i("AppBrain", "AppBrain stand-in: interstitial asked for by "
				+ activity.getClass().getSimpleName() + ", none shown");
		return false;
	}
}
