/*
 * Represents a track stored in the "tracks" table, built from JSON objects, a database cursor, a
 * parcel or another track. Videos are held in memory and persisted as TrackVideo rows. save writes
 * the track and then its video links in one transaction, delete removes the links and then the
 * track, and find_by_id and allTracksByAlbum reattach the videos on load. The image URL lives only
 * in memory, so fromJsonWithImage sets it and it is lost after a reload or a parcel round trip.
 */
package com.calnotra.musicgeek.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.calnotra.musicgeek.database.MusicGeekDatabaseHelper;
import com.calnotra.musicgeek.utils.TimeUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "tracks")
public class Track extends Item implements Parcelable {
	
	private static final String NAME_COL = "name";
	private static final String MBID_COL = "mbid";
	private static final String DURATION_COL = "duration";	
	private static final String ALBUM_COL = "albumName";
	private static final String ARTIST_COL = "artistName";
	private static final String ID_COL = "_id";
	private static final String ALBUM_ID_COL = "album_id";
	
	
	
	private static final String NAME_JSON = "name";
	private static final String MBID_JSON = "mbid";
	private static final String DURATION_JSON = "duration";	
	private static final String ALBUM_JSON = "album";
	private static final String ARTIST_JSON = "artist";
	private static final String IMAGE_URL_JSON = "#text";
	private static final String IMAGE_JSON = "image";
	private static final String SIZE_JSON = "size";	
	/**
	 * The id is 0 until the row is inserted; a track with id 0 has no row, so createOrUpdate
	 * inserts it and fills in the id.
	 */
	@DatabaseField(columnName = ID_COL, generatedId = true)
	private long id;
	
	@DatabaseField(columnName = NAME_COL)
	private String name;
	
	@DatabaseField(columnName = MBID_COL)
	private String mbid;
	
	@DatabaseField(columnName = DURATION_COL)
	private String duration;
	
	@DatabaseField(columnName = ARTIST_COL)
	private String artistName;
	
	@DatabaseField(columnName = ALBUM_COL)
	private String albumTitle;
	
	/**
	 * Only the album's id is stored, in album_id.
	 */
	@DatabaseField(columnName=ALBUM_ID_COL, foreign=true)
	private Album album;
	
	/**
	 * Not columns: videos come from TrackVideo rows, and imageUrl is neither stored nor parcelled.
	 */
	private List<YoutubeVideo> videos;
	private String imageUrl;
	private static final String TAG = "Track";
	
	public Track() {
		
	}
	
	/**
	 * Reads the cursor's current row using the column names the annotations use, and resolves
	 * album_id to an Album through a separate lookup.
	 */
	public Track(Context context, Cursor cur) {
		this.id = cur.getLong(cur.getColumnIndex(ID_COL));
		this.name = cur.getString(cur.getColumnIndex(NAME_COL));
		this.mbid = cur.getString(cur.getColumnIndex(MBID_COL));
		this.duration = cur.getString(cur.getColumnIndex(DURATION_COL));
		this.artistName = cur.getString(cur.getColumnIndex(ARTIST_COL));
		this.albumTitle = cur.getString(cur.getColumnIndex(ALBUM_COL));
		long album_id = cur.getLong(cur.getColumnIndex(ALBUM_ID_COL));
		this.album = Album.find_by_id(context, album_id);
	}
	
	public Track(String name, String mbid, String duration) {
		this.name = name;
		this.mbid = mbid;
		this.duration = duration;
	}
	
	/**
	 * Copies no id, album or image, so saving the copy inserts a new row. The videos list is
	 * shared by reference, not copied, so both tracks see later changes to it.
	 */
	public Track(Track track) {
		this.name = track.getName();
		this.mbid = track.getMbid();
		this.duration = track.getDuration();
		this.artistName = track.getArtistName();
		this.albumTitle = track.getAlbumTitle();
		this.videos = track.getVideos();
	}
	
