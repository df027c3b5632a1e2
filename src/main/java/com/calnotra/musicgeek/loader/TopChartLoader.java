/*
 * Loads one page of a tagged top chart of albums, artists or tracks through LastFmApi on a loader
 * thread, choosing the call by the type string, and sends status codes to a Messenger. Each start
 * sends code 2 and forces a load. The background run then sends code 4 or 1 depending on
 * Utils.isListValid, or code 3 on an exception.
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

import java.util.List;

public class TopChartLoader extends AsyncTaskLoader<List<? extends Item>> {
    private static final String TAG = "MovieSearchLoader";
    private String type;
    private String tag;
    private String page;
    private Messenger messenger;

    public TopChartLoader(Context context, Messenger messenger, String type, String tag, String page) {
        super(context);
        this.messenger = messenger;
        this.type = type;
        this.tag = tag;
        this.page = page;
    }

    @Override
    protected void onStartLoading() {
        MessengerUtils.sendMessage(messenger, 2);
        forceLoad();

    }

    @Override
    public List<? extends Item> loadInBackground() {
        // An unrecognized type leaves this null, and null is what gets passed to the validity
        // check.
        List<? extends  Item> items = null;
        try {
            if (type.equals("Album")) {
                // The page string is parsed only inside the chosen branch. A value such as "two"
                // throws NumberFormatException, which is caught, sends code 3 and makes the result
                // null.
                items = LastFmApi.getTopAlbums(getContext(), tag, Integer.parseInt(page));
            } else if (type.equals("Artist")) {
                items = LastFmApi.getTopArtist(getContext(), tag, Integer.parseInt(page));
            } else if (type.equals("Track")) {
                items = LastFmApi.getTopTrack(getContext(), tag, Integer.parseInt(page));
            }
            if (!Utils.isListValid(items)) {
                MessengerUtils.sendMessage(messenger, 4);
            } else {
                MessengerUtils.sendMessage(messenger, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            MessengerUtils.sendMessage(messenger, 3);
            items = null;
        }
        return items;
    }
}
