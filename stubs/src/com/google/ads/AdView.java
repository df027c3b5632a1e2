/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. The banner view of the old AdMob SDK, as BaseActivity, BaseActionBarActivity and
 * ads.AdMobAd call it; it takes its slot and stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	private final String adUnitId;

	public AdView(Context context, String adUnitId) {
		super(context);
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Only logs; the AdMob SDK would request an ad over the network and show it in this view.
		Log.i("AdView", "AdMob stand-in: no ad for " + adUnitId + ", keywords " + request.getKeywords());
	}

	public void destroy() {
	}
}
