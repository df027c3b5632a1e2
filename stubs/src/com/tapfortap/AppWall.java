/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. TapForTap's AppWall: nothing is ever prepared, so nothing is shown.
 */
package com.tapfortap;

import android.app.Activity;

public class AppWall {
	public static void prepare(Activity activity) {
	}

	public static boolean isPrepared() {
		// Always false: prepare loads nothing.
		return false;
	}

	public static void show(Activity activity) {
	}
}
