package com.calnotra.musicgeek;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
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
import com.tapfortap.AppWall;
import com.tapfortap.Interstitial;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract class containing actionBar handlers and utility method to work with actionBar within our project
 * 
 * 
 */
public abstract class BaseActionBarActivity extends SherlockFragmentActivity {
	/**
	 * Debugging
	 */
	private static final String TAG = "BaseActionBarActivity";

	/**
	 * Key to access whether we are showing ads on our application. The value is loaded from the
	 * application properties
	 */
	private static final String SHOW_AD = "showingAd";

	/**
	 * Ad source ids for showAd(int). They only need to be distinct.
	 */
	private static final int TAPFORTAP_BANNER_AD = 1;

	private static final int TAPFORTAP_INTERSTITIAL_AD = 2;

	private static final int TAPFORTAP_APPWALL_AD = 3;

	private static final int APPBRAIN_BANNER = 4;

	private static final int ADMOB_BANNER_AD = 5;

	/**
	 * Actionbar object reference
	 */
	protected ActionBar actionBar;

	/**
	 * Each tab's fragment lives in fragment_main under its tag. It is detached when unselected and
	 * reattached when selected, so its state survives tab switches.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final String mTag;
		private final Class<T> mClass;
		private final Bundle mExtras;

		/**
		 * Constructor used each time a new tab is created on the ActionBar.
		 * 
		 * @param tag
		 *            The identifier for the tab
		 * @param clz
		 *            The fragment that represents the contents of the tab
		 * @param extras
		 *            options parameters for the fragment that we would like to
		 *            pass
		 */
		public TabListener(String tag, Class<T> clz, Bundle extras) {
			FragmentManager fm = BaseActionBarActivity.this.getSupportFragmentManager();
			mTag = tag;
			mClass = clz;
			mExtras = extras;

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			mFragment = fm.findFragmentByTag(mTag);
			// A fragment the FragmentManager restored after recreation would otherwise stay
			// attached next to the selected tab's fragment.
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(mFragment);
				ft.commit();
			}
		}

		/**
		 * Constructor used each time a new tab is created on the ActionBar.
		 * 
		 * @param tag
		 *            The identifier for the tab
		 * @param clz
		 *            The fragment that represents the contents of the tab
		 */
		public TabListener(String tag, Class<T> clz) {
			this(tag, clz, null);
		}

		/**
		 * Return the corresponding Fragment
		 * 
		 * @return the fragment corresponding to this listener
		 */
		public Fragment getFragment() {
			FragmentManager fm = BaseActionBarActivity.this.getSupportFragmentManager();
			// Looks up by tag and not mFragment, so it returns whatever the FragmentManager
			// currently holds. That is null before the first selection.
			return fm.findFragmentByTag(mTag);
		}

		/**
		 * Return the tag of this tablistener
		 * 
		 * @return the tag
		 */
		protected String getTag() {
			return mTag;
		}

		/** Called when a tab enters the selected state. */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(BaseActionBarActivity.this, mClass.getName(), mExtras);
				// The tag is what lets the constructor find this fragment again after recreation.
				// mExtras become the fragment's arguments.
				ft.add(R.id.fragment_main, mFragment, mTag);
			} else {
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
			}
		}

		/**
		 * Called when a tab exits the selected state.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Detach the fragment, because another one is being attached
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}

	/**
	 * Setup and Initialize action bar. 
	 * 
	 * @return ActionBar object
	 */
	protected ActionBar getSherlockActionBar() {
		// Initialize ActionBar
		actionBar = getSupportActionBar();
		// Tabs are the default. Subclasses that want a plain bar change the mode after calling
		// this method, which also fills the actionBar field.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_geek_title_bg));
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);

		return actionBar;
	}

	/**
	 * Used for displaying ads
	 */
	protected LinearLayout adContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adContainer = (LinearLayout) findViewById(R.id.app_root);
		setupAd();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adLayOutAdded guard stops a restart from adding a second banner.
		showAd(ADMOB_BANNER_AD);
		onStartAnalytics();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session that onStart opened.
		onStopAnalytics();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.universal_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_invite_friends:
				Intent intent = new Intent(this, InviteFriendsActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_send_feedbacks:
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// When the task is reset, the email composer is cleared, so returning through the
				// launcher lands in this app.
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				emailIntent.setType("plain/text");
				emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
				String[] recipients = new String[] { "feedback@app.example" };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to MusicGeek");
				startActivity(emailIntent);
				break;
			default:
				eventConsumed = super.onOptionsItemSelected(item);
				break;
		}
		return eventConsumed;
	}

	/**
	 * Setup ad configuration
	 */
	private void setupAd() {
		if (isShowingAd()) {
			setupTapForTap();
		}
	}

	/**
	 * Show interestitial ad
	 */
	public void showInterestitial() {
		if (isShowingAd()) {
			if (Interstitial.isPrepared()) {
				showAd(BaseActionBarActivity.TAPFORTAP_INTERSTITIAL_AD);
			}
		}
	}

	/**
	 * Show our app wall, falling back to an interstitial ad
	 */
	public void showAppWall() {
		if (isShowingAd()) {
			if (AppWall.isPrepared()) {
				showAd(BaseActionBarActivity.TAPFORTAP_APPWALL_AD);
			} else {
				showInterestitial();
			}
		}
	}

	/**
	 * Show an ad
	 */
	protected void showAd(int adSource) {
		// Every ad path is gated by the showingAd property. The three banner sources share
		// adLayOutAdded, so each instance adds at most one banner from any network.
		if (isShowingAd()) {
			switch (adSource) {
				case BaseActionBarActivity.TAPFORTAP_APPWALL_AD:
					if (AppWall.isPrepared()) {
						AppWall.show(this);
					}
					break;
				case BaseActionBarActivity.TAPFORTAP_BANNER_AD:
					if (!adLayOutAdded) {
						showTapForTapAd();
					}
					break;
				case BaseActionBarActivity.TAPFORTAP_INTERSTITIAL_AD:
					if (Interstitial.isPrepared()) {
						Interstitial.show(BaseActionBarActivity.this);
					}
					break;
				case BaseActionBarActivity.APPBRAIN_BANNER:
					if (!adLayOutAdded) {
						AppBrainBanner banner = new AppBrainBanner(this);
						adContainer.addView(banner);
						banner.requestAd();
						adLayOutAdded = true;
					}
					break;
				case BaseActionBarActivity.ADMOB_BANNER_AD:
					if (!adLayOutAdded) {
						showAdMobAd();
					}
					break;
			}
		}
	}

	/**
	 * Show AdMob Ads
	 */
	private void showAdMobAd() {
		// Kept in adMobLayout so removeAdService() can remove and destroy it.
		if (!adLayOutAdded) {
			adMobLayout = AdMobAd.getAdLayout(this);
			addAdToView(adMobLayout);
			adMobLayout.loadAd(prepareAdMobRequest());
			adLayOutAdded = true;
		}
	}

	protected boolean isShowingAd() {
		// Read on every call. Boolean.parseBoolean is true only for "true", ignoring case. A
		// missing property gives false.
		String property = MusicGeekApplication.getMusicGeekProperties().getProperty(SHOW_AD);
		return Boolean.parseBoolean(property);
	}

	/**
	 * Setup TapForTap Ads
	 */
	private void setupTapForTap() {
		TapForTapAd.init(this);
	}

	/**
	 * Show Tap for tap ad.
	 */
	private void showTapForTapAd() {
		if (!adLayOutAdded) {
			com.tapfortap.AdView adView = new com.tapfortap.AdView(this);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			// Keeps the 320x50 banner ratio at full screen width. A 720 px screen gives a factor
			// of 2.25 and a height of 112 px.
			double widthFactor = width / 320.0, baseHeight = 50;
			int height = (int) (baseHeight * widthFactor);
			LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(width, height);
			adView.setLayoutParams(myLayoutParams);
			addAdToView(adView);
			// Marked as added before any ad arrives, so a failed load still blocks another banner.
			adLayOutAdded = true;
			Log.i(TAG, "Showing Tap for Tap Ad");
			adView.setListener(new com.tapfortap.AdView.AdViewListener() {

				@Override
				public void onReceiveAd() {
					Log.d("MyActivity", "Tap for Tap ad received");
				}

				@Override
				public void onFailToReceiveAd(String err) {
					Log.d("MyActivity", "Tap for Tap failed to receive ad: " + err);
				}

				@Override
				public void onTapAd() {
					Log.d("MyActivity", "Tap for Tap ad tapped");
				}
			});
		}
	}

	protected void addAdToView(View adView) {
		adContainer.addView(adView);
	}

	private boolean adLayOutAdded = false;
	private AdView adMobLayout;

	private AdRequest prepareAdMobRequest() {
		AdRequest adRequest = new AdRequest();
		Set<String> keywordSet = new HashSet<String>();
		keywordSet.add("music");
		keywordSet.add("video");
		keywordSet.add("music video");
		keywordSet.add("artist");
		keywordSet.add("song");
		keywordSet.add("lyric");
		keywordSet.add("singer");
		keywordSet.add("composer");
		keywordSet.add("rock");
		keywordSet.add("pop");
		keywordSet.add("audio");
		keywordSet.add("remix");
		keywordSet.add("sound");
		keywordSet.add("band");
		keywordSet.add("game");
		adRequest.setKeywords(keywordSet);
		adRequest.setGender(AdRequest.Gender.UNKNOWN);
		adRequest.setLocation(LocationUtils.getLocation());
		return adRequest;
	}

	/**
	 * Only the AdMob view is removed. adLayOutAdded stays true, so no banner is added again on
	 * this instance.
	 */
	protected void removeAdService() {
		if (adMobLayout != null) {
			adContainer.removeView(adMobLayout);
			adMobLayout.removeAllViews();
			adMobLayout.destroy();
		}
	}

	/**
	 * Checks the more severe level first. MODERATE is above BACKGROUND, so MODERATE clears
	 * everything.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		if (ImageMemCache.getInstance(this) != null) {
			/*
			 * Since OnTrimMemory is only available in API 14 and later, only
			 * call if API >= 14
			 */
			if (Utils.isSDKAbove(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				super.onTrimMemory(level);
			}
			Log.v(TAG, "onTrimMemory() with level=" + level);
			if (level >= TRIM_MEMORY_MODERATE) {
				Log.v(TAG, "evicting entire thumbnail cache");
				ImageMemCache.getInstance(this).evictAll();
			} else if (level >= TRIM_MEMORY_BACKGROUND) {
				Log.v(TAG, "evicting oldest half of thumbnail cache");
				// Keeps half of the current size. A size of 100 becomes trimToSize(50).
				ImageMemCache.getInstance(this)
						.trimToSize(ImageMemCache.getInstance(this).size() / 2);
			}
		}
	}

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
