/*
 * Home activity built on the sliding-menu base. On each creation it turns on hardware acceleration
 * where the platform has the flag, and may show the app-rater and ask-to-invite dialogs, each
 * gated by launch counters kept in its own SharedPreferences file. Every stop saves the API and
 * image caches to storage, and destruction empties the in-memory image cache and starts
 * CacheCleaningService. Back asks for confirmation before finishing.
 */
package com.calnotra.musicgeek;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.appbrain.AppBrain;
import com.calnotra.musicgeek.cache.APICache;
import com.calnotra.musicgeek.cache.CacheCleaningService;
import com.calnotra.musicgeek.cache.ImageCache;
import com.calnotra.musicgeek.cache.ImageMemCache;
import com.calnotra.musicgeek.fragments.AppRaterDialogFragment;
import com.calnotra.musicgeek.fragments.AskToInviteFragment;

public class MainActivity extends BaseSlidingMenuActivity {

	private static final String TAG = "MainActivity";
	private static final String CURRENT_SELECTED_TAB = "MainActivity.selectedTab";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is looked up by reflection so this code also runs where the field doesn't
		// exist; there getField throws, and the catch leaves the window flags unchanged.
		try {
			// Retrieve the hardware acceleration flag in case the Android SDK
			// is < 3.0
			int FLAG_HARDWARE_ACCELERATED = WindowManager.LayoutParams.class
					.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
			// Set the hardware acceleration flag
			getWindow().setFlags(FLAG_HARDWARE_ACCELERATED,
					FLAG_HARDWARE_ACCELERATED);
		} catch (Exception ignore) {
		}

		// App Rater
		launchAppRater();

		// Ask to invite
		launchAskInvite();
	}

	@Override
	public void onStop() {
		// Saving on every stop keeps the stored caches current even if the process is later killed
		// without reaching onDestroy.
		super.onStop();
		// store APICache
		storeAPICache();

		// store Image Cache
		storeImageCache();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearMemCache();
		// The cleaning service is started only after the memory cache has been emptied.
		startService(new Intent(this, CacheCleaningService.class));
	}

	private void storeAPICache() {
		APICache.getInstance(this).saveCacheJSON();
	}

	private void storeImageCache() {
		ImageCache.getInstance(this).saveCacheJSON();
	}

	private void clearMemCache() {
		// clear ImageMemCache
		ImageMemCache imageMemCache = ImageMemCache.getInstance(this);
		if (imageMemCache != null) {
			imageMemCache.evictAll();
		}
	}

	@Override
	public void onBackPressed() {
		// Ask for confirmation before exiting the application
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.exit_message))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								// The interstitial is requested before finish(), while this
								// activity is still there to host it.
								if (isShowingAd()) {
									AppBrain.getAds()
											.showInterstitial(
													MainActivity.this);
								}
								finish();
							}
						})
				.setNegativeButton(getString(R.string.no), null).show();
	}

	private void launchAppRater() {
		// App Rater
		final SharedPreferences prefs = getSharedPreferences("apprater", 0);
		if (!prefs.getBoolean("dontshowagain", false)) {
			SharedPreferences.Editor editor = prefs.edit();

			long launch_count = prefs.getLong("launch_count", 0);
			++launch_count;
			editor.putLong("launch_count", launch_count);

			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			// Shown only from the eighth counted launch and at least two days after the first, then
			// on every launch until "dontshowagain" is true.
			if (launch_count >= AppRaterDialogFragment.LAUNCHES_UNTIL_PROMPT) {
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (AppRaterDialogFragment.DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS)) {

					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					Fragment prev = getSupportFragmentManager()
							.findFragmentByTag("app_rater");
					// Removing any earlier app_rater dialog keeps at most one on screen, and
					// addToBackStack lets Back dismiss the dialog through the back stack.
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);

					// Create and show the dialog.
					DialogFragment appRaterDialogFragment = AppRaterDialogFragment
							.newInstance();
					appRaterDialogFragment.show(ft, "app_rater");
				}
			}
			// Every change from this call is committed together here, after any dialog has been
			// scheduled.
			editor.commit();
		}
	}

	private void launchAskInvite() {
		// Ask to invite
		final SharedPreferences prefs = getSharedPreferences("askinvite", 0);
		if (!prefs.getBoolean("askinvitedontshowagain", false)) {

			SharedPreferences.Editor editor = prefs.edit();
			long launch_count = prefs.getLong("askinvitelaunch_count", 0);
			++launch_count;
			editor.putLong("askinvitelaunch_count", launch_count);

			// Unlike launchAppRater, the count is committed before the dialog is shown, and no
			// first-launch time is kept, so only the count gates this prompt; once reached it
			// shows on every creation while askinvitedontshowagain stays false.
			editor.commit();
			if (launch_count >= AskToInviteFragment.LAUNCHES_UNTIL_PROMPT) {

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(
						"ask_invite");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment askToInviteFragment = AskToInviteFragment
						.newInstance();
				askToInviteFragment.show(ft, "ask_invite");
			}

		}

	}
}
