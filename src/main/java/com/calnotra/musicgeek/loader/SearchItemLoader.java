/*
 * Runs a keyword search for albums, artists or tracks through LastFmApi on a loader thread,
 * choosing the call from the type string, and reports progress codes to a Messenger. Each start
 * sends code 2 and forces a load. The background run sends code 1 or 4 depending on
 * Utils.isListValid, or code 3 on an exception, and then returns the items.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.api.LastFmApi;
import com.calnotra.musicgeek.models.Item;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchItemLoader extends AsyncTaskLoader<List<? extends Item>> {
    private Messenger callback;
    private static final String TAG = "SearchItemLoader";
    private String type;
    private String keywords;

    public SearchItemLoader(Context context, String type, String keywords, Messenger callback) {
        super(context);
        this.type = type;
        this.keywords = keywords;
        this.callback = callback;
    }

    @Override
    public void onStartLoading() {
        MessengerUtils.sendMessage(callback, 2);
        forceLoad();
    }

    @Override
    public List<? extends Item> loadInBackground() {
        // Starts empty, so a type other than the three matched names skips every search and passes
        // an empty list on. If a search call throws, this empty list is what gets returned after
        // code 3.
        List<? extends  Item> items = new ArrayList<>();
        try {
            // The names are compared case-sensitively, and each search asks for page 0 with the
            // stored keywords. A null type throws here and ends in code 3.
            if (type.equals("Album")) {
                items = LastFmApi.searchAlbum(getContext(), keywords, 0);
            } else if (type.equals("Artist")) {
                items = LastFmApi.searchArtist(getContext(), keywords, 0);
            } else if (type.equals("Track")) {
                items = LastFmApi.searchTrack(getContext(), keywords, 0);
            }
            if (Utils.isListValid(items)) {
                MessengerUtils.sendMessage(callback, 1);
            } else {
                MessengerUtils.sendMessage(callback, 4);
            }
            Log.i(TAG, "number of items returned " + items.size());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(callback, 3);
        }
        return items;
    }
}
