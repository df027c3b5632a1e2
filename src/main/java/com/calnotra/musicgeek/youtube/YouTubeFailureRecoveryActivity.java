/*
 * Handles a failed start of the YouTube player for screens that act as its initialization
 * listener. A failure the user can fix opens the service's error dialog under a fixed request
 * code, and any other failure shows a long toast with the reason. The activity result for that
 * code runs initialization again on the subclass's provider, so the retry reports back to the same
 * callbacks.
 */
package com.calnotra.musicgeek.youtube;

import android.content.Intent;
import android.widget.Toast;

import com.calnotra.musicgeek.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A player screen that reports a player that failed to start and, after the user recovers from
 * the error in the service's dialog, starts it again.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {
	/**
	 * Tags the error dialog's result so onActivityResult can tell it apart from other results.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, getString(R.string.error_player, errorReason.toString()),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so initialization runs again whether or not the dialog
		// ended in recovery; a second failure comes back through onInitializationFailure.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, this);
		}
	}

	/**
	 * Must return the provider this screen initialized, since the retry calls initialize on it
	 * again with this listener.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
