/*
 * Common base for albums, artists and tracks: subclasses supply a title, an image, an mbid and a
 * type string, and the is-methods compare that string with the three type constants.
 */
package com.calnotra.musicgeek.models;

import android.text.TextUtils;

public abstract class Item {
	private static final String TAG = "Item";
	
	public static final String ALBUM_TYPE = "Album";
	public static final String ARTIST_TYPE = "Artist";
	public static final String TRACK_TYPE = "Track";
	
	public Item() {}

    /**
     * An item is valid when its mbid is neither null nor zero-length.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getMbid());
    }

    public abstract String getTitle();
    public abstract String getType();
    public abstract String getImage();
    public abstract String getMbid();

    public boolean isAlbum() {
        return this.getType().equals(Item.ALBUM_TYPE);
    }

    public boolean isArtist() {
        return this.getType().equals(Item.ARTIST_TYPE);
    }

    public boolean isTrack() {
        return this.getType().equals(Item.TRACK_TYPE);
    }
}
