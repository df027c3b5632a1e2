/*
 * Holds one YouTube video's id, title, duration in seconds, thumbnail URL and two access flags,
 * and moves it between a JSON feed entry, the videos table, a Cursor and a Parcel.
 * getYoutubeVideoFromJSON builds an unsaved instance from a feed entry; save, delete, all and
 * find_by_id go through the shared DAO and log errors instead of throwing. The embed and syndicate
 * flags have no database column, so they survive only in memory and in parcels, and rows rebuilt
 * from a Cursor get both set to true.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "videos")
public class YoutubeVideo implements Parcelable {
	private static final String TAG = "YoutubeVideo";
	
	private static final String ID_COL = "_id";
	private static final String VIDEO_ID_COL = "video_id";
	private static final String TITLE_COL = "title";
	private static final String DURATION_COL = "duration";
	private static final String THUMBNAIL_COL = "thumbnail";
	
	/**
	 * Keys of a feed entry; the dollar signs are part of the key names in the JSON.
	 */
	private static final String MEDIA_GROUP_JSON = "media$group";
	private static final String MEDIA_ACCESS_CONTROL_JSON = "yt$accessControl";
	private static final String MEDIA_TITLES_JSON = "media$title";
	private static final String MEDIA_CONTENT_JSON = "$t";
	private static final String MEDIA_DURATION_JSON = "yt$duration";
	private static final String MEDIA_THUMBNAILS_JSON = "media$thumbnail";
	private static final String MEDIA_THUMBNAILS_URL_JSON = "url";
	private static final String MEDIA_VIDEO_ID_JSON = "yt$videoid";
	private static final String MEDIA_ACCESS_ACTION_JSON = "action";
	private static final String MEDIA_DURATION_SECOND_JSON = "seconds";
	private static final String MEDIA_PERMISSION_JSON = "permission";
	
	/**
	 * Values an access-control entry's action and permission are compared against.
	 */
	private static final String MEDIA_ACTION_ALLOWED = "allowed";
	private static final String MEDIA_ACTION_EMBED = "embed";
	private static final String MEDIA_ACTION_SYNDICATE = "syndicate";
	
	/**
	 * Generated key; save creates a row when no row has this id yet and updates the existing row
	 * otherwise.
	 */
	@DatabaseField(columnName = ID_COL, generatedId = true)
	private long id;
	/**
	 * The YouTube identifier string, separate from the numeric table key id.
	 */
	@DatabaseField(columnName = VIDEO_ID_COL)
	private String videoId;
	@DatabaseField(columnName = TITLE_COL)
	private String title;
	@DatabaseField(columnName = DURATION_COL)
	private int duration; //seconds duration
	@DatabaseField(columnName = THUMBNAIL_COL)
	private String thumbnail;
	
	/**
	 * These two flags carry no DatabaseField annotation, so they are neither written to nor read
	 * from the table.
	 */
	private boolean isSyndicate;
	private boolean isEmbed;
	
	public YoutubeVideo() { //for ormlite
		
	}
	
	/**
	 * Columns are looked up by name, so the cursor must contain all five; the table stores no
	 * flags, so both are set to true here.
	 */
	public YoutubeVideo(Context context, Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex(ID_COL));
		videoId = cursor.getString(cursor.getColumnIndex(VIDEO_ID_COL));
		title = cursor.getString(cursor.getColumnIndex(TITLE_COL));
		duration = cursor.getInt(cursor.getColumnIndex(DURATION_COL));
		thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL_COL));
		
		isSyndicate = true;
		isEmbed = true;
	}
	
	public YoutubeVideo(String videoId, String title, int duration, String thumbnail, boolean isSyndicate, boolean isEmbed) {
		this.videoId = videoId;
		this.title = title;
		this.duration = duration;
		this.thumbnail = thumbnail;
		this.isSyndicate = isSyndicate;
		this.isEmbed = isEmbed;
	}
	
	/* Parcelable fields */
	public YoutubeVideo(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public static final Parcelable.Creator<YoutubeVideo> CREATOR = new Parcelable.Creator<YoutubeVideo>() {
		@Override
		public YoutubeVideo createFromParcel(Parcel in) {
			return new YoutubeVideo(in);
		}

		@Override
		public YoutubeVideo[] newArray(int size) {
			return new YoutubeVideo[size];
		}
	};
	/* End Parcelable fields */
	
	public static YoutubeVideo getYoutubeVideoFromJSON(JSONObject jsonObject) {
		YoutubeVideo video = null;
		try {
			// A missing access-control array, media group or any key below throws; the catch then
			// logs it and the method returns null rather than a partial video.
			JSONArray yt_access_control_array = jsonObject.getJSONArray(MEDIA_ACCESS_CONTROL_JSON);
			
			boolean isSyndicate = false;
			boolean isEmbed = false;
			
			// A flag turns true if any entry pairs its action with permission allowed; for example
			// entries embed/allowed and syndicate/denied give isEmbed true and isSyndicate false,
			// and an action that never appears leaves its flag false.
			for (int a = 0; a < yt_access_control_array.length(); a++) {
				JSONObject access_details = yt_access_control_array.getJSONObject(a);
				
				if (access_details.getString(MEDIA_ACCESS_ACTION_JSON).equals(MEDIA_ACTION_SYNDICATE)
						&& access_details.getString(MEDIA_PERMISSION_JSON).equals(MEDIA_ACTION_ALLOWED)) {
					isSyndicate = true;
				}
				if (access_details.getString(MEDIA_ACCESS_ACTION_JSON).equals(MEDIA_ACTION_EMBED)
						&& access_details.getString(MEDIA_PERMISSION_JSON).equals(MEDIA_ACTION_ALLOWED)) {
					isEmbed = true;
				}
			}
			
			JSONObject media_group_json = jsonObject.getJSONObject(MEDIA_GROUP_JSON);
			String title = media_group_json.getJSONObject(MEDIA_TITLES_JSON).getString(MEDIA_CONTENT_JSON);
			int duration = media_group_json.getJSONObject(MEDIA_DURATION_JSON).getInt(MEDIA_DURATION_SECOND_JSON);
			// Only the first thumbnail's URL is kept; an empty thumbnail array throws, so the
			// result is null.
			String thumbnail = media_group_json.getJSONArray(MEDIA_THUMBNAILS_JSON).getJSONObject(0).getString(MEDIA_THUMBNAILS_URL_JSON);
			String videoId = media_group_json.getJSONObject(MEDIA_VIDEO_ID_JSON).getString(MEDIA_CONTENT_JSON);
			
			// The new video has id zero and is not stored until save is called.
			video = new YoutubeVideo(videoId, title, duration, thumbnail, isSyndicate, isEmbed);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return video;
	}

	public boolean save(Context context) {
		boolean result = false; 
		
		try {
			// True only when the status reports a created or updated row; it stays false if
			// neither is reported or an exception was logged.
			Dao.CreateOrUpdateStatus status = getDao(context).createOrUpdate(this);
			
			if (status.isCreated() || status.isUpdated()) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	public int delete(Context context) {
		int result = -1;
		
		try {
			// Returns the number of rows deleted, or -1 after a SQLException.
			result = getDao(context).delete(this);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	public static List<YoutubeVideo> all(Context context) {
		// Stays null, not an empty list, when the query fails.
		List<YoutubeVideo> results = null;
		try {
			results = getDao(context).queryForAll();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return results;
	}
	
	public static YoutubeVideo find_by_id(Context context, long id) {
		// Null both when no row has this id and when the query throws, so callers cannot tell the
		// two apart.
		YoutubeVideo result = null;
		try {
			result = getDao(context).queryForId(id);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	private static Dao<YoutubeVideo, Long> getDao(Context context) throws SQLException {
		return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoYoutubeVideo();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setIsEmbed(boolean flag) {
		this.isEmbed = flag;
	}
	
	public boolean isEmbed() {
		return isEmbed;
	}
	
	public void setIsSyndicate(boolean flag) {
		this.isSyndicate = flag;
	}
	
	public boolean isSyndicate() {
		return isSyndicate;
	}
	
	/* Parcel Fields */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here must match readFromParcel exactly; each boolean travels as an int,
		// 1 for true and 0 for false.
		out.writeLong(id);
		out.writeString(videoId);
		out.writeInt(duration);
		out.writeString(thumbnail);
		out.writeString(title);
		out.writeInt(isSyndicate ? 1 : 0);
		out.writeInt(isEmbed ? 1 : 0);
	}

	public void readFromParcel(Parcel in) {
		id = in.readLong();
		videoId = in.readString();
		duration = in.readInt();
		thumbnail = in.readString();
		title = in.readString();
		isSyndicate = in.readInt() == 1;
		isEmbed = in.readInt() == 1;
	}
}