	public static Track fromJsonWithImage(JSONObject trackJSON) {
		Track track = null;
		try {
			// name and mbid are required, and a missing key throws so the method returns null;
			// duration is optional and comes back empty when absent.
			String name = trackJSON.getString(NAME_JSON);
			String mbid = trackJSON.getString(MBID_JSON);
			String duration = trackJSON.optString(DURATION_JSON);
			track = new Track(name, mbid, duration);	
			JSONArray imagesJSON = trackJSON.optJSONArray(IMAGE_JSON);
			if (imagesJSON != null && imagesJSON.length() > 0) {
				// Every entry with size "extralarge" sets the image, so the last such entry wins;
				// entries of other sizes are ignored.
				for (int i = 0; i < imagesJSON.length(); i++) {
					JSONObject imageJSON = imagesJSON.getJSONObject(i);
					if (imageJSON != null && imageJSON.optString(SIZE_JSON) != null && imageJSON.optString(SIZE_JSON).equals("extralarge") && imageJSON.optString(IMAGE_URL_JSON) != null) {
						track.setImage(imageJSON.optString(IMAGE_URL_JSON));
					}
				}
			}
			// The artist may be a JSON object or a plain string; when fromJsonLess yields null,
			// the plain string value is used as the name.
			Artist artist = Artist.fromJsonLess(trackJSON.optJSONObject(ARTIST_JSON));	
			
			if (artist == null) {
				track.setArtistName(trackJSON.optString(ARTIST_JSON));
			} else {
				track.setArtistName(artist.getName());
			}
			
			// Only tracks with a name, an artist and an extralarge image are returned; for
			// example, a result whose images are all "medium" gives null.
			if (TextUtils.isEmpty(track.getName()) || TextUtils.isEmpty(track.getArtistName()) || TextUtils.isEmpty(track.getImage())) {
				track = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			track = null;
		}
		return track;
	}
	
	/**
	 * Unlike fromJsonWithImage, this reads no image and filters nothing out once name and mbid
	 * parse; the album title is taken from an album object when one is present.
	 */
	public static Track fromJsonLess(JSONObject trackJSON) {
		Track track = null;
		try {
			String name = trackJSON.getString(NAME_JSON);
			String mbid = trackJSON.getString(MBID_JSON);
			String duration = trackJSON.optString(DURATION_JSON);
			Artist artist = Artist.fromJsonLess(trackJSON.optJSONObject(ARTIST_JSON));
			if (artist == null) {
				artist = new Artist();
				
				artist.setName(trackJSON.optString(ARTIST_JSON));
			}
			
			Album album = null;
			if (trackJSON.optJSONObject(ALBUM_JSON) != null) {
				album = Album.fromJsonLess(trackJSON.optJSONObject(ALBUM_JSON), false);
			}
			track = new Track(name, mbid, duration);
			if (artist != null) {
				track.setArtistName(artist.getName());
			}
			if (album != null) {
				track.setAlbumTitle(album.getTitle());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			track = null;
		}
		return track;
	}
	
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		public Track[] newArray(int size) {
			return new Track[size];
		}
	};
	
	public Track(Parcel in) {
		readFromParcel(in);		
	}
	
	/**
	 * The track is written first so it has an id for its TrackVideo rows, and both go in one
	 * transaction. videos must not be null, or the loop throws inside the transaction. Returns
	 * whether the transaction committed.
	 */
	public boolean save(final Context context) {
		try {
			ConnectionSource connectionSource = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
			Callable<Void> callable = new Callable<Void>() {
 
				@Override
				public Void call() throws Exception {
					getDao(context).createOrUpdate(Track.this);
					for (YoutubeVideo video : videos) {
						TrackVideo trackVideo = new TrackVideo(Track.this, video);
						trackVideo.save(context);
					}
					return null;
				}
 
			};
			// callInTransaction rolls back on any exception from the callable and rethrows it as a
			// SQLException, which the catch turns into false.
			TransactionManager.callInTransaction(connectionSource, callable);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return false;
	}
	
	public boolean delete(final Context context) {
		
		try {
			ConnectionSource connectionSource = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
			Callable<Void> callable = new Callable<Void>() {
 
				@Override
				public Void call() throws Exception {
					// The link rows go before the track row in one transaction, so a failure
					// leaves both in place.
					TrackVideo.delete(context, Track.this.id);
					getDao(context).delete(Track.this);
					return null;
				}
 
			};
			TransactionManager.callInTransaction(connectionSource, callable);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return false;
	}
	
	public static List<Track> allTracksByAlbum(Context context, long album_id) {
		List<Track> tracks = new ArrayList<Track>();
		try {
			// Each album track gets its videos attached; if an exception occurs, either the empty
			// list or the queried tracks are returned as far as they got.
			tracks = getDao(context).queryForEq(ALBUM_ID_COL, album_id);
			for (Track track : tracks) {
				List<YoutubeVideo> vs = TrackVideo.findByTrackId(context, track.getId());
				track.setVideos(vs);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return tracks;
	}
	
	public static List<Track> all(Context context) {
		List<Track> tracks = null;
		try {
			// Returns null on failure, and the tracks it returns carry no videos.
			tracks = getDao(context).queryForAll();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return tracks;
	}
	
	public static Track find_by_id(Context context, long id) {
		Track track = null;
		
		try {
			// For a missing id, queryForId returns null, so setVideos throws and the catch returns
			// null; any other exception here also gives null.
			track = getDao(context).queryForId(id);
			List<YoutubeVideo> videos = TrackVideo.findByTrackId(context, id);
			track.setVideos(videos);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			track = null;
		}
		
		return track;
	}
	
	private static Dao<Track, Long> getDao(Context context) throws SQLException {
		return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoTrack();
	}
	
	/**
	 * On the first call videos is null, so no TrackVideo rows are deleted; otherwise every link
	 * for this id is deleted and the list is cleared. Either way the track ends with just this
	 * video, and save rewrites the track and one link, so a track with three videos ends with one.
	 */
	public void replaceVideo(Context context, YoutubeVideo video) {
		if (videos == null) {
			videos = new ArrayList<YoutubeVideo>();
		} else {
			TrackVideo.delete(context, id);
			videos.clear();
		}
		videos.add(video);		
		save(context);
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String getMbid() {
		return mbid;
	}
	
	public String getDuration() {
		return duration;
	}
	/**
	 * duration is parsed as seconds. A null, empty or non-numeric value, such as the "" that JSON
	 * without a duration gives, falls back to "00:00".
	 */
	public String getDurationText() {
		String timeStr = "00:00";
		try {			
			timeStr = TimeUtils.getTimeTextFromSec(Integer.parseInt(duration));
		} catch (Exception e) {
			
		}
		return timeStr;
	}
	
	public String getArtistName() {
		return artistName;
	}
	
	public String getAlbumTitle() {
		return albumTitle;
	}
	
	public void setVideos(List<YoutubeVideo> videos) {
		this.videos = videos;
	}
	
	public List<YoutubeVideo> getVideos() {
		return videos;
	}
	
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
	public Album getAlbum() {
		return album;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match readFromParcel. Album and image are not parcelled, so a track
		// read back has neither.
		out.writeLong(id);
		out.writeString(name);
		out.writeString(mbid);
		out.writeString(duration);
		out.writeString(artistName);
		out.writeString(albumTitle);
		out.writeList(videos);
	}
	
	public void readFromParcel(Parcel in) {
		id = in.readLong();
		name = in.readString();
		mbid = in.readString();
		duration = in.readString();
		artistName = in.readString();
		albumTitle = in.readString();
		List<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		in.readList(videos, YoutubeVideo.class.getClassLoader());
		this.videos = videos;
	}
	
	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getImage() {
		return imageUrl;
	}

	@Override
	public String getType() {
		return "Track";
	}

	public void setImage(String url) {
		this.imageUrl = url;
	}

	
}
