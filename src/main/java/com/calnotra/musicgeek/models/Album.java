/*
 * Maps a music album between JSON, the albums table and Android Parcels. fromJsonLess builds an
 * Album from the basic JSON fields, and fromJsonMore adds tags, tracks and a wiki summary on top
 * of it. save and delete run one database transaction that also writes or removes the linked
 * Artist and Tracks in a fixed order. all and the Cursor constructor rebuild the artist and track
 * list with extra lookups, because this table holds only the artist id and scalar columns. Tags
 * and the track list exist only in memory and in the Parcel.
 */
package com.calnotra.musicgeek.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.UpgradeToNewVersionActivity;
import com.calnotra.musicgeek.database.MusicGeekDatabaseHelper;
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

@DatabaseTable(tableName = "albums")
public class Album extends Item implements Parcelable {
    private static final String TAG = "Album";

    private static final String ID_COL = "_id";
    private static final String ARTIST_COL = "artist_id";
    private static final String NAME_COL = "name";
    private static final String MBID_COL = "mbid";
    private static final String IMAGE_THUMB_COL = "image_thumb";
    private static final String IMAGE_FULL_COL = "image_full";
    private static final String SUMMARY_COL = "summary";

    private static final String NAME_JSON = "name";
    private static final String ARTIST_JSON = "artist";
    private static final String MBID_JSON = "mbid";
    private static final String IMAGE_JSON = "image";
    /**
     * Key of the URL string inside each entry of the JSON image array.
     */
    private static final String URL_JSON = "#text";
    private static final String SIZE_JSON = "size";
    /**
     * Only these two image sizes are kept: large becomes the thumbnail and extralarge the full
     * image, and any other size is ignored.
     */
    private static final String SIZE_LARGE = "large";
    private static final String SIZE_EXTRALARGE = "extralarge";

    //Parts for more
    private static final String SUMMARY_JSON = "summary";
    private static final String TOPTAGS_JSON = "toptags";
    private static final String TAG_JSON = "tag";
    private static final String TRACKS_JSON = "tracks";
    private static final String TRACK_JSON = "track";
    private static final String WIKI_JSON = "wiki";

    @DatabaseField(columnName = ID_COL, generatedId = true)
    private long id;

    /**
     * Foreign field whose column stores only the artist's id, so an Album read straight from the
     * Dao has an Artist with just its id set until all() replaces it with a full lookup.
     */
    @DatabaseField(columnName = ARTIST_COL, foreign = true)
    private Artist artist;

    @DatabaseField(columnName = NAME_COL)
    private String name;

    @DatabaseField(columnName = MBID_COL)
    private String mbid;

    @DatabaseField(columnName = IMAGE_THUMB_COL)
    private String imageThumb;

    @DatabaseField(columnName = IMAGE_FULL_COL)
    private String imageFull;

    @DatabaseField(columnName = SUMMARY_COL)
    private String summary;

    /**
     * Not a database column. It is filled from Track lookups by the Cursor constructor and all(),
     * or from JSON by fromJsonMore. save and delete iterate it, so it must be non-null before
     * either is called.
     */
    private List<Track> tracks;

    /**
     * Held only in memory and in the Parcel, never written to the albums table.
     */
    private List<String> tags;

    //db
    public Album() {}

    //db
    public Album(Context context, Cursor cursor) {
        // Columns are looked up by name, so the cursor must include every albums column. The
        // artist and the track list are fetched by separate lookups rather than from the cursor.
        this.id = cursor.getLong(cursor.getColumnIndex(ID_COL));
        long artist_id = cursor.getLong(cursor.getColumnIndex(ARTIST_COL));
        this.artist = Artist.find_by_id(context, artist_id);
        this.name = cursor.getString(cursor.getColumnIndex(NAME_COL));
        this.mbid = cursor.getString(cursor.getColumnIndex(MBID_COL));
        this.imageThumb = cursor.getString(cursor.getColumnIndex(IMAGE_THUMB_COL));
        this.imageFull = cursor.getString(cursor.getColumnIndex(IMAGE_FULL_COL));
        this.summary = cursor.getString(cursor.getColumnIndex(SUMMARY_COL));
        this.tracks = Track.allTracksByAlbum(context, this.id);
    }

    /**
     * The artist is created from its name alone, with no id or mbid. Tags and tracks stay null
     * until they are set.
     */
    public Album(String artistName, String name, String mbid, String imageThumb, String imageFull) {
        this.artist = new Artist(artistName);
        this.name = name;
        this.mbid = mbid;
	    this.imageThumb = imageThumb;
	    this.imageFull = imageFull;
    }

