/*
 * Maps an artist between JSON, the artists table and Android Parcels. fromJsonLess reads the name,
 * mbid and optional image URLs, and fromJsonFull adds the bio summary. find_by_id, save, delete
 * and all go through the ORMLite Dao and report failure by their return value (null, false or -1)
 * instead of throwing. Album saves and deletes its Artist through save and delete inside Album's
 * own transactions. Tags and the similar list are not columns.
 */
package com.calnotra.musicgeek.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calnotra.musicgeek.database.MusicGeekDatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "artists")
public class Artist extends Item implements Parcelable {
    private static final String TAG = "Artist";

    private static final String ID_COL = "_id";
    private static final String NAME_COL = "name";
    private static final String MBID_COL = "mbid";
    private static final String BIO_COL = "bio";
    private static final String IMAGE_THUMB_COL = "imageThumb";
    private static final String IMAGE_FULL_COL = "imageFull";

    private static final String NAME_JSON = "name";
    private static final String ARTIST_JSON = "artist";
    private static final String MBID_JSON = "mbid";
    private static final String IMAGE_JSON = "image";
    private static final String URL_JSON = "#text";
    private static final String SIZE_JSON = "size";
    private static final String SIZE_LARGE = "large";
    private static final String SIZE_EXTRALARGE = "extralarge";
    private static final String SIMILAR_JSON = "similar";

    //Parts for more
    private static final String TAGS_JSON = "toptags";
    private static final String TAG_JSON = "tag";
    private static final String BIO_JSON = "bio";
    private static final String SUMMARY_JSON = "summary";

    /**
     * Set by the database on the first createOrUpdate; Album stores this value as its artist_id.
     */
    @DatabaseField(columnName = ID_COL, generatedId = true)
    private long id;

    @DatabaseField(columnName = NAME_COL)
    private String name;

    @DatabaseField(columnName = MBID_COL)
    private String mbid;

    /**
     * Filled from the bio.summary JSON field and stored in the bio column.
     */
    @DatabaseField(columnName = BIO_COL)
    private String shortBio;

    @DatabaseField(columnName = IMAGE_THUMB_COL)
    private String imageThumb;

    @DatabaseField(columnName = IMAGE_FULL_COL)
    private String imageFull;

    /**
     * Set only through setSimilar, and neither stored nor parceled.
     */
    private List<Artist> similar;

    /**
     * Kept in memory and in the Parcel only.
     */
    private List<String> tags;

    //db
    public Artist() {}

    //db
    public Artist(Context context, Cursor cursor) {
        // Columns are looked up by name, so the cursor must include every artists column. Tags and
        // similar stay null.
        this.id = cursor.getLong(cursor.getColumnIndex(ID_COL));
        this.name = cursor.getString(cursor.getColumnIndex(NAME_COL));
        this.mbid = cursor.getString(cursor.getColumnIndex(MBID_COL));
        this.imageFull = cursor.getString(cursor.getColumnIndex(IMAGE_FULL_COL));
        this.imageThumb = cursor.getString(cursor.getColumnIndex(IMAGE_THUMB_COL));
        this.shortBio = cursor.getString(cursor.getColumnIndex(BIO_COL));
    }

    //only the name is known
    public Artist(String name) {
        this.name = name;
    }

    /**
     * imageFull comes before imageThumb here, the reverse of the order in Album's constructor.
     */
    public Artist(String name, String mbid, String imageFull, String imageThumb, List<String> tags, String shortBio) {
        this(name, mbid, imageFull, imageThumb);
        this.tags = tags;
        this.shortBio = shortBio;
    }

    public Artist(String name, String mbid, String imageFull, String imageThumb) {
        this.name = name;
        this.mbid = mbid;
        this.imageFull = imageFull;
        this.imageThumb = imageThumb;
    }

