/*
 * Links a track to a YouTube video row in the track_video table and manages the two together. save
 * writes the video first and then the link, both inside one transaction, so the link's foreign
 * column can refer to the video's stored id. findByTrackId reads the links for a track and reloads
 * each video by its id. The static delete removes every link of a track, and each link removes its
 * video too. Errors are logged rather than thrown, and callers get an empty list, null, -1 or
 * nothing back instead.
 */
package com.calnotra.musicgeek.models;

import android.content.Context;
import android.util.Log;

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

@DatabaseTable(tableName="track_video")
public class TrackVideo {
	private static final String TAG = "TrackVideo";
	
	private static final String ID_COL = "_id";
	private static final String TRACK_ID_COL = "track_id";
	private static final String VIDEO_ID_COL = "video_id";

	
	/**
	 * Generated key; it stays zero in a new instance until the row is first created.
	 */
	@DatabaseField(columnName = ID_COL, generatedId = true)
	private long id;
	
	/**
	 * Stored in the table as the id of the referenced row, not as the whole object.
	 */
	@DatabaseField(columnName = TRACK_ID_COL, foreign=true)
	private Track track;
	
	@DatabaseField(columnName = VIDEO_ID_COL, foreign=true)
	private YoutubeVideo video;
	
	public TrackVideo() {
		
	}
	
	public TrackVideo(Track track, YoutubeVideo video) {
		this.track = track;
		this.video = video;
	}
	
	public Track getTrack() {
		return track;
	}
	
	public YoutubeVideo getVideo() {
		return video;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	/**
	 * The video is saved before the link so its generated id exists when the link's video_id
	 * column is written; an exception escaping call makes the transaction roll back both writes,
	 * and it is then logged here.
	 */
	public void save(final Context context) {
		try {
			ConnectionSource conn_source = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
			TransactionManager.callInTransaction(conn_source, new Callable<Void>() {
				@Override
		        public Void call() throws Exception {
		            video.save(context);
		            
		            getDao(context).createOrUpdate(TrackVideo.this);
		            
		            return null;
		        }
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static List<YoutubeVideo> findByTrackId(Context context, long track_id) {
		List<YoutubeVideo> results = new ArrayList<YoutubeVideo>();
		try {
			// Foreign fields loaded this way hold only the referenced id, so each video is fetched
			// again below to fill its other columns.
			List<TrackVideo> trackVideos = getDao(context).queryForEq(TRACK_ID_COL, track_id);
			
			for (TrackVideo trackVideo : trackVideos) {
				trackVideo.video = YoutubeVideo.find_by_id(context, trackVideo.getVideo().getId());
				
				// Links whose video row no longer exists are skipped, so the list never holds null
				// entries.
				if (trackVideo.video != null) {
					results.add(trackVideo.video);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return results;
	}
	
	public static void delete(final Context context, final long track_id) {
		try {
			ConnectionSource conn_source = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
			TransactionManager.callInTransaction(conn_source, new Callable<Void>() {
				@Override
		        public Void call() throws Exception {
		            List<TrackVideo> videos = getDao(context).queryBuilder().where().eq("track_id", track_id).query();
		            
		            for (TrackVideo video : videos) {
		            	// Each link's own delete removes its video row as well as the link row.
		            	video.delete(context);
		            }
		            
		            return null;
		        }
			});
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public int delete(Context context) {
		int result = -1;
		
		try {
			video.delete(context);
			
			// Returns the number of link rows deleted, or -1 after a SQLException.
			result = getDao(context).delete(this);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	public static List<TrackVideo> all(Context context) {
		// Stays null, not empty, when the query fails, unlike findByTrackId.
		List<TrackVideo> results = null;
		try {
			results = getDao(context).queryForAll();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return results;
	}
	
	private static Dao<TrackVideo, Long> getDao(Context context) throws SQLException {
		return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoTrackVideo();
	}
}
