/*
 * Plain stand-in for the YouTube Android Player API, which no registry here serves: the reasons a
 * player could not start. The stand-in player always starts.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SERVICE_MISSING, INTERNAL_ERROR;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		// Shows a message only and ignores requestCode; the API's dialog offers to fix the YouTube
		// service.
		return new AlertDialog.Builder(activity).setMessage("YouTube service: " + this).create();
	}
}
