/*
 * Fetches the tracks of one playlist by its id through PlayListTrack.findByPlayListId on a loader
 * thread and reports progress codes to a Messenger. Each start sends code 2 and then forces a
 * load. The background run sends code 1, 4 or 3 before it returns the tracks, or null after an
 * exception.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.PlayListTrack;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.List;

public class PlayListTrackLoader extends AsyncTaskLoader<List<Track>> {
    private static final String TAG = "PlayListTrackLoader";
    private PlayList playList;
    private Messenger messenger;

    public PlayListTrackLoader(Context context, PlayList playList, Messenger messenger) {
        super(context);
        this.playList = playList;
        this.messenger = messenger;
    }


    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(messenger, 2);
        forceLoad();
    }

    @Override
    public List<Track> loadInBackground() {
        List<Track> tracks = null;
        try {
            // A null playList throws NullPointerException here, and the catch turns that into code
            // 3 and a null result.
            tracks = PlayListTrack.findByPlayListId(getContext(), playList.getId());
            if (Utils.isListValid(tracks)) {
                MessengerUtils.sendMessage(messenger, 1);
            } else {
                MessengerUtils.sendMessage(messenger, 4);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(messenger, 3);
            tracks = null;
        }
        return tracks;
    }
}
