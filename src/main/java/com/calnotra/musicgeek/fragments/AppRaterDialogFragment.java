/*
 * Shows a title-less rate-the-app prompt and records the user's answer in the "apprater"
 * preferences file, logging a Flurry event when it is shown and on each button. onCreate opens the
 * editor that all three click handlers share, so they all write to the same file. Rate opens the
 * "rateUrl" property in a browser and sets the don't-show-again flag, and No thanks sets the same
 * flag. Remind later resets the stored launch count to 0 so counting starts over. Each handler
 * commits before it dismisses the dialog.
 */
package com.calnotra.musicgeek.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;

public class AppRaterDialogFragment extends DialogFragment{
	private static final String TAG = "AppRaterDialogFragment";
	public static final String APP_RATE_PREF = "apprater";
	public static final String DONT_SHOW_AGAIN_PREF = "dontshowagain";
	public static final String LAUNCH_COUNT_PREF = "launch_count";
	public static final String DATE_FIRSTLAUNCH_PREF = "date_firstlaunch"; 
	public static final int DAYS_UNTIL_PROMPT = 2;
	public static final int LAUNCHES_UNTIL_PROMPT = 8;
	/**
	 * Read from MusicGeekApplication once, when this class is first loaded.
	 */
	public static final String VIKI_ANDROID_PACKAGE = MusicGeekApplication.getApplicationPackageName();

	public static AppRaterDialogFragment newInstance(){
		return new AppRaterDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
		SharedPreferences prefs = getActivity().getSharedPreferences(APP_RATE_PREF, 0); 
		editor = prefs.edit();
		
		// A theme of 0 lets DialogFragment pick its default theme for STYLE_NO_TITLE.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
	}
	
	SharedPreferences.Editor editor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.app_rater_dialog, container, false);
		
		FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "app_rater/show" ));
		
		Button rateBtn = (Button)v.findViewById(R.id.appraterdialog_rate_btn);
		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "app_rater/rate" ));
				
				String rateUrl = MusicGeekApplication.getMusicGeekProperties().getProperty("rateUrl");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(rateUrl));
				getActivity().startActivity(browserIntent);
				
				editor.putBoolean(DONT_SHOW_AGAIN_PREF, true);
				editor.commit();
				getDialog().dismiss();
			}
		});
		Button laterBtn = (Button)v.findViewById(R.id.appraterdialog_remind_btn);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "app_rater/remind" ));
				
				// Stored as a long, so any reader of this key must use getLong; reading it with
				// getInt throws ClassCastException.
				editor.putLong(LAUNCH_COUNT_PREF, 0);
				editor.commit();
				getDialog().dismiss();
			}
		});
		Button nothanksBtn = (Button)v.findViewById(R.id.appraterdialog_no_thanks_btn);
		nothanksBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "app_rater/no" ));
				
				editor.putBoolean(DONT_SHOW_AGAIN_PREF, true);
				editor.commit();
				getDialog().dismiss();
			}
		});
		return v;
	}
}
