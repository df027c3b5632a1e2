/*
 * Searches YouTube videos for a free-text query through YoutubeAPI on a loader thread and reports
 * status codes to a Messenger. Each start sends code 2 and forces a load. The background run
 * replaces the preset empty list only when the query succeeds, then sends code 4 for an empty
 * result or code 1 otherwise.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.calnotra.musicgeek.api.YoutubeAPI;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.utils.MessengerUtils;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoSearchLoader extends AsyncTaskLoader<List<YoutubeVideo>> {
    private static final String TAG = "YoutubeMatchingLoader";
    private String query;
    private Messenger callback;

    public YoutubeVideoSearchLoader(Context context, String query, Messenger callback) {
        super(context);
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void onStartLoading() {
        // As in the other loaders, code 2 is sent before the load is forced, so it comes first.
        MessengerUtils.sendMessage(callback, 2);
        forceLoad();
    }

    @Override
    public List<YoutubeVideo> loadInBackground() {

        List<YoutubeVideo> videos = new ArrayList<>();
        // An empty or null query skips the search, so the empty list leads straight to code 4.
        if (!TextUtils.isEmpty(query)) {
            try {
                videos = YoutubeAPI.getInstance().queryForYouTubeVideo(getContext(), query, "any");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                MessengerUtils.sendMessage(callback, 3);
            }
        }

        // After an exception the list is still empty, so code 4 follows the code 3 that was
        // already sent.
        if (videos.isEmpty()) {
            MessengerUtils.sendMessage(callback, 4);
        } else {
            MessengerUtils.sendMessage(callback, 1);
        }
        return videos;
    }
}
