/*
 * Plain stand-in for the YouTube Android Player API, which no registry here serves and whose
 * player and video stream are not rebuilt. The view shows the cued video id as text. Initialising
 * reports success, cueing reports loading and loaded(videoId), play() reports the start and, a few
 * seconds later, the end of the video, all posted on the main looper like the real player's
 * callbacks.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider, YouTubePlayer {
	/** How long a video "plays" before it ends. */
	public static final long VIDEO_LENGTH_MS = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerStateChangeListener stateListener;
	private OnFullscreenListener fullscreenListener;
	private boolean fullscreen;

	private final Runnable ended = new Runnable() {
		public void run() {
			if (stateListener != null) {
				stateListener.onVideoEnded();
			}
		}
	};

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.BLACK);
		setTextColor(Color.WHITE);
		setMinHeight(200);
	}

	public void initialize(String developerKey, final OnInitializedListener listener) {
		// Always reports success and ignores the key, where the API fails without the YouTube app
		// or with a bad key.
		handler.post(new Runnable() {
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, YouTubePlayerView.this, false);
			}
		});
	}

	public void addFullscreenControlFlag(int flag) {
	}

	public void setOnFullscreenListener(OnFullscreenListener listener) {
		fullscreenListener = listener;
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		stateListener = listener;
	}

	public void cueVideo(final String videoId) {
		handler.removeCallbacks(ended);
		setText("Video " + videoId);
		handler.post(new Runnable() {
			public void run() {
				if (stateListener != null) {
					stateListener.onLoading();
					stateListener.onLoaded(videoId);
				}
			}
		});
	}

	public void play() {
		handler.removeCallbacks(ended);
		handler.post(new Runnable() {
			public void run() {
				if (stateListener != null) {
					stateListener.onVideoStarted();
				}
			}
		});
		// The end always comes a fixed VIDEO_LENGTH_MS, 3000 ms, after each play(); no stream is
		// played.
		handler.postDelayed(ended, VIDEO_LENGTH_MS);
	}

	public void pause() {
		handler.removeCallbacks(ended);
	}

	public void setFullscreen(boolean fullscreen) {
		// Only tells the listener; the view's own layout does not change as the API player's
		// would.
		if (this.fullscreen != fullscreen) {
			this.fullscreen = fullscreen;
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreen(fullscreen);
			}
		}
	}

	public void setShowFullscreenButton(boolean show) {
	}
}
