/*
 * Shows and finds dialog fragments by tag in the activity's support FragmentManager, so later
 * calls can update or dismiss the same dialog. The progress dialog is shown at most once per tag,
 * and it is made findable at once so an update or dismiss right after works. Titles and messages
 * go in fragment arguments, so recreated dialogs keep them.
 */
package com.calnotra.musicgeek.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Progress and alert dialogs as support-library dialog fragments, found again by their tag.
 */
public class DialogUtils {
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";

	public static void showProgressDialog(FragmentActivity activity, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// An existing fragment with the tag means one is already shown, so a second is not stacked
		// on it.
		if (fm.findFragmentByTag(tag) == null) {
			new ProgressDialogFragment().show(fm, tag);
			// Runs the show now, so findFragmentByTag sees the fragment straight away.
			fm.executePendingTransactions();
		}
	}

	public static void updateProgressDialogMessage(FragmentActivity activity, String tag, String message) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// getDialog is null before the dialog is created; the instanceof check also rejects that
		// and a non-progress dialog under the same tag.
		if (fragment != null && fragment.getDialog() instanceof ProgressDialog) {
			((ProgressDialog) fragment.getDialog()).setMessage(message);
		}
	}

	public static void dismissDialogFragment(FragmentActivity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			// Allows state loss, so dismissing after onSaveInstanceState does not throw.
			fragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * Unlike the progress dialog, nothing stops a second alert with the same tag.
	 */
	public static void showAlertDialog(FragmentActivity activity, String tag, String title, String message) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), tag);
	}

	/**
	 * Public and static with a no-argument constructor, so the framework can re-create it.
	 */
	public static class ProgressDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading…");
			dialog.setIndeterminate(true);
			return dialog;
		}
	}

	public static class AlertDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Title and message are read from the arguments on each creation, so they survive
			// recreation.
			return new AlertDialog.Builder(getActivity())
					.setTitle(getArguments().getString(TITLE))
					.setMessage(getArguments().getString(MESSAGE))
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}
	}
}
