/*
 * Gives image entries their own disk-backed cache with the same one-day expiry.
 */
package com.calnotra.musicgeek.cache;

import android.content.Context;

/**
 * The same cache as APICache, in a file of its own, for image entries by image URL.
 */
public class ImageCache extends APICache {
	private static ImageCache instance;

	private ImageCache(Context context) {
		super(context, "image_cache.json");
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// This static field is separate from APICache's, so this is a second instance backed
			// by its own file.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}
}
