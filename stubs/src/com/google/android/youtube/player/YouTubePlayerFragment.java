/*
 * Plain stand-in for the YouTube Android Player API, which no registry here serves: the player as
 * a framework fragment, showing a YouTubePlayerView stand-in.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
	private YouTubePlayerView player;

	private YouTubePlayerView player() {
		if (player == null) {
			player = new YouTubePlayerView(getActivity());
		}
		return player;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return player();
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		player().initialize(developerKey, listener);
	}
}
