/*
 * Stores named playlists in the "playlists" table and ties them to tracks through PlayListTrack
 * link rows, whose track copies fill the in-memory tracks list. Loading through all attaches each
 * playlist's tracks, while find_by_id returns the bare row. When MusicGeekApplication reports a
 * restriction, saving is refused once three playlists are stored. delete removes the link rows and
 * the playlist row in one transaction, and the Parcelable methods write id, name and tracks in the
 * order readFromParcel reads them back.
 */
package com.calnotra.musicgeek.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

@DatabaseTable(tableName = "playlists")
public class PlayList implements Parcelable {
	
	private static final String TAG = "PlayList";
	private static final String ID_COL = "_id";
	private static final String NAME_COL = "name";
	
	@DatabaseField(generatedId=true, columnName=ID_COL)
	private long id;
	
	@DatabaseField(columnName=NAME_COL)
	private String name;
	
	/**
	 * Not a column; all() fills it from link rows, and addTrack and removeTrack keep it in step
	 * with them.
	 */
	private List<Track> tracks;

	public static final Parcelable.Creator<PlayList> CREATOR = new Parcelable.Creator<PlayList>() {
		public PlayList createFromParcel(Parcel in) {
			return new PlayList(in);
		}

		public PlayList[] newArray(int size) {
			return new PlayList[size];
		}
	};
	
	/**
	 * ORMLite builds loaded rows through this constructor, so query results start with an empty
	 * tracks list.
	 */
	public PlayList() {
		tracks = new ArrayList<Track>();
	}
	
	/**
	 * tracks stays null here; getNumberOfTracks reports that as 0.
	 */
	public PlayList(String name) {
		this.name = name;
	}
	
	public PlayList(String name, List<Track> tracks) {
		this.name = name;
		this.tracks = tracks;
	}
	
	public PlayList(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * The link row is saved before the track joins the in-memory list. PlayListTrack.save stores a
	 * fresh copy of the track, and stores nothing unless this playlist already has a row; the
	 * stored copy is what joins the list, so removeTrack finds its link.
	 */
	public void addTrack(Context context,Track track) {
		PlayListTrack playListTrack = new PlayListTrack(this, track);
		playListTrack.save(context);
		tracks.add(playListTrack.getTrack());
	}
	
	/**
	 * The index is into tracks. The link row is then found by this playlist's id and the removed
	 * track's id, and PlayListTrack.delete also removes that stored track copy.
	 */
	public void removeTrack(Context context, int index) {
		Track track = tracks.remove(index);
		PlayListTrack.deletePlayListAndTrackId(context,id,track.getId());
	}
	
	public int getNumberOfTracks() {
		return (tracks != null) ? tracks.size() : 0;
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
	
	public void setName(String name) {
		this.name = name;
	}
	
	public List<Track> getTracks() {
		return tracks;
	}
	
	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
	
	/**
	 * Returns null when no row has this id or the query fails; tracks is left empty rather than
	 * loaded from links.
	 */
	public static PlayList find_by_id(Context context, long id) {
		PlayList playList = null;
		
		try {
			playList = getDao(context).queryForId(id);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return playList;
	}
	
	public static List<PlayList> all(Context context) {
		List<PlayList> playlists = null;
		try {
			playlists = getDao(context).queryForAll();
			for (PlayList playList : playlists) {
				List<Track> tracks = PlayListTrack.findByPlayListId(context, playList.getId());
				playList.setTracks(tracks);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			// Any failure, including one while attaching tracks, yields null rather than a partly
			// filled list.
			playlists = null;
		}
		
		return playlists;
	}
	
	public boolean save(Context context) {
		boolean saveOk = true;		
		try {
			// The count covers every stored playlist, this one included, so with three rows
			// present even an update of an existing playlist is refused. The context is cast to
			// Activity to start the upgrade screen.
			if (MusicGeekApplication.isWithRestriction()) {
				if (getCount(context) >= 3) {
					((Activity) context).startActivity(new Intent(context,UpgradeToNewVersionActivity.class));
					return false;
				}
			}
			// createOrUpdate inserts when the id has no row and updates otherwise.
			getDao(context).createOrUpdate(this);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			saveOk = false;
		}		
		return saveOk;
	}
	
	public long getCount(Context context) {
		long count = 0;
		try {
			 // On failure the count stays 0, which lets save go ahead.
			 count = getDao(context).countOf();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return count;
	}
	
	public boolean delete(final Context context) {
		try {
			ConnectionSource connectionSource = MusicGeekDatabaseHelper.getUserDbHelper(context).getConnectionSource();
			Callable<Void> callable = new Callable<Void>() {
 
				@Override
				public Void call() throws Exception {
					// Links and their track copies go first, then the playlist row; an exception
					// from the callable rolls the transaction back and delete returns false.
					PlayListTrack.deleteAllByPlayListId(context,id);
					getDao(context).delete(PlayList.this);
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
	
	private static Dao<PlayList, Long> getDao(Context context) throws SQLException {
		return MusicGeekDatabaseHelper.getUserDbHelper(context).getDaoPlayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);		
		out.writeString(name);
		out.writeList(tracks);
	}
	
	public void readFromParcel(Parcel in) {
		id = in.readLong();		
		name = in.readString();
		tracks = new ArrayList<Track>();
		in.readList(tracks, Track.class.getClassLoader());
	}

}
