/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. TapForTap's banner view: it takes its slot and reports that no ad came.
 */
package com.tapfortap;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public interface AdViewListener {
		void onReceiveAd();

		void onFailToReceiveAd(String reason);

		void onTapAd();
	}

	public AdView(Context context) {
		super(context);
	}

	public void setListener(AdViewListener listener) {
		// Reports failure at once, inside setListener, with no ad request made.
		listener.onFailToReceiveAd("TapForTap stand-in: no ad service");
	}
}
