/*
 * Builds a Last.fm request URL from a method name and parameter pairs, fetches its JSON through
 * getJSON, and turns the list or object inside it into model objects. getJSON answers from
 * APICache when it can, and otherwise from the network; it caches only answers without an "error"
 * key. The list methods share items to cope with the service giving either an array or a single
 * object, and share add to skip items the models reject. YoutubeAPI also uses getJSON, so both
 * services share one cache.
 */
package com.calnotra.musicgeek.api;

import android.content.Context;
import android.net.Uri;

import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.cache.APICache;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.network.ErrorHandler;
import com.calnotra.musicgeek.network.NetworkUtils;
import com.foxykeep.datadroid.exception.ConnectionException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls of the Last.fm web service (API 2.0, JSON). The address and key come from
 * res/raw/musicgeek.properties; answers are kept in APICache by request URL. A failed request
 * throws, and an error answer of the service gives null or an empty list.
 */
public class LastFmApi {
	private static final String TAG = "LastFmApi";
	/**
	 * Sent as limit only by the tag lists; the searches send no limit and get the service's
	 * default page size.
	 */
	public static final int PER_PAGE = 15;

	public static List<Track> getChartTopTracks(Context context) throws Exception {
		// The chart call has no parameters, so its URL, and with it its cache entry, is the same
		// on every call.
		JSONObject json = request(context, "chart.getTopTracks");
		List<Track> tracks = new ArrayList<Track>();
		for (JSONObject item : items(json, "tracks", "track")) {
			add(tracks, Track.fromJsonWithImage(item));
		}
		return tracks;
	}

	public static List<Album> getTopAlbums(Context context, String tag, int page) throws Exception {
		// For example, tag "rock" and page 2 add tag=rock&page=2&limit=15 to the URL.
		JSONObject json = request(context, "tag.getTopAlbums", "tag", tag, "page", "" + page, "limit", "" + PER_PAGE);
		List<Album> albums = new ArrayList<Album>();
		for (JSONObject item : items(json, "albums", "album")) {
			add(albums, Album.fromJsonLess(item, true));
		}
		return albums;
	}

	public static List<Artist> getTopArtist(Context context, String tag, int page) throws Exception {
		JSONObject json = request(context, "tag.getTopArtists", "tag", tag, "page", "" + page, "limit", "" + PER_PAGE);
		return artists(items(json, "topartists", "artist"));
	}

	public static List<Track> getTopTrack(Context context, String tag, int page) throws Exception {
		JSONObject json = request(context, "tag.getTopTracks", "tag", tag, "page", "" + page, "limit", "" + PER_PAGE);
		return tracks(items(json, "toptracks", "track"));
	}

	/**
	 * The searches take a page from 1 on; 0 asks for the service's first page.
	 */
	public static List<Album> searchAlbum(Context context, String keywords, int page) throws Exception {
		// A page of 0 becomes null, and request then leaves the page parameter out.
		JSONObject json = request(context, "album.search", "album", keywords, "page", pageOrNull(page));
		List<Album> albums = new ArrayList<Album>();
		// Search lists sit one level deeper, under "results"; if that is missing, optJSONObject
		// gives null and items returns an empty list.
		for (JSONObject item : items(json.optJSONObject("results"), "albummatches", "album")) {
			add(albums, Album.fromJsonLess(item, false));
		}
		return albums;
	}

	public static List<Artist> searchArtist(Context context, String keywords, int page) throws Exception {
		JSONObject json = request(context, "artist.search", "artist", keywords, "page", pageOrNull(page));
		return artists(items(json.optJSONObject("results"), "artistmatches", "artist"));
	}

	public static List<Track> searchTrack(Context context, String keywords, int page) throws Exception {
		JSONObject json = request(context, "track.search", "track", keywords, "page", pageOrNull(page));
		return tracks(items(json.optJSONObject("results"), "trackmatches", "track"));
	}

	/**
	 * The album with its tracks, tags and summary, found by its mbid or else by artist and name.
	 */
	public static Album getAlbumInfo(Context context, Album album) throws Exception {
		// All three pairs are passed, and request drops whichever is null or empty, so an album
		// without an mbid is asked for by artist and title only.
		JSONObject json = request(context, "album.getInfo", "mbid", album.getMbid(),
				"artist", album.getArtistName(), "album", album.getTitle());
		// An error answer has no "album" key, so it gives null rather than throwing.
		JSONObject info = json.optJSONObject("album");
		return info == null ? null : Album.fromJsonMore(info, false);
	}

