/*
 * Prunes stale entries from both JSON caches, saves them, then deletes old files under the cache
 * dir, all on IntentService's worker thread. The order matters: the caches are saved before the
 * file sweep, so the just-written JSON files are new and survive it.
 */
package com.calnotra.musicgeek.cache;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Started when the main screen is left: drops the stale entries of the API and image caches and
 * deletes the files in the cache dir that are older than APICache.LIFETIME_MS.
 */
public class CacheCleaningService extends IntentService {
	private static final String TAG = "CacheCleaningService";

	public CacheCleaningService() {
		// The name labels the worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs off the main thread, one intent at a time, so the synchronized cache methods are
		// the only shared access.
		int entries = APICache.getInstance(this).removeStale() + ImageCache.getInstance(this).removeStale();
		APICache.getInstance(this).saveCacheJSON();
		ImageCache.getInstance(this).saveCacheJSON();
		// Runs after the saves, whose fresh modification times keep the two cache files from being
		// deleted.
		int files = deleteStale(getCacheDir());
		Log.i(TAG, "Removed " + entries + " stale entries and " + files + " stale files");
	}

	private static int deleteStale(File dir) {
		int deleted = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			// Files last changed before this time, which is 24 hours ago, are deleted.
			long oldest = System.currentTimeMillis() - APICache.LIFETIME_MS;
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are searched too, but the directories themselves are never
					// deleted.
					deleted += deleteStale(file);
				} else if (file.lastModified() < oldest && file.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
