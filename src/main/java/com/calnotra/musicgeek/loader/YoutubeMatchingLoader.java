/*
 * Attaches a matching video to each track in a list by asking YoutubeAPI for a match by track name
 * and artist name, working on a loader thread and reporting progress to a Messenger. Tracks are
 * changed in place, and the same list is returned.
 */
package com.calnotra.musicgeek.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.calnotra.musicgeek.api.YoutubeAPI;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.utils.MessengerUtils;
import com.calnotra.musicgeek.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class YoutubeMatchingLoader extends AsyncTaskLoader<List<Track>> {
    private static final String TAG = "YoutubeMatchingLoader";
    private List<Track> tracks;
    private String artistName;
    private Messenger callback;

    public YoutubeMatchingLoader(Context context, List<Track> tracks, String artistName, Messenger callback) {
        super(context);
        this.artistName = artistName;
        this.tracks = tracks;
        this.callback = callback;
    }

    @Override
    public void onStartLoading() {
        // Code 2 goes out only for a one-track list with a callback; a list of three tracks skips
        // it and relies on the code 5 message sent for each track. forceLoad runs in every case.
        if (tracks != null && tracks.size() == 1 && callback != null) {
            MessengerUtils.sendMessage(callback, 2);
        }
        forceLoad();
    }

    @Override
    public List<Track> loadInBackground() {
        if (tracks != null) {
            for (Track track : tracks) {
                try {
                    // Tracks whose videos already pass isListValid are skipped, so a rerun
                    // searches only the tracks still without a video.
                    if (!Utils.isListValid(track.getVideos())) {
                        if (tracks.size() > 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", "Searching Youtube video for " + track.getName());
                            if (callback != null) {
                                MessengerUtils.sendMessage(callback, 5, bundle);
                            }
                        }
                        YoutubeVideo video =
                                YoutubeAPI.getInstance().getMatchedVideo(getContext(),track.getName(), artistName);
                        // With no match, the track keeps its previous videos value and the loop
                        // goes on.
                        if (video != null) {
                            List<YoutubeVideo> videos = new ArrayList<>();
                            videos.add(video);
                            track.setVideos(videos);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one track is logged and sent as code 3, but the loop continues
                    // with the next track.
                    Log.e(TAG, e.getMessage(), e);
                    MessengerUtils.sendMessage(callback, 3);
                }
            }
        }
        // Code 1 is sent after the loop no matter what happened to each track, including when
        // tracks is null and null is returned.
        if (callback != null) {
            MessengerUtils.sendMessage(callback, 1);
        }
        return tracks;
    }
}
