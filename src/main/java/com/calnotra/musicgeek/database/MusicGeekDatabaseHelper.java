/*
 * Defines the table names and a UriMatcher for content URIs under one authority, which decides
 * what URI a change notification is sent on. The nested OrmLite open helper creates the seven
 * model tables when the database is first made and caches one DAO per model class, each built on
 * first request. getUserDbHelper hands out one helper shared across the process, counting each
 * request. Callers fetch the helper, then its DAOs or read-only connection, and call notifyChange
 * with a collection URI after writes.
 */
package com.calnotra.musicgeek.database;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.PlayListTrack;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.TrackVideo;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicGeekDatabaseHelper {
	private static final String TAG = "MusicGeekDatabaseHelper";

	private static final String USER_DATABASE_NAME = "musicgeek.db";
	/**
	 * Passed to the open helper; because onUpgrade does nothing, raising it changes no table.
	 */
	private static final int USER_DATABASE_VERSION = 1;
	public static final String TABLE_YOUTUBE_VIDEO = "videos";
	public static final String TABLE_TRACKS = "tracks";
	public static final String TABLE_TRACK_VIDEO = "track_video";
	public static final String TABLE_PLAYLIST = "playlists";
	public static final String TABLE_PLAYLIST_TRACK = "playlist_track";
	public static final String TABLE_ARTIST = "artists";
	public static final String TABLE_ALBUM = "albums";

	public static final String AUTHORITY = "com.lensguide.data";
	/**
	 * Codes for URIs: even ones mark a single row whose last segment is a number (the "/#"
	 * pattern), the others a whole table; PLAYLIST_ID and PLAYLISTS break this pattern.
	 */
	private static final int ALBUMS = 1;
	private static final int ALBUM_ID = 2;
	private static final int ARTISTS = 3;
	private static final int ARTIST_ID = 4;
	private static final int TRACKS = 5;
	private static final int TRACK_ID = 6;
	private static final int VIDEOS = 7;
	private static final int VIDEO_ID = 8;
	private static final int PLAYLIST_ID = 9;
	private static final int PLAYLISTS = 10;

	/**
	 * match returns NO_MATCH (-1) for URIs not registered below.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, TABLE_ALBUM, ALBUMS);
		sUriMatcher.addURI(AUTHORITY, TABLE_ALBUM + "/#", ALBUM_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_ARTIST, ARTISTS);
		sUriMatcher.addURI(AUTHORITY, TABLE_ARTIST + "/#", ARTIST_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_TRACKS, TRACKS);
		sUriMatcher.addURI(AUTHORITY, TABLE_TRACKS + "/#", TRACK_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_YOUTUBE_VIDEO, VIDEOS);
		sUriMatcher.addURI(AUTHORITY, TABLE_YOUTUBE_VIDEO + "/#", VIDEO_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST, PLAYLISTS);
		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST +"/#", PLAYLIST_ID);
	}

	/**
	 * Returns the shared helper for the <a href="http://ormlite.com/docs/home">Sqlite/ORMlite</a> database.
	 */
	public static UserDatabaseHelper getUserDbHelper(Context context) {
		return UserDatabaseHelper.getHelper(context);
	}

	/**
	 * Throws IllegalArgumentException for any URI that getNotificationUri does not accept, before
	 * the resolver is called.
	 */
	public static void notifyChange(Context context, Uri uri) {
		context.getContentResolver().notifyChange(getNotificationUri(uri), null);
	}

	public static Uri getNotificationUri(Uri baseUri) {
		int match = sUriMatcher.match(baseUri);

		switch (match) {
		case ALBUMS:
		case ARTISTS:
		case TRACKS:
		case VIDEOS:
		case PLAYLISTS:
			return baseUri;
		default:
			throw new IllegalArgumentException("Unhandled match: " + match);
		}
	}

	public static class UserDatabaseHelper extends OrmLiteSqliteOpenHelper {

		/**
		 * Incremented on each getHelper call; the helper itself is kept in the static field below.
		 */
		private static final AtomicInteger usageCounter = new AtomicInteger(0);
		private static UserDatabaseHelper helper = null;

		private Dao<Album, Long> daoAlbum;
		private Dao<Artist, Long> daoArtist;
		private Dao<Track, Long> daoTrack;
		private Dao<YoutubeVideo, Long> daoYoutubeVideo;
		private Dao<TrackVideo, Long> daoTrackVideo;
		private Dao<PlayList, Long> daoPlayList;
		private Dao<PlayListTrack, Long> daoPlayListTrack;
		/**
		 * Read-only connection opened on first request and reused afterwards.
		 */
		private DatabaseConnection readableConnectionSrc;

		public UserDatabaseHelper(Context context) {
			super(context, USER_DATABASE_NAME, null, USER_DATABASE_VERSION);
		}

		/**
		 * Returns the Database Helper instance to this class, setting it if needed.
		 */
		public static synchronized UserDatabaseHelper getHelper(Context context) {
			if (helper == null) {
				helper = new UserDatabaseHelper(context);
			}
			usageCounter.incrementAndGet();
			return helper;
		}

		@Override
		public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
			try {
				// Tables are created in this order inside one try, so a failure on one skips the
				// rest and is only logged.
				TableUtils.createTable(connectionSource, YoutubeVideo.class);
				TableUtils.createTable(connectionSource, Artist.class);
				TableUtils.createTable(connectionSource, Album.class);
				TableUtils.createTable(connectionSource, Track.class);
				TableUtils.createTable(connectionSource, TrackVideo.class);
				TableUtils.createTable(connectionSource, PlayList.class);
				TableUtils.createTable(connectionSource, PlayListTrack.class);
			} catch (Exception e) {
				Log.e(TAG, "Could not classreate new table", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		}

		// DAO Methods //

		public Dao<Album, Long> getDaoAlbum() throws SQLException {
			// Each DAO getter asks OrmLite for the DAO once and returns the stored one on later
			// calls.
			if (daoAlbum == null) daoAlbum = getDao(Album.class);
			return daoAlbum;
		}

		public Dao<Artist, Long> getDaoArtist() throws SQLException {
			if (daoArtist == null) daoArtist = getDao(Artist.class);
			return daoArtist;
		}

		public Dao<Track, Long> getDaoTrack() throws SQLException {
			if (daoTrack == null) daoTrack = getDao(Track.class);
			return daoTrack;
		}

		public Dao<YoutubeVideo, Long> getDaoYoutubeVideo() throws SQLException {
			if (daoYoutubeVideo == null) daoYoutubeVideo = getDao(YoutubeVideo.class);
			return daoYoutubeVideo;
		}

		public Dao<TrackVideo, Long> getDaoTrackVideo() throws SQLException {
			if (daoTrackVideo == null) daoTrackVideo = getDao(TrackVideo.class);
			return daoTrackVideo;
		}

		public Dao<PlayList, Long> getDaoPlayList() throws SQLException {
			if (daoPlayList == null) daoPlayList = getDao(PlayList.class);
			return daoPlayList;
		}

		public Dao<PlayListTrack, Long> getDaoPlayListTrack() throws SQLException {
			if (daoPlayListTrack == null) daoPlayListTrack = getDao(PlayListTrack.class);
			return daoPlayListTrack;
		}

		public DatabaseConnection getReadableConnectionSource() throws SQLException {
			// The connection is taken once from the helper's connection source and the same object
			// is returned after that.
			if (readableConnectionSrc == null) readableConnectionSrc = getConnectionSource().getReadOnlyConnection();
			return readableConnectionSrc;
		};

	}
}
