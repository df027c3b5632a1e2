/*
 * Process-wide holder of house ads, reached through a lazily made single instance; callers must
 * handle a null ad.
 */
package com.calnotra.musicgeek.adnetwork;

import android.content.Context;

/**
 * The house ads that the artist page shows. They come from the house ad server, which is not
 * rebuilt, so none is held.
 */
public class AdNetworkManager {
	private static AdNetworkManager instance;

	public static class AdItem {
		public final String imageUrl;
		public final String linkUrl;

		public AdItem(String imageUrl, String linkUrl) {
			this.imageUrl = imageUrl;
			this.linkUrl = linkUrl;
		}
	}

	/**
	 * Synchronized, so two first calls at once still share one instance.
	 */
	public static synchronized AdNetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdNetworkManager();
		}
		return instance;
	}

	/**
	 * One of the held ads; null, since none is held.
	 */
	public AdItem getRandomAd() {
		// Every caller gets null here and must not dereference the result.
		return null;
	}
}
