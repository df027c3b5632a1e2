package com.calnotra.musicgeek.onAction;

/**
 * Listener for when the user picks a further action on an item
 */
public interface OnMoreActions {
    /**
     * id identifies the item on which the action was picked.
     */
    void onClick(int id);
    String getType();
}
