/*
 * Image view that shows one house ad and opens that ad's link in another app when tapped.
 */
package com.calnotra.musicgeek.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calnotra.musicgeek.cache.SuperSuperImageLoader;

/**
 * The house-ad slot: it shows an ad's image, and a tap opens the ad's link.
 */
public class AdBanner extends ImageView {

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAdItem(final Activity activity, final AdNetworkManager.AdItem ad) {
		// The image is loaded into this view itself.
		SuperSuperImageLoader.getInstance(activity).loadImage(ad.imageUrl, this, 0, 320, 50);
		// Each call replaces the click listener, so a tap always opens the link of the last ad
		// loaded.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link goes to whatever app handles ACTION_VIEW for that URI.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl)));
			}
		});
	}
}
