package com.calnotra.musicgeek.adnetwork;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The house ads that the artist page shows. They come from the house ad server, which is not
 * rebuilt, so none is held unless one is added.
 */
public class AdNetworkManager {
	private static AdNetworkManager instance;
	private final List<AdItem> ads = new ArrayList<AdItem>();
	private final Random random = new Random();

	public static class AdItem {
		public final String imageUrl;
		public final String linkUrl;

		public AdItem(String imageUrl, String linkUrl) {
			this.imageUrl = imageUrl;
			this.linkUrl = linkUrl;
		}
	}

	public static synchronized AdNetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdNetworkManager();
		}
		return instance;
	}

	public void addAd(AdItem ad) {
		ads.add(ad);
	}

	/**
	 * One of the held ads, or null when none is held.
	 */
	public AdItem getRandomAd() {
		return ads.isEmpty() ? null : ads.get(random.nextInt(ads.size()));
	}
}
