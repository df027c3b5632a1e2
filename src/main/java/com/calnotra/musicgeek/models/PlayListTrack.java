/*
 * Keeps the "playlist_track" link rows that join a playlist to its own stored copy of a track.
 * save copies the track and links the copy only when the playlist row exists. findByPlayListId
 * turns links back into full tracks, and the delete methods remove a link together with its track
 * copy and that copy's videos.
 */
package com.calnotra.musicgeek.models;

import android.content.Context;
import android.util.Log;

import com.calnotra.musicgeek.database.MusicGeekDatabaseHelper;
import com.calnotra.musicgeek.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "playlist_track")

public class PlayListTrack {
	private static final String TAG = "PlayListTrack";
	private static final String PLAY_LIST_COL = "play_list_id";
	private static final String TRACK_COL = "track_id";
	
	@DatabaseField(columnName="_id", generatedId = true)
	private long id;
	
	/**
	 * Foreign fields store only the referenced id, so a loaded link holds a playlist and a track
	 * with little more than their ids set.
	 */
	@DatabaseField(columnName=PLAY_LIST_COL,foreign=true)
	private PlayList playList = null;
	
	@DatabaseField(columnName=TRACK_COL, foreign=true)
	private Track track = null;
	
	public PlayListTrack() {
		
	}
	
	public PlayListTrack(PlayList playList,Track track) {
		this.playList = playList;
		this.track = track;
	}
	
	public PlayList getPlayList() {
		return playList;
	}
	
	public Track getTrack() {
		return track;
	}
	
	public static void deleteAllByPlayListId(final Context context, final long playListId) {
		try {
			// Each link is deleted on its own so its track copy goes with it; errors are logged
			// and not passed to the caller.
			List<PlayListTrack> tracks = getDao(context).queryForEq(PLAY_LIST_COL, playListId);
			for (PlayListTrack playListTrack : tracks) {
				playListTrack.delete(context);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}			
	}
	
	public static void deletePlayListAndTrackId(final Context context, final long playListId, final long trackId) {
		try {
			QueryBuilder<PlayListTrack, Long> queryBuilder = getDao(context).queryBuilder();
			queryBuilder.where().eq(PLAY_LIST_COL, playListId).and().eq(TRACK_COL, trackId);
			List<PlayListTrack> playListTracks = queryBuilder.query();
			if (Utils.isListValid(playListTracks)) {
				// Only the first matching link is deleted.
				playListTracks.get(0).delete(context);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static List<Track> findByPlayListId(final Context context,final long playListId) {
		List<Track> tracks = new ArrayList<Track>();
		try {
			List<PlayListTrack> playListTracks = getDao(context).queryForEq(PLAY_LIST_COL, playListId);
			for (PlayListTrack playListTrack : playListTracks) {
				// The link's track carries only its id, so the full track and its videos are
				// reloaded; a missing track comes back null and is added as null.
				Track track = Track.find_by_id(context, playListTrack.getTrack().getId());
				tracks.add(track);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return tracks;
	}
	
	public void delete(Context context) {
		try {
			// The linked track copy and its videos are deleted first when that row still exists;
			// the link row is deleted either way.
			if (track != null) {
				Track t = Track.find_by_id(context, track.getId());
				if (t != null) {
					track.delete(context);				
				}
			}
			getDao(context).delete(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}		
	}
	
	public boolean save(Context context) {
		boolean saveOk = true;	
		try {
			// The copy has no id, so saving it inserts a new track row for this link. Nothing is
			// stored if the playlist has no row yet, and true is still returned; a copy that fails
			// to save stores no link and returns false.
			Track t = new Track(track);			
			PlayList pl = PlayList.find_by_id(context, playList.getId());
			if (pl != null) {
				if (!t.save(context)) {
					return false;
				}
				// The link now points at the saved copy, so its track column stores the copy's id,
				// and PlayList.addTrack adds that copy to the list.
				track = t;
				getDao(context).createOrUpdate(this);
			}
		}  catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			saveOk = false;
		}		
		return saveOk;
	}
	
	private static Dao<PlayListTrack, Long> getDao(Context context) throws SQLException {
		return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoPlayListTrack();
	}
}
