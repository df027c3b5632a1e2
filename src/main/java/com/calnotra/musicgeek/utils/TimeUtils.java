/*
 * Formats a count of whole seconds as zero-padded minutes and seconds text.
 */
package com.calnotra.musicgeek.utils;

import java.util.Locale;

public class TimeUtils {
	/**
	 * Whole seconds as "mm:ss", e.g. 245 gives "04:05".
	 */
	public static String getTimeTextFromSec(int seconds) {
		// Locale.US keeps the digits ASCII whatever the device locale, and minutes never wrap at
		// an hour, so 3725 gives "62:05".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
