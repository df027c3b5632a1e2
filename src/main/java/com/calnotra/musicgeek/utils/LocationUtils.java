/*
 * Works out an upper-case country code from the network, falling back to the default locale, and
 * stores the application context for later location reads. getLocation gives null until
 * getCountryCode has run at least once.
 */
package com.calnotra.musicgeek.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * The country and the last known location, sent with ad requests. getCountryCode runs when the
 * application starts and keeps the context that getLocation reads from.
 */
public class LocationUtils {
	private static final String TAG = "LocationUtils";
	private static Context appContext;
	private static String countryCode;

	public static String getCountryCode(Context context) {
		// Stored so getLocation can later reach the location service without its own context.
		appContext = context.getApplicationContext();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The network country can be empty, as with no SIM, and then the locale's country is used.
		countryCode = telephony != null ? telephony.getNetworkCountryIso() : null;
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = Locale.getDefault().getCountry();
		}
		// For example, "us" becomes "US"; the stored field keeps the case it was found in.
		return countryCode.toUpperCase(Locale.US);
	}

	/**
	 * The last location the network provider knew, or null when there is none or no permission.
	 */
	public static Location getLocation() {
		// Before getCountryCode has run, there is no context and so no location.
		if (appContext == null) {
			return null;
		}
		try {
			LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
			// Only the cached last fix is read; no new location is requested.
			return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.w(TAG, "No location: " + e.getMessage());
			return null;
		}
	}
}
