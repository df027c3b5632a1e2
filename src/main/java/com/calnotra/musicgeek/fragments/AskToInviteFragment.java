/*
 * Shows a title-less prompt asking the user to invite friends and stores the answer in the
 * "askinvite" preferences file, logging a Flurry event on show and on each button. The editor made
 * in onCreate is shared by the click handlers. Invite opens InviteFriendsActivity and writes
 * nothing, so the stored state stays as it was. Remind later resets the launch count to 0, and No
 * thanks sets the don't-show-again flag.
 */
package com.calnotra.musicgeek.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnotra.musicgeek.InviteFriendsActivity;
import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;

public class AskToInviteFragment extends DialogFragment{
	private static final String TAG = "AskToInviteFragment";
	public static final String ASK_INVITE_PREF = "askinvite";
	public static final String DONT_SHOW_AGAIN_PREF = "askinvitedontshowagain";
	public static final String LAUNCH_COUNT_PREF = "askinvitelaunch_count";
	public static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static AskToInviteFragment newInstance(){
		return new AskToInviteFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = getActivity().getSharedPreferences(ASK_INVITE_PREF, 0); 
		editor = prefs.edit();
		
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        // Theme 0 lets DialogFragment choose the default theme for the no-title style.
        setStyle(style, theme);
	}
	
	SharedPreferences.Editor editor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ask_invite_dialog, container, false);
		
		FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "ask_invite/show" ));
		
		Button rateBtn = (Button)v.findViewById(R.id.askinvitedialog_ask_btn);
		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "ask_invite/invite" ));
				
				// No preference is written on this path, unlike the other two buttons.
				Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
                getActivity().startActivity(intent);
				
				getDialog().dismiss();
			}
		});
		Button laterBtn = (Button)v.findViewById(R.id.askinvitedialog_remind_btn);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "ask_invite/remind" ));
				
				// Written as a long; read it back with getLong, or SharedPreferences throws
				// ClassCastException.
				editor.putLong(LAUNCH_COUNT_PREF, 0);
				editor.commit();
				getDialog().dismiss();
			}
		});
		Button nothanksBtn = (Button)v.findViewById(R.id.askinvitedialog_no_thanks_btn);
		nothanksBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "ask_invite/no" ));
				
				editor.putBoolean(DONT_SHOW_AGAIN_PREF, true);
				editor.commit();
				getDialog().dismiss();
			}
		});
		return v;
	}
}
