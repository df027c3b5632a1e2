/*
 * Queries the YouTube search feed through LastFmApi.getJSON, so video searches share the API
 * cache, and keeps the entries that YoutubeVideo can read. A single lazily made instance serves
 * all callers. getMatchedVideo runs one "any" duration search for track plus artist and picks an
 * embeddable video by title.
 */
package com.calnotra.musicgeek.api;

import android.content.Context;
import android.net.Uri;

import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.models.YoutubeVideo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The YouTube video search feed (JSON). Its address comes from res/raw/musicgeek.properties;
 * answers are kept in APICache like the music service's.
 */
public class YoutubeAPI {
	private static final String TAG = "YoutubeAPI";
	/**
	 * Each query asks for at most 25 entries.
	 */
	private static final int MAX_RESULTS = 25;
	private static YoutubeAPI instance;

	/**
	 * Lazily made and synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized YoutubeAPI getInstance() {
		if (instance == null) {
			instance = new YoutubeAPI();
		}
		return instance;
	}

	/**
	 * The videos found for the query, in the feed's order. duration is "any", "short", "medium" or
	 * "long".
	 */
	public List<YoutubeVideo> queryForYouTubeVideo(Context context, String query, String duration) throws Exception {
		// The same query and duration always build the same URL, so a repeat within a day is
		// answered from the cache.
		String url = Uri.parse(MusicGeekApplication.getMusicGeekProperties().getProperty("youtubeUrl"))
				.buildUpon()
				.appendQueryParameter("q", query)
				.appendQueryParameter("duration", duration)
				.appendQueryParameter("max-results", "" + MAX_RESULTS)
				.appendQueryParameter("alt", "json")
				.build().toString();
		List<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		// An answer without "feed" or "entry", such as an error answer, gives an empty list.
		JSONObject feed = LastFmApi.getJSON(context, url).optJSONObject("feed");
		JSONArray entries = feed == null ? null : feed.optJSONArray("entry");
		// The null check sits in the loop condition, so a missing array skips the loop.
		for (int i = 0; entries != null && i < entries.length(); i++) {
			YoutubeVideo video = YoutubeVideo.getYoutubeVideoFromJSON(entries.getJSONObject(i));
			if (video != null) {
				videos.add(video);
			}
		}
		return videos;
	}

	/**
	 * The embeddable video whose title names the track, preferring one that also names the artist;
	 * null when there is none.
	 */
	public YoutubeVideo getMatchedVideo(Context context, String trackName, String artistName) throws Exception {
		// A null artist becomes "", so the query is then the track name followed by one space.
		String artistText = artistName == null ? "" : artistName;
		// trackName must not be null, since it is lowercased here.
		String track = trackName.toLowerCase(Locale.US);
		String artist = artistText.toLowerCase(Locale.US);
		YoutubeVideo best = null;
		for (YoutubeVideo video : queryForYouTubeVideo(context, trackName + " " + artistText, "any")) {
			// Both sides are lowercased with Locale.US, so the match is case-blind and does not
			// depend on the device language.
			String title = video.getTitle().toLowerCase(Locale.US);
			if (video.isEmbed() && title.contains(track)) {
				// For example, track "yesterday" and artist "beatles" with titles "Yesterday
				// cover" then "Beatles - Yesterday" returns the second; without it, the first is
				// returned. An empty artist never matches here, so the first title naming the
				// track wins.
				if (artist.length() > 0 && title.contains(artist)) {
					return video;
				}
				if (best == null) {
					best = video;
				}
			}
		}
		return best;
	}
}