    /**
     * Adds the optional bio.summary to fromJsonLess's result. A null from fromJsonLess is returned
     * as null, either directly or through the exception setBio throws when a bio object exists. A
     * bio object without summary throws and discards the artist.
     */
    public static Artist fromJsonFull(JSONObject artist) {
        Artist newArtist = null;

        try {
            newArtist = fromJsonLess(artist);

            //get bio
            if (artist.optJSONObject(BIO_JSON) != null) {
                newArtist.setBio(artist.getJSONObject(BIO_JSON).getString(SUMMARY_JSON));
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            newArtist = null;
        }

        return newArtist;
    }

    /**
     * Only name and mbid are required, and a missing image array leaves both URLs null. A large
     * entry becomes the thumbnail and an extralarge entry the full image, with later entries of
     * the same size overwriting earlier ones. Any JSON error is logged and gives null.
     */
    public static Artist fromJsonLess(JSONObject artist) {
        Artist newArtist = null;

        try {
            String name = artist.getString(NAME_JSON);
            String mbid = artist.getString(MBID_JSON);

            String imageThumb = null;
            String imageFull = null;
            JSONArray imageArray = artist.optJSONArray(IMAGE_JSON);
            if (imageArray != null) {
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject thisImage = imageArray.getJSONObject(i);
                    if (thisImage.getString(SIZE_JSON).equals(SIZE_LARGE)) {
                        imageThumb = thisImage.getString(URL_JSON);
                    } else if (thisImage.getString(SIZE_JSON).equals(SIZE_EXTRALARGE)) {
                        imageFull = thisImage.getString(URL_JSON);
                    }
                }
            }

            newArtist = new Artist(name, mbid, imageFull, imageThumb);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return newArtist;
    }

    /**
     * Returns null when the id has no row or the query throws.
     */
    public static Artist find_by_id(Context context, long id) {
        Artist found = null;
        try {
            found = getDao(context).queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return found;
    }

    /**
     * Returns true when createOrUpdate reports an insert or an update. An exception is logged and
     * gives false instead of propagating to the caller.
     */
    public boolean save(Context context) {
        boolean saved = false;
        try {
            Dao.CreateOrUpdateStatus createOrUpdateStatus = getDao(context).createOrUpdate(this);
            if (createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated()) {
                saved = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return saved;
    }

    /**
     * Returns the number of rows removed (0 if none matched), or -1 if the delete threw.
     */
    public int delete(Context context) {
        int deletedCount = -1;
        try {
            deletedCount = getDao(context).delete(this);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return deletedCount;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public static List<Artist> all(Context context) {
        List<Artist> all = null;
        try {
            all = getDao(context).queryForAll();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return all;
    }

    private static Dao<Artist,Long> getDao(Context context) throws SQLException {
        return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoArtist();
    }
	
    public Artist(Parcel in) {
        readFromParcel(in);
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageFull() {
        return this.imageFull;
    }

    public void setImageFull(String imageFull) {
        this.imageFull = imageFull;
    }

    public String getImageThumb() {
        return this.imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getMbid() {
        return this.mbid;
    }
    
    public void setBio(String bio) {
        this.shortBio = bio;
    }

    public String getBio() {
        return this.shortBio;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSimilar(List<Artist> similar) {
        this.similar = similar;
    }

    public List<Artist> getSimilar() {
        return this.similar;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getType() {
        return Item.ARTIST_TYPE;
    }

    @Override
    public String getImage() {
        return this.getImageThumb();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel: name, mbid, full, thumb, bio, tags. id and
     * similar are not written, so an Artist rebuilt from a Parcel has id 0 and similar null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.mbid);
        out.writeString(this.imageFull);
        out.writeString(this.imageThumb);
        out.writeString(this.shortBio);
        out.writeList(this.tags);
    }

    public void readFromParcel(Parcel in){
        this.name = in.readString();
        this.mbid = in.readString();
        this.imageFull = in.readString();
        this.imageThumb = in.readString();
        this.shortBio = in.readString();
        // A tags list written as null reads back as an empty list.
        this.tags = new ArrayList<>();
        in.readList(this.tags, String.class.getClassLoader());
    }

    /**
     * Parcelable creator that delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        public Artist createFromParcel(Parcel source) {
            return new Artist(source);
        }
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
