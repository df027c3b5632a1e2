/*
 * Looks up details for one artist through LastFmApi on a loader thread and reports status codes to
 * a Messenger. Each start sends code 2 and forces a new fetch, because no earlier result is kept.
 * The background run sends code 1 when an artist comes back.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.api.LastFmApi;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.utils.MessengerUtils;

public class ArtistInfoLoader extends AsyncTaskLoader<Artist> {
    private static final String TAG = "ArtistInfoLoader";
    private Messenger callback;
    private Artist artist;

    public ArtistInfoLoader(Context context, Artist artist, Messenger callback) {
        super(context);
        this.callback = callback;
        this.artist = artist;
    }

    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(callback, 2);
        forceLoad();

    }

    @Override
    public Artist loadInBackground() {
        try {
            // The requested artist is kept, so a reload asks for it again.
            // A null result sends 4 and an exception sends 3, and both return null.
            Artist found = LastFmApi.getArtistInfo(getContext(), artist);
            if (found == null) {
                MessengerUtils.sendMessage(callback, 4);
            } else {
                MessengerUtils.sendMessage(callback, 1);
            }
            return found;
        } catch (Exception e) {
            // After code 3 and the log, control leaves the try and reaches the final return, so
            // the caller gets null.
            MessengerUtils.sendMessage(callback, 3);
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
