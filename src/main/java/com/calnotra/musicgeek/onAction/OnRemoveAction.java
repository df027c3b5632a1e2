package com.calnotra.musicgeek.onAction;

/**
 * Listener for when the user removes an item
 */
public interface OnRemoveAction {
    /**
     * id identifies the item the user asked to remove.
     */
    void onRemoveItemClicked(int id);
}
