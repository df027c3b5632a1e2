/*
 * Plain stand-in for Crittercism's crash reporting, which is not rebuilt: the served 5.x SDK has
 * no init(Context, String). Crashes are left to the platform.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	public static void init(Context context, String appId) {
		Log.i("Crittercism", "Crittercism stand-in: crash reporting off for " + appId);
	}
}
