/*
 * Writes analytics sessions and events to the Android log through three static methods.
 */
package com.calnotra.musicgeek.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics sessions and events. The analytics service is not rebuilt, so they are written to the
 * log under this tag.
 */
public class FlurryAnalytics {
	public static final String TAG = "FlurryAnalytics";

	public static void startSession(Context context) {
		// The session is named by the context's class, for example "session start: MainActivity".
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(FlurryEvent event) {
		// The map prints in insertion order, for example "event update_page {source=menu}".
		Log.i(TAG, "event " + event.getName() + " " + event.getParameters());
	}
}
