/*
 * Shows an upgrade screen whose confirm button opens a store listing through a market: URI. It
 * logs an update_page analytics event with its source on creation and opens and closes an
 * analytics session with onStart and onStop.
 */
package com.calnotra.musicgeek;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;

public class UpgradeToNewVersionActivity extends SherlockFragmentActivity{
	private static final String TAG = "UpdateToNewVersionActivity";
	private Button updateNowBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_new_version_layout);
		getSherlockActionBar();
		updateNowBtn = (Button)findViewById(R.id.confirm_btn);
		updateNowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// ACTION_VIEW with a market: URI goes to whichever installed app handles that
				// scheme; if none does, startActivity throws ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calnotra.musicgeekpro")));
				
			}
		});
		FlurryAnalytics.logEvent(FlurryEvent.createEvent(this, "update_page").addParameters("source",FlurryEvent.getSource()));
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
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int idSelectedItem = menuItem.getItemId();
		switch (idSelectedItem) {
		case android.R.id.home:
			// The home/Up item closes this screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}
	
	/**
	 * Styles the action bar with the title background and logo, shows Up and hides the title text.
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
	
	/**
	 * Analytics failures are logged and caught, so they do not propagate out of the lifecycle
	 * callback.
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
