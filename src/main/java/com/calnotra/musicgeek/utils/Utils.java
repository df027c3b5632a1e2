/*
 * Static checks shared across the app: whether a list has elements, whether every element of one
 * collection appears in another, and whether the device's Android API level reaches a given value.
 */
package com.calnotra.musicgeek.utils;

import android.os.Build;

import java.util.Collection;
import java.util.List;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * A list is valid when it exists and holds at least one element.
	 */
	public static boolean isListValid(List<?> list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * True when every element of subset is in superset; an empty subset is always one.
	 */
	public static <T> boolean isSubsetOf(Collection<T> subset, Collection<T> superset) {
		// Checks membership, not counts: a subset holding an element twice passes against a
		// superset holding it once, and a null superset throws a NullPointerException.
		return superset.containsAll(subset);
	}

	/**
	 * True when the device runs the given API level or a later one.
	 */
	public static boolean isSDKAbove(int sdkVersion) {
		return Build.VERSION.SDK_INT >= sdkVersion;
	}

	/**
	 * True on API level 11 (Honeycomb) and later.
	 */
	public static boolean isAboveHoneyComb() {
		return isSDKAbove(Build.VERSION_CODES.HONEYCOMB);
	}
}
