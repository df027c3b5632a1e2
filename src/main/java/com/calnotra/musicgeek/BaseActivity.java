/*
 * Base screen for the app: it sets the shared root layout, adds at most one banner ad to it, shows
 * full-screen TapForTap ads on request, inflates a common options menu, pairs analytics sessions
 * with onStart and onStop, and shrinks the image cache under memory pressure. Every ad path first
 * checks isShowingAd, which reads a flag from the application's properties. The adLayOutAdded flag
 * is shared by all banner paths, so only the first one to run places a view in adContainer.
 * onCreate must run before onStart because adContainer is looked up there.
 */
package com.calnotra.musicgeek;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.appbrain.AppBrainBanner;
import com.calnotra.musicgeek.ads.AdMobAd;
import com.calnotra.musicgeek.ads.TapForTapAd;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.cache.ImageMemCache;
import com.calnotra.musicgeek.utils.LocationUtils;
import com.calnotra.musicgeek.utils.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tapfortap.AppWall;
import com.tapfortap.Interstitial;

import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends SlidingFragmentActivity {
	public static final String TAG = "BaseActivity";

	/**
	 * Root layout from activity_main that receives banner views; null until onCreate has run
	 * setContentView and the lookup.
	 */
	protected LinearLayout adContainer;
	/**
	 * Set once any banner is placed; every banner path checks it, so later onStart calls or a
	 * second banner type add nothing more.
	 */
	private boolean adLayOutAdded = false;

	/**
	 * Selectors for showAd; they only need to be distinct because they are matched in its switch.
	 */
	private static final int TAPFORTAP_BANNER_AD = 1;
	private static final int TAPFORTAP_INTERSTITIAL_AD = 2;
	private static final int TAPFORTAP_APPWALL_AD = 3;
	private static final int APPBRAIN_BANNER = 4;
	private static final int ADMOB_BANNER_AD = 5;
	private static final String SHOW_AD = "showingAd";

	/**
	 * Kept so removeAdService can detach and destroy the AdMob view; stays null if no AdMob banner
	 * was shown.
	 */
	private AdView adMobLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Must follow setContentView, since the view is looked up in the layout it inflates.
		adContainer = (LinearLayout) findViewById(R.id.app_root);

		// Set up ad networks
		setupAd();

	}

	/**
	 * Runs on each return to the foreground. The AdMob banner is added only the first time because
	 * showAdMobAd sets adLayOutAdded, while an analytics session starts every time and is closed
	 * in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Show ad if needed
		showAd(ADMOB_BANNER_AD);
		// Turn on analytics
		onStartAnalytics();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Turn off analytics
		onStopAnalytics();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.universal_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here report true; other ids take the superclass's answer, so its handling
		// still runs.
		boolean result = false;
		switch (item.getItemId()) {

		case R.id.menu_invite_friends:
			startActivity(new Intent(this, InviteFriendsActivity.class));
			result = true;
			break;

		case R.id.menu_send_feedbacks:
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			// The mail screen is cleared from the task when the app is relaunched from home, so
			// the user returns to the app rather than to a half-written message.
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			emailIntent.setType("plain/text");
			emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
			String recipients[] = { "feedback@mail.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Feedback to MusicGeek");

			startActivity(emailIntent);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The only ad step run in onCreate. It initialises TapForTap so its interstitial and app wall
	 * can report isPrepared later, and it is skipped when ads are off.
	 */
	private void setupAd() {

		if (isShowingAd()) {
			setupTapForTap();
		}
	}

	/**
	 * Shows nothing unless ads are on and an interstitial is already prepared.
	 */
	public void showInterestitial() {
		if (isShowingAd() && Interstitial.isPrepared()) {
			showAd(TAPFORTAP_INTERSTITIAL_AD);
		}
	}

	/**
	 * Prefers the app wall. When the wall is not ready it falls back to an interstitial, and if
	 * that is not ready either, nothing is shown.
	 */
	public void showAppWall() {
		if (isShowingAd()) {
			if (AppWall.isPrepared()) {
				showAd(TAPFORTAP_APPWALL_AD);
			} else {
				showInterestitial();
			}
		}
	}

	/**
	 * Unknown values and a false isShowingAd do nothing. Full-screen types need their TapForTap
	 * content prepared, and banner types need adLayOutAdded to be false, so
	 * showAd(APPBRAIN_BANNER) after the AdMob banner from onStart adds nothing.
	 */
	protected void showAd(int adWall) {
		if (isShowingAd()) {
			switch (adWall) {
			case TAPFORTAP_APPWALL_AD:
				if (AppWall.isPrepared()) {
					AppWall.show(this);
				}
				break;
			case TAPFORTAP_BANNER_AD:
				if (!adLayOutAdded) {
					showTapForTapAd();
				}
				break;
			case TAPFORTAP_INTERSTITIAL_AD:
				if (Interstitial.isPrepared()) {
					Interstitial.show(this);
				}
				break;
			case APPBRAIN_BANNER:
				if (!adLayOutAdded) {
					AppBrainBanner banner = new AppBrainBanner(this);
					adContainer.addView(banner);
					banner.requestAd();
					adLayOutAdded = true;
				}
				break;
			case ADMOB_BANNER_AD:
				if (!adLayOutAdded) {
					showAdMobAd();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the AdMob view, attaches it and starts loading with the keyword request; it repeats
	 * the guard from showAd.
	 */
	private void showAdMobAd() {
		if (!adLayOutAdded) {
			adMobLayout = AdMobAd.getAdLayout(this);
			addAdToView(adMobLayout);
			adMobLayout.loadAd(prepareAdMobRequest());
			adLayOutAdded = true;
		}
	}

	/**
	 * Reads the property fresh on each call. Boolean.parseBoolean returns true only for "true" in
	 * any case, so a missing or different value turns every ad path off.
	 */
	protected boolean isShowingAd() {
		return Boolean.parseBoolean(MusicGeekApplication
				.getMusicGeekProperties().getProperty(SHOW_AD));
	}

	private void setupTapForTap() {
		TapForTapAd.init(this);
	}

	private void showTapForTapAd() {
		if (!adLayOutAdded) {
			com.tapfortap.AdView adView = new com.tapfortap.AdView(this);

			// Compute a sensible height.
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Scales a 320x50 banner to the screen width and keeps its ratio: a screen 720 pixels
			// wide gives (int)(50 * 2.25) = 112 pixels high.
			int width = displayMetrics.widthPixels;
			int height = (int) (50.0 * (width / 320.0));

			LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(width,
					height);
			adView.setLayoutParams(myLayoutParams);
			addAdToView(adView);

			// Set before the listener is attached, so the slot counts as taken even if the ad
			// later fails to load.
			adLayOutAdded = true;

			Log.i(TAG, "Showing Tap for Tap Ad");

			// The callbacks only log the outcomes.
			adView.setListener(new com.tapfortap.AdView.AdViewListener() {
				@Override
				public void onReceiveAd() {
					Log.d("MyActivity", "Tap for Tap ad received");
				}

				@Override
				public void onFailToReceiveAd(String reason) {
					Log.d("MyActivity", "Tap for Tap failed to receive ad: "
							+ reason);
				}

				@Override
				public void onTapAd() {
					Log.d("MyActivity", "Tap for Tap ad tapped");
				}
			});
		}

	}

	/**
	 * The single point where banners join adContainer; subclasses can override it to place them
	 * elsewhere.
	 */
	protected void addAdToView(View adLayout) {

		adContainer.addView(adLayout);
	}

	/**
	 * Targets the AdMob request with fixed music-related keywords, an unknown gender and the
	 * location from LocationUtils.
	 */
	private com.google.ads.AdRequest prepareAdMobRequest() {
		com.google.ads.AdRequest request = new com.google.ads.AdRequest();

		// Add in keywords
		Set<String> keywords = new HashSet<String>();
		keywords.add("music");
		keywords.add("video");
		keywords.add("music video");
		keywords.add("artist");
		keywords.add("song");
		keywords.add("lyric");
		keywords.add("singer");
		keywords.add("composer");
		keywords.add("rock");
		keywords.add("pop");
		keywords.add("audio");
		keywords.add("remix");
		keywords.add("sound");
		keywords.add("band");
		keywords.add("game");
		request.setKeywords(keywords);

		// Add in gender
		request.setGender(AdRequest.Gender.UNKNOWN);

		// Add in location
		request.setLocation(LocationUtils.getLocation());
		return request;
	}

	// Remove ads
	protected void removeAdService() {
		// Only the AdMob banner is tracked, so any other banner in adContainer is untouched. The
		// view is detached from the container before it is destroyed.
		if (adMobLayout != null) {
			adContainer.removeView(adMobLayout);
			adMobLayout.removeAllViews();
			adMobLayout.destroy();
		}
	}

	/**
	 * Does nothing unless the image cache instance exists, and the superclass call is limited to
	 * newer SDKs through Utils.isSDKAbove. At TRIM_MEMORY_MODERATE or higher the whole cache is
	 * emptied. From TRIM_MEMORY_BACKGROUND up to that level it is trimmed to half its size by
	 * integer division, so 41 becomes 20. Lower levels keep the cache.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(final int level) {
		if (ImageMemCache.getInstance(this) != null) {
			if (Utils.isSDKAbove(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				super.onTrimMemory(level);
			}
			Log.v(TAG, "onTrimMemory() with level=" + level);

			// Higher levels mean more pressure.
			if (level >= TRIM_MEMORY_MODERATE) {
				// evict our entire thumbnail cache
				Log.v(TAG, "evicting entire thumbnail cache");
				ImageMemCache.getInstance(this).evictAll();
			} else if (level >= TRIM_MEMORY_BACKGROUND) {
				// evict oldest half of our thumbnail cache
				Log.v(TAG, "evicting oldest half of thumbnail cache");
				ImageMemCache
						.getInstance(this)
						.trimToSize(
								ImageMemCache.getInstance(this).size() / 2);
			}
		}

	}

	/**
	 * Exceptions from the analytics library are logged and not rethrown, so a failure there cannot
	 * interrupt onStart; onStopAnalytics does the same for onStop.
	 */
	protected void onStartAnalytics() {
		try {
			FlurryAnalytics.startSession(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	protected void onStopAnalytics() {
		try {
			FlurryAnalytics.endSession(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