    public Album(String artistName, String name, String mbid, String imageThumb, String imageFull, List<String> tags, List<Track> tracks) {
        this(artistName, name, mbid, imageThumb, imageFull);
        this.tags = tags;
        this.tracks = tracks;
    }
	
    /**
     * Builds on fromJsonLess, then reads the optional toptags.tag names, tracks.track entries and
     * wiki.summary. When a part is missing, tags becomes an empty list, summary an empty string,
     * and tracks stays null. Any exception, including the one setSummary throws when fromJsonLess
     * returned null, makes the method log it and return null, never a partly filled Album.
     */
    public static Album fromJsonMore(JSONObject album, boolean artistObject) {
        Album newAlbum = null;
		try {
            newAlbum = fromJsonLess(album, artistObject);

			//get tags
            List<String> tags = new ArrayList<>();
			if (album.optJSONObject(TOPTAGS_JSON) != null) {
				// optJSONArray lets a toptags object without a tag array yield no tags instead of
				// throwing, but each element that is present must have a name.
				JSONArray tagArray = album.getJSONObject(TOPTAGS_JSON).optJSONArray(TAG_JSON);
				if (tagArray != null) {
					for (int i=0; i<tagArray.length(); i++) {
						JSONObject thisTag = tagArray.getJSONObject(i);
                        tags.add(thisTag.getString(NAME_JSON));
					}
				}
			}

			//get tracks
			if (album.optJSONObject(TRACKS_JSON) != null
			        && album.optJSONObject(TRACKS_JSON).optJSONArray(TRACK_JSON) != null) {
				// Both levels were checked with opt calls above, so these get calls only throw if
				// an array element is not an object.
				JSONArray trackArray = album.getJSONObject(TRACKS_JSON).getJSONArray(TRACK_JSON);
                List<Track> tracks = new ArrayList<>();

				for (int i=0; i<trackArray.length(); i++) {
					JSONObject thisTrack = trackArray.getJSONObject(i);
                    tracks.add(Track.fromJsonLess(thisTrack));
				}
                newAlbum.setTracks(tracks);
			}

			//get wiki bio
			String bio = "";
			// A wiki object that lacks summary throws here, and the whole album is discarded.
			if (album.optJSONObject(WIKI_JSON) != null){
				bio = album.getJSONObject(WIKI_JSON).getString(SUMMARY_JSON);
			}
            newAlbum.setSummary(bio);

			newAlbum.setTags(tags);
		} catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            newAlbum = null;
        }
        return newAlbum;
    }

    /**
     * Requires the name, mbid, artist and image keys; a missing one throws, is logged and gives
     * null. artistObject says whether artist is a nested object, read through Artist.fromJsonLess,
     * or a plain string. The last large entry becomes the thumbnail and the last extralarge entry
     * the full image. For example, [small, large:a, extralarge:b] gives thumb a and full b, and a
     * size that never appears leaves its field null.
     */
    public static Album fromJsonLess(JSONObject album, boolean artistObject) {
        Album newAlbum = null;

        try {
			String name = album.getString(NAME_JSON);
			String mbid = album.getString(MBID_JSON);

            String artistName;
            if (artistObject) {
                artistName = Artist.fromJsonLess(album.getJSONObject(ARTIST_JSON)).getName();
            } else {
                artistName = album.getString(ARTIST_JSON);
            }

			String imageThumb = null;
			String imageFull = null;
			JSONArray imageArray = album.getJSONArray(IMAGE_JSON);
			for (int i=0; i<imageArray.length(); i++) {
				JSONObject thisImage = imageArray.getJSONObject(i);
				if (thisImage.getString(SIZE_JSON).equals(SIZE_LARGE)) {
					imageThumb = thisImage.getString(URL_JSON);
				} else if (thisImage.getString(SIZE_JSON).equals(SIZE_EXTRALARGE)) {
					imageFull = thisImage.getString(URL_JSON);
				}
			}

            newAlbum = new Album(artistName, name, mbid, imageThumb, imageFull);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return newAlbum;
    }

    /**
     * Returns true only when the transaction commits. If the app runs with restriction and
     * getCount is 3 or more, nothing is written, the upgrade screen opens and false is returned.
     * For example, a count of 2 saves and a count of 3 does not. That branch casts context to
     * Activity, so context must be one there.
     */
    public boolean save(final Context context) {
        boolean saved = false;
        if (!MusicGeekApplication.isWithRestriction() || getCount(context) < 3) {
            try {
                ConnectionSource connectionSource = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
                TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                    public Void call() throws Exception {
                        //order is very important here
                        artist.save(context);
                        // The artist is saved first so its generated id exists when this row's
                        // artist_id is written. The album row goes in before the loop sets it on
                        // each track and saves them.
                        getDao(context).createOrUpdate(Album.this);
                        for (Track track : tracks) {
                            track.setAlbum(Album.this);
                            // Only tracks with at least one video are written. The rest are linked
                            // in memory only. A track that fails to save rolls the album back.
                            if (track.getVideos() != null && !track.getVideos().isEmpty()
                                    && !track.save(context)) {
                                // Throwing from the callable makes TransactionManager roll back
                                // the artist, the album and any tracks already written in this
                                // call.
                                throw new SQLException("Track " + track.getName() + " was not saved");
                            }
                        }
                        return null;
                    }
                });
                saved = true;
            } catch (SQLException e) {
                // Any SQLException from the transaction, including the one thrown above, ends here
                // and yields false.
                Log.e(TAG, e.getMessage(), e);
                saved = false;
            }
        } else {
            ((Activity) context).startActivity(new Intent(context, UpgradeToNewVersionActivity.class));
        }
        return saved;
    }

    /**
     * Returns null when no row has this id or the query throws. The result comes straight from the
     * Dao, so tracks and tags are null and the artist holds only its id.
     */
    public static Album find_by_id(Context context, long id) {
        Album found = null;
        try{
            found = getDao(context).queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return found;
    }

    /**
     * Deletes every track, then the artist, then the album row in one transaction, and returns
     * false if a SQLException escapes. tracks must be non-null.
     */
    public boolean delete(final Context context) {

        try {
            ConnectionSource connectionSource = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                public Void call() throws Exception {
                    //order is very important here
                    for (Track track : tracks) {
                        track.delete(context);
                    }
                    artist.delete(context);
                    getDao(context).delete(Album.this);
                    return null;
                }
            });
            return true;
        }
        catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Row count of the albums table, or 0 if the count query throws, which save then treats as
     * under the limit.
     */
    public static long getCount(Context context) {
        long count = 0;
        try {
            count = getDao(context).countOf();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return count;
    }

    /**
     * Each album from queryForAll gets its track list from Track.allTracksByAlbum and a full
     * Artist lookup in place of the id-only artist. If anything throws, the list built so far is
     * returned, which is the empty list when the first query fails.
     */
    public static List<Album> all(Context context) {
        List<Album> albums = new ArrayList<>();
        try {
            albums = getDao(context).queryForAll();
            for (Album album : albums) {
                List<Track> tracks = Track.allTracksByAlbum(context, album.getId());
                for (Track track : tracks) {
                    Track.find_by_id(context, track.getId());
                }
                album.setTracks(tracks);
                album.setArtist(Artist.find_by_id(context, album.getArtist().getId()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return albums;
    }

    /**
     * Taken from the user database helper, whose connection source save and delete also use for
     * their transactions.
     */
    private static Dao<Album,Long> getDao(Context context) throws SQLException {
        return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoAlbum();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Artist getArtist() {
        return this.artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    /**
     * artist must be set, or this throws NullPointerException.
     */
    public String getArtistName() {
        return artist.getName();
    }

    public void setTitle(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public String getMbid() {
        return mbid;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public String getImageThumb() {
        return this.imageThumb;
    }

    public void setImageThumb(String image_url) {
        this.imageThumb = image_url;
    }

    public String getImageFull() {
        return this.imageFull;
    }

    public void setImageFull(String imageFull) {
        this.imageFull = imageFull;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public String getType() {
        return ALBUM_TYPE;
    }

    /**
     * Lists show the large thumbnail rather than the extralarge image.
     */
    @Override
    public String getImage() {
        return getImageThumb();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The write order must match readFromParcel exactly: id, name, mbid, tracks, thumb, full,
     * summary, tags, artist.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.name);
        out.writeString(this.mbid);
        out.writeList(this.tracks);
        out.writeString(this.imageThumb);
        out.writeString(this.imageFull);
        out.writeString(this.summary);
        out.writeList(this.tags);
        out.writeParcelable(artist, flags);
    }

    /**
     * Both lists are created fresh before reading, so a list written as null comes back empty
     * rather than null.
     */
    public void readFromParcel(Parcel in){
        this.id = in.readLong();
        this.name = in.readString();
        this.mbid = in.readString();

        this.tracks = new ArrayList<>();
        in.readList(this.tracks, Track.class.getClassLoader());

        this.imageThumb = in.readString();
        this.imageFull = in.readString();
        this.summary = in.readString();

        this.tags = new ArrayList<>();
        in.readList(this.tags, String.class.getClassLoader());

        // Goes through Artist's own parcel format, which does not carry the artist id.
        this.artist = in.readParcelable(Artist.class.getClassLoader());
    }

    /**
     * Parcelable creator that delegates to the Parcel constructor, which in turn calls
     * readFromParcel.
     */
    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public Album(Parcel in) {
        readFromParcel(in);
    }
}
