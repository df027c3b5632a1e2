/*
 * Loads all stored playlists through PlayList.all off the main thread. Each start sends code 2
 * when it forces a load, and the background run then sends code 1, 4 or 3. No result is cached, so
 * every start repeats the query.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayListLoader extends AsyncTaskLoader<List<PlayList>> {
    private static final String TAG = "PlayListLoader";
    private Messenger messenger;

    public PlayListLoader(Context context, Messenger messenger) {
        super(context);
        this.messenger = messenger;
    }

    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(messenger, 2);
        forceLoad();
    }

    @Override
    public List<PlayList> loadInBackground() {
        // This empty list is the fallback when PlayList.all throws: it is returned after code 3 is
        // sent, so that path gives callers an empty list instead of null.
        List<PlayList> playLists = new ArrayList<>();
        try {
            playLists = PlayList.all(getContext());
            if (Utils.isListValid(playLists)) {
                MessengerUtils.sendMessage(messenger, 1);
            } else {
                MessengerUtils.sendMessage(messenger, 4);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(messenger, 3);
        }
        return playLists;
    }
}
