/*
 * Fetches the chart's top tracks through LastFmApi.getChartTopTracks on a loader thread and
 * reports status codes to a Messenger. onStartLoading, which is protected here, sends code 2 and
 * forces a load on every start. loadInBackground sends code 4 when the list fails
 * Utils.isListValid, code 1 when it passes, and code 3 on an exception.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.api.LastFmApi;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.List;

public class RecommendedTracksLoader extends AsyncTaskLoader<List<Track>> {
    private static final String TAG = "MovieSearchLoader";
    private String tag;
    private String page;
    private Messenger messenger;

    public RecommendedTracksLoader(Context context, Messenger messenger) {
        super(context);
        this.messenger = messenger;
    }

    @Override
    protected void onStartLoading() {
        MessengerUtils.sendMessage(messenger, 2);
        forceLoad();

    }

    @Override
    public List<Track> loadInBackground() {
        List<Track> tracks = null;
        try {
            tracks = LastFmApi.getChartTopTracks(getContext());
            if (!Utils.isListValid(tracks)) {
                MessengerUtils.sendMessage(messenger, 4);
            } else {
                MessengerUtils.sendMessage(messenger, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(messenger, 3);
            // Clearing the list makes every failed run return null, even if the fetch itself had
            // already returned tracks before the exception.
            tracks = null;
        }
        return tracks;
    }
}
