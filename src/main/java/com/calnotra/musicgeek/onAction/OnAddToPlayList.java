package com.calnotra.musicgeek.onAction;

import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.Track;

/**
 * Interface for when the user finished creating a playlist or selecting one to add the track to
 *
 * @see OnOptionAddToPlayList
 */
public interface OnAddToPlayList {
    /**
     * Called once the user has picked or created the playlist that should receive the track.
     */
    void onAddToPlaylist(Track track, PlayList playList);
}