	public static Artist getArtistInfo(Context context, Artist artist) throws Exception {
		JSONObject json = request(context, "artist.getInfo", "mbid", artist.getMbid(), "artist", artist.getName());
		JSONObject info = json.optJSONObject("artist");
		return info == null ? null : Artist.fromJsonFull(info);
	}

	public static List<Album> getTopArtistAlbums(Context context, Artist artist) throws Exception {
		// As in getArtistInfo, a missing mbid is simply left out of the URL.
		JSONObject json = request(context, "artist.getTopAlbums", "mbid", artist.getMbid(), "artist", artist.getName());
		List<Album> albums = new ArrayList<Album>();
		for (JSONObject item : items(json, "topalbums", "album")) {
			add(albums, Album.fromJsonLess(item, true));
		}
		return albums;
	}

	private static String pageOrNull(int page) {
		// For example, 3 gives "3", and 0 or a negative page gives null.
		return page > 0 ? "" + page : null;
	}

	private static List<Artist> artists(List<JSONObject> items) {
		List<Artist> artists = new ArrayList<Artist>();
		for (JSONObject item : items) {
			add(artists, Artist.fromJsonLess(item));
		}
		return artists;
	}

	private static List<Track> tracks(List<JSONObject> items) {
		List<Track> tracks = new ArrayList<Track>();
		for (JSONObject item : items) {
			add(tracks, Track.fromJsonLess(item));
		}
		return tracks;
	}

	/** Items that the models could not read are left out. */
	private static <T> void add(List<T> list, T item) {
		// The model factories may give null for an entry they cannot read; such entries are
		// skipped, so a list can be shorter than the answer.
		if (item != null) {
			list.add(item);
		}
	}

	/**
	 * The objects of parent[listKey][itemKey], which the service gives as an array, or as one
	 * object when there is a single item.
	 */
	private static List<JSONObject> items(JSONObject parent, String listKey, String itemKey) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		// A null parent or a missing list key gives an empty list rather than null.
		JSONObject list = parent == null ? null : parent.optJSONObject(listKey);
		if (list != null) {
			JSONArray array = list.optJSONArray(itemKey);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					items.add(array.optJSONObject(i));
				}
			} else if (list.optJSONObject(itemKey) != null) {
				items.add(list.optJSONObject(itemKey));
			}
		}
		return items;
	}

	/**
	 * Calls a method with its parameters given as name, value pairs; empty values are left out.
	 */
	private static JSONObject request(Context context, String method, String... params) throws Exception {
		// The base URL and API key are read from the properties on every call, followed by the
		// fixed method, api_key and format parameters.
		Uri.Builder uri = Uri.parse(MusicGeekApplication.getMusicGeekProperties().getProperty("lastfmUrl"))
				.buildUpon()
				.appendQueryParameter("method", method)
				.appendQueryParameter("api_key", MusicGeekApplication.getMusicGeekProperties().getProperty("lastfmApiKey"))
				.appendQueryParameter("format", "json");
		// params must have an even length, as name then value; the pairs are appended in the order
		// given.
		for (int i = 0; i < params.length; i += 2) {
			// For example, an mbid of "" adds nothing, so the service sees only the other
			// parameters.
			if (params[i + 1] != null && params[i + 1].length() > 0) {
				uri.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		// The finished URL is also the cache key, so the same call with the same values hits the
		// same cache entry.
		return getJSON(context, uri.build().toString());
	}

	/**
	 * The answer at this URL from APICache, or else from the network; only answers that are not
	 * the service's error answer are kept.
	 */
	static JSONObject getJSON(Context context, String url) throws Exception {
		APICache cache = APICache.getInstance(context);
		// A hit skips the network entirely; the cached text is parsed again on each call.
		String body = cache.get(url);
		if (body != null) {
			return new JSONObject(body);
		}
		// A one-element array lets the anonymous handler record the failure, since a local
		// variable it uses must be effectively final.
		final Exception[] failure = new Exception[1];
		body = NetworkUtils.getResponse(context, url, new ErrorHandler() {
			public void handleRestClientException(ConnectionException exception) {
				failure[0] = exception;
			}

			public void handleOtherException(Exception exception) {
				failure[0] = exception;
			}
		}, NetworkUtils.METHOD_GET);
		if (body == null) {
			// A failure reported by the handler is rethrown as it is; with no answer and no
			// reported failure, an IOException naming the URL is thrown.
			throw failure[0] != null ? failure[0] : new IOException("No answer from " + url);
		}
		JSONObject json = new JSONObject(body);
		// Error answers still go back to the caller but are not cached, so the next call tries the
		// network again.
		if (!json.has("error")) {
			cache.put(url, body);
		}
		return json;
	}
}
