package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.api.LastFmApi;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.utils.MessengerUtils;

public class AlbumInfoLoader extends AsyncTaskLoader<Album> {
    private static final String TAG = "AlbumInfoLoader";
    private Messenger callback;
    private Album album;

    public AlbumInfoLoader(Context context, Album album, Messenger callback) {
        super(context);
        this.album = album;
        this.callback = callback;
    }


    /**
     * Every start forces a fresh fetch because no earlier result is kept. Code 2 is sent right
     * before the load is queued.
     */
    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(callback, 2);
        forceLoad();
    }

    @Override
    public Album loadInBackground() {
        // Each run sends exactly one of codes 1, 4 or 3. The requested album is kept, so a reload
        // asks for it again.
        try {
            Album found = LastFmApi.getAlbumInfo(getContext(), album);
            if (found != null) {
                MessengerUtils.sendMessage(callback, 1);
            } else {
                MessengerUtils.sendMessage(callback, 4);
            }
            return found;
        } catch (Exception e1) {
            Log.e(TAG, e1.getMessage(), e1);
            MessengerUtils.sendMessage(callback, 3);
        }
        return null;
    }
}
