package com.calnotra.musicgeek.onAction;

/**
 * Listener for when the user clicks on the add to playlist option
 *
 * @see OnAddToPlayList
 */
public interface OnOptionAddToPlayList {
    /**
     * id identifies the item to add; the chosen playlist arrives later through OnAddToPlayList.
     */
    void onAddToPlayList(int id);
}
