/*
 * Keeps decoded bitmaps by key in memory, with the size limit counted in bytes.
 */
package com.calnotra.musicgeek.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded images in memory, least recently used first out, up to an eighth of the app's heap.
 */
public class ImageMemCache extends LruCache<String, Bitmap> {
	private static ImageMemCache instance;

	private ImageMemCache(int maxBytes) {
		super(maxBytes);
	}

	public static synchronized ImageMemCache getInstance(Context context) {
		if (instance == null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// getMemoryClass is in megabytes; for example, 64 gives 64 * 1024 * 1024 / 8 =
			// 8,388,608 bytes.
			instance = new ImageMemCache(am.getMemoryClass() * 1024 * 1024 / 8);
		}
		return instance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counting each bitmap in bytes matches the byte limit set above, so eviction starts once
		// the total passes it.
		return value.getByteCount();
	}
}
