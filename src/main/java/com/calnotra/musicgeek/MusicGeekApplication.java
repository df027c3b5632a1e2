/*
 * Process-wide setup that runs before any activity: it loads the musicgeek raw properties into a
 * static Properties, sets up crash reporting, installs an HTTP response cache where the platform
 * has one, looks up the country code and records the package name, then starts AppBrain. The
 * static getters give the rest of the app these properties, the package name and API-level checks.
 */
package com.calnotra.musicgeek;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.appbrain.AppBrain;
import com.crittercism.app.Crittercism;
import com.calnotra.musicgeek.utils.LocationUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public class MusicGeekApplication extends Application {

	private static final String TAG = "MusicGeekApplication";
	private static Properties musicgeekProperties = null;
	private static String applicationPackage = "com.calnotra.musicgeek";
	private static final int HONEY_VERSION_CODE = 11;
	private static final String CRITTERCISM_ID = "YOUR_CRITTERCISM_APP_ID";
	private static final String RESTRICTION_PROPERTY = "restriction";

	@Override
	public void onCreate() {
		// init loads the properties first; statics such as InviteFriendsActivity.SHARE_APP_URL
		// read them when their class is loaded.
		init();
		AppBrain.initApp(this);
	}

	private void init() {
		initMusicGeekProperties();
		initCrittercism();
		initHttpCaching();
		try {
			LocationUtils.getCountryCode(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		try {
			applicationPackage = getPackageManager().getPackageInfo(
					getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void initCrittercism() {
		Crittercism.init(getApplicationContext(), CRITTERCISM_ID);
	}

	public static String getApplicationPackageName() {
		return applicationPackage;
	}

	public static Properties getMusicGeekProperties() {
		return musicgeekProperties;
	}

	public static boolean isWithRestriction() {
		// An absent property gives parseBoolean(null), which is false.
		return Boolean.parseBoolean(getMusicGeekProperties().getProperty(RESTRICTION_PROPERTY));
	}

	private void initMusicGeekProperties() {
		try {
			// The object is created before the stream is opened, so a failed load leaves an empty
			// Properties rather than null, and getProperty then returns null.
			musicgeekProperties = new java.util.Properties();
			InputStream is = getResources().openRawResource(R.raw.musicgeek);
			musicgeekProperties.load(is);
			is.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}		
	}

	private void initHttpCaching() {
		try {
			File httpCacheDir = new File(getCacheDir(), "http");
			long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
			// Installed by reflection, so platforms without HttpResponseCache skip it with a
			// logged error; the cache holds 10485760 bytes under cacheDir/http.
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
			Log.e(TAG, "Http Cache Class is not available",
					httpResponseCacheNotAvailable);
		}

	}

	public static boolean isBeforeHoney() {
		Log.i(TAG, "Version is " + Build.VERSION.SDK_INT);
		// Logs the API level on every call and returns true for levels below 11.
		return Build.VERSION.SDK_INT < HONEY_VERSION_CODE;
	}
}
