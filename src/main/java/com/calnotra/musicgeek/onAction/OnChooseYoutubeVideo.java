package com.calnotra.musicgeek.onAction;

/**
 * Interface for when the user chose a youtube video
 */
public interface OnChooseYoutubeVideo {
    /**
     * Receives the id of the video the user picked.
     */
    void onChooseVideo(int videoId);
}
