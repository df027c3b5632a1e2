/*
 * Signs a new user into Twitter through OAuth inside a WebView. onCreate relaxes the thread policy
 * and calls loginNewUser, which asks TwitterUtils for a request token and shows its authentication
 * page. When the flow returns to the callback address, the intent arrives in onNewIntent.
 * dealWithTwitterResponse then passes the oauth_verifier query parameter and the stored mReqToken
 * to TwitterUtils and finishes. Analytics sessions follow onStart and onStop.
 */
package com.calnotra.musicgeek;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.utils.TwitterUtils;

import twitter4j.auth.RequestToken;

/**
 * Tweet to Twitter
 */
public class TwitterActivity extends SherlockFragmentActivity {
	private static final String TAG = "Sample.TweetToTwitterActivity";

	/**
	 * Prefix matched against incoming intent data to recognise the OAuth callback.
	 */
	private static final String CALLBACK_URL = "tweet-to-twitter-musicgeek-android:///";
	/**
	 * Request token set by loginNewUser; dealWithTwitterResponse passes it from this same instance
	 * to complete authorisation.
	 */
	private RequestToken mReqToken;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		getSherlockActionBar();
		// Above Gingerbread, replaces this thread's policy with one that permits all operations,
		// network access included, from here on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		loginNewUser();
	}

	public void onStart() {
		super.onStart();
		// Flurry Analytics begins the new session
		onStartAnalytics();
	}

	public void onStop() {
		super.onStop();
		// Flurry Analytics ends the session
		onStopAnalytics();
	}

	private void loginNewUser() {
		// If no token comes back, the activity_main layout stays and no page is loaded.
		mReqToken = TwitterUtils.getInstance(this).getNewUserAuthenticationUrl();
		if (mReqToken != null) {
			WebView twitterSite = new WebView(this);
			twitterSite.loadUrl(mReqToken.getAuthenticationURL());
			// Replaces the activity_main layout with the WebView.
			setContentView(twitterSite);
			
			if(mReqToken.getAuthenticationURL()!=null){
				twitterSite.loadUrl(mReqToken.getAuthenticationURL());
			}
		}
	}

	/**
	 * Styles the action bar with the title background and logo, shows the Up affordance and hides
	 * the title text.
	 */
	protected ActionBar getSherlockActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(8);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.music_geek_title_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		return actionBar;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int idSelectedItem = menuItem.getItemId();
		switch (idSelectedItem) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		dealWithTwitterResponse(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void dealWithTwitterResponse(Intent intent) {
		Uri uri = intent.getData();
		// Intents with no data or another URI are ignored, and the activity stays open.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			TwitterUtils.getInstance(this).authoriseNewUser(oauthVerifier, mReqToken);
			finish();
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
