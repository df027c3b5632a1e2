/*
 * Inflates the upgrade layout, wires its confirm button to open the pro version's store page, and
 * logs an analytics event each time the view is made.
 */
package com.calnotra.musicgeek.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;

/**
 * The "Upgrade Pro version" tab: like UpgradeToNewVersionActivity, its button opens the pro
 * version's store page.
 */
public class UpgradeToNewVersionFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.update_new_version_layout, container, false);
		root.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market: URI is handled by an installed store app.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.calnotra.musicgeekpro")));
			}
		});
		// Logged each time the view is made, so returning to the tab logs again; the source is
		// fixed to "menu" instead of FlurryEvent.getSource.
		FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "update_page")
				.addParameters("source", "menu"));
		return root;
	}
}
