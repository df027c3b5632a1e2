package com.calnotra.musicgeek.onAction;

/**
 * Interface for when the user selects a song.
 */
public interface OnSongSelected {
    /**
     * songId identifies the song the user selected.
     */
    void onSelect(int songId);
}
