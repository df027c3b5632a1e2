/*
 * Keeps string values by key, each stored with the time it was put, in a synchronized map owned by
 * one lazily made instance. get hides entries older than LIFETIME_MS but leaves them in place;
 * removeStale deletes them. saveCacheJSON writes the whole map to a file in the cache dir, and the
 * constructor reads that file back, so entries and their ages survive a restart. ImageCache reuses
 * all of this with its own file.
 */
package com.calnotra.musicgeek.cache;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers of the music and video services by request URL, kept in memory for a day. They are
 * written to a JSON file in the cache dir by saveCacheJSON and read back when the cache is first
 * made.
 */
public class APICache {
	private static final String TAG = "APICache";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the L keeps the arithmetic in long.
	 */
	public static final long LIFETIME_MS = 24L * 60 * 60 * 1000;
	private static final String VALUE = "value";
	private static final String TIME = "time";
	private static APICache instance;

	private final File file;
	/**
	 * Each entry is a JSON object holding the value and its put time; every access goes through
	 * synchronized methods.
	 */
	private final Map<String, JSONObject> entries = new HashMap<String, JSONObject>();

	/**
	 * Protected so ImageCache can pass its own file name; the file is read at once, on the calling
	 * thread.
	 */
	protected APICache(Context context, String fileName) {
		file = new File(context.getCacheDir(), fileName);
		read();
	}

	public static synchronized APICache getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the cache never holds on to an activity.
			instance = new APICache(context.getApplicationContext(), "api_cache.json");
		}
		return instance;
	}

	/**
	 * The kept value, or null when there is none or it is older than LIFETIME_MS.
	 */
	public synchronized String get(String key) {
		JSONObject entry = entries.get(key);
		// A stale entry is hidden here but stays in the map until removeStale runs.
		return entry == null || isStale(entry) ? null : entry.optString(VALUE, null);
	}

	public synchronized void put(String key, String value) {
		try {
			// A second put for the same key replaces the value and restarts its age.
			entries.put(key, new JSONObject().put(VALUE, value).put(TIME, System.currentTimeMillis()));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Drops the entries older than LIFETIME_MS and returns how many were dropped.
	 */
	public synchronized int removeStale() {
		int removed = 0;
		// Removing through the iterator avoids a ConcurrentModificationException while walking the
		// map.
		for (Iterator<JSONObject> it = entries.values().iterator(); it.hasNext();) {
			if (isStale(it.next())) {
				it.remove();
				removed++;
			}
		}
		return removed;
	}

	private static boolean isStale(JSONObject entry) {
		// For example, an entry put 25 hours ago is 90,000,000 ms old, which is over 86,400,000,
		// so it is stale; an entry without a time reads as 0 and is stale.
		return System.currentTimeMillis() - entry.optLong(TIME) > LIFETIME_MS;
	}

	public synchronized void saveCacheJSON() {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The whole map overwrites the file, stale entries included, unless removeStale ran
			// first.
			out.write(new JSONObject(entries).toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void read() {
		if (!file.exists()) {
			return;
		}
		try {
			// The file is read whole into one array sized to its length.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			for (int read = 0; read < data.length;) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			// Saved put times are kept, so an entry's age keeps counting across restarts.
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				entries.put(key, json.getJSONObject(key));
			}
		} catch (Exception e) {
			// A bad file leaves the cache empty or part-filled, and the next save overwrites it.
			Log.e(TAG, "Unreadable cache file " + file + ": " + e.getMessage());
		}
	}
}
