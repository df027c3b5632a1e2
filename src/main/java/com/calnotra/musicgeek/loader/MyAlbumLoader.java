/*
 * Reads every stored album through Album.all on a loader thread and reports the outcome to a
 * Messenger as codes. Each start sends code 2 and forces a load. The background run sends code 1
 * when the list passes Utils.isListValid, code 4 when it does not, and code 3 on an exception.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumLoader extends AsyncTaskLoader<List<Album>> {
    private static final String TAG = "MyAlbumLoader";
    private Messenger messenger;

    public MyAlbumLoader(Context context, Messenger messenger) {
        super(context);
        this.messenger = messenger;
    }


    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(messenger, 2);
        forceLoad();
    }

    @Override
    public List<Album> loadInBackground() {
        // Preset to an empty list, so if Album.all throws, the caller gets this empty list after
        // code 3 rather than null.
        List<Album> albums = new ArrayList<>();
        try {
            albums = Album.all(getContext());
            if (Utils.isListValid(albums)) {
                MessengerUtils.sendMessage(messenger, 1);
            } else {
                MessengerUtils.sendMessage(messenger, 4);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(messenger, 3);
        }
        return albums;
    }
}
