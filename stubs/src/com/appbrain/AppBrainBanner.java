/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. AppBrain's banner view: it takes its slot and stays empty.
 */
package com.appbrain;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBrainBanner extends LinearLayout {
	public AppBrainBanner(Context context) {
		super(context);
	}

	public void requestAd() {
	}
}
