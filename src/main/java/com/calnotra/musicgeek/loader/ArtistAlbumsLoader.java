/*
 * Fetches an artist's top albums through LastFmApi on a loader thread and reports progress to a
 * Messenger as integer codes. Each start sends code 2 and forces a fresh load, since no earlier
 * result is kept. The background run then sends code 1, 4 or 3 and returns the list, or null after
 * an exception.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.api.LastFmApi;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.List;

public class ArtistAlbumsLoader extends AsyncTaskLoader<List<Album>> {
    private static final String TAG = "ArtistAlbumLoader";
    private Messenger callback;
    private Artist artist;

    public ArtistAlbumsLoader(Context context, Artist artist, Messenger callback) {
        super(context);
        this.artist = artist;
        this.callback = callback;
    }

    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(callback, 2);
        forceLoad();
    }

    @Override
    public List<Album> loadInBackground() {
        // Starts as null and is set to null again in the catch, so any exception in the try, even
        // one from sending code 1 or 4, makes the result null.
        List<Album> albums = null;
        try {
            albums = LastFmApi.getTopArtistAlbums(getContext(), artist);
            if (Utils.isListValid(albums)) {
                MessengerUtils.sendMessage(callback, 1);
            } else {
                MessengerUtils.sendMessage(callback, 4);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(callback, 3);
            albums = null;
        }
        return albums;
    }
}
