/*
 * Maps the loader's numeric status codes, the same codes MessengerUtils sends, onto the visibility
 * of three indicator views. Subclasses must set those views in initResources before any status
 * message arrives. handleMessage returns false for codes it does not handle or when the fragment
 * is detached.
 */
package com.calnotra.musicgeek.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * A tab that loads its list with a loader. The loader's status codes arrive in handleMessage and
 * switch the loading, error and empty views that initResources looks up.
 */
public abstract class LoaderFragment extends BaseFragment implements Handler.Callback {
	protected View loadingIndicator;
	protected View errorIndicator;
	protected TextView emptyListMessage;

	protected abstract void initResources(View root);

	@Override
	public boolean handleMessage(Message msg) {
		// A fragment that is no longer attached ignores late messages instead of touching its
		// views.
		if (getActivity() == null) {
			return false;
		}
		switch (msg.what) {
		case 2: // loading
			loadingIndicator.setVisibility(View.VISIBLE);
			errorIndicator.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.GONE);
			return true;
		// Done hides the loading and error views but leaves the empty message as it was.
		case 1: // done
			loadingIndicator.setVisibility(View.GONE);
			errorIndicator.setVisibility(View.GONE);
			return true;
		case 3: // error
			loadingIndicator.setVisibility(View.GONE);
			errorIndicator.setVisibility(View.VISIBLE);
			return true;
		// Empty does not hide the error view; only loading (2) hides all three.
		case 4: // empty
			loadingIndicator.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.VISIBLE);
			return true;
		// Other codes, such as 5 for progress, are left unhandled.
		default:
			return false;
		}
	}
}
