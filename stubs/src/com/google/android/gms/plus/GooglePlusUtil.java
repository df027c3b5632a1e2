/*
 * Plain stand-in for Google Play services, which no registry here serves in this old form and whose sign-in is not rebuilt: whether the Google+ app is installed, and a dialog that says it is not.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

public class GooglePlusUtil {
	public static int checkGooglePlusApp(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// The requestCode is unused and the dialog has only an OK button; the Play services dialog
		// offers to install or update the Google+ app.
		return new AlertDialog.Builder(activity)
				.setMessage("The Google+ app is needed to share (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
