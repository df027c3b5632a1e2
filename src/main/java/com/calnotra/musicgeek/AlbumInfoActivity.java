/*
 * Shows one album's artwork, title, artist, HTML summary and track list, and lets the user play,
 * save, or add tracks to playlists. An album passed with no summary is fetched by the ALBUM_INFO
 * loader, which reports progress through handleMessage. An album with a summary gets its tracks by
 * album id right away. Tracks without videos go through the VIDEO_MATCH_ID loader. When that
 * loader finishes, the shared flags isSaving and playList decide whether the album is saved, the
 * track is added to a playlist, or it is played. onPause clears both flags and drops a running
 * match, so pending actions do not survive a pause.
 */
package com.calnotra.musicgeek;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.calnotra.musicgeek.adapters.TrackAdapter;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.cache.SuperSuperImageLoader;
import com.calnotra.musicgeek.fragments.MoreActionDialogFragment;
import com.calnotra.musicgeek.fragments.PlayListDialogFragment;
import com.calnotra.musicgeek.loader.AlbumInfoLoader;
import com.calnotra.musicgeek.loader.YoutubeMatchingLoader;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.onAction.OnAddToPlayList;
import com.calnotra.musicgeek.onAction.OnChooseYoutubeVideo;
import com.calnotra.musicgeek.onAction.OnMoreActions;
import com.calnotra.musicgeek.onAction.OnOptionAddToPlayList;
import com.calnotra.musicgeek.utils.DialogUtils;
import com.calnotra.musicgeek.utils.FlowTextView;
import com.calnotra.musicgeek.utils.Utils;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;
import com.calnotra.musicgeek.youtube.YoutubePlayerBeforeHoneyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Handler.Callback for the album loader's progress messages and as the click listener
 * of the track list.
 */
public class AlbumInfoActivity extends BaseActionBarActivity implements
		Handler.Callback, AdapterView.OnItemClickListener {

	private static final String TAG = "AlbumInfoActivity";
	/**
	 * Loader ids and the request code live in separate namespaces, so VIDEO_MATCH_ID and
	 * CHOOSE_VIDEO_REQUEST_CODE can share the value 1.
	 */
	private static final int VIDEO_MATCH_ID = 1;
	private static final int ALBUM_INFO = 0;
	private static final int SAVE_MENU_ITEM = 81;
	private static final String SAVE_MENU_ITEM_NAME = "Save";
	public static final String ALBUM_EXTRA = "album";
	public static final String TRACK_EXTRA = "track";
	/**
	 * When this extra is false, the Save menu item is hidden, the header button becomes Play All,
	 * and the more-actions dialog offers choosing a video.
	 */
	public static final String SHOW_SAVE_EXTRA = "show_save_btn";
	private static final int CHOOSE_VIDEO_REQUEST_CODE = 1;
	private ImageView albumArtWork;
	private TextView albumTitle;
	private TextView artistName;
	private FlowTextView albumDescription;
	private TextView emptyListMessage;
	private TrackAdapter trackAdapter;
	private Button matchAllBtn;
	private MergeAdapter mergeAdapter;
	private AdapterView<MergeAdapter> mAdapterView;
	private Album album;
	private View loadingIndicator;
	private View errorIndicator;
	private ImageView refreshButton;
	/**
	 * Set only while an add-to-playlist waits for its track to be matched, and cleared once the
	 * match delivers.
	 */
	private PlayList playList;
	/**
	 * True from a Save tap until the matching loader finishes; the finish callback then saves the
	 * album instead of playing or adding.
	 */
	private boolean isSaving = false;
	private boolean showSave = true;
	/**
	 * Passed to TrackAdapter; true when the album arrived without a summary and is fetched by the
	 * loader.
	 */
	private boolean showDetail = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSherlockActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.album_information);
		adContainer = (LinearLayout) findViewById(R.id.app_root);
		// The launching intent must carry extras, since getExtras() is dereferenced without a null
		// check here and in loadAlbum.
		if (getIntent().getExtras().containsKey(SHOW_SAVE_EXTRA)) {
			showSave = getIntent().getExtras()
					.getBoolean(SHOW_SAVE_EXTRA);
		}
		// loadAlbum has to run before the analytics event because the event reads the album's
		// title.
		loadAlbum();
		FlurryAnalytics.logEvent(FlurryEvent
				.createEvent(this, "album_info")
				.addParameters(
						"source",
						FlurryEvent.getSource())
				.addParameters("album",
						album.getTitle()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the pick returned by the video list started from OnChooseYoutubeVideoImp; other
		// results and cancellations are ignored.
		if (requestCode == CHOOSE_VIDEO_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			if (data.getExtras() != null
					&& data.getExtras()
							.containsKey("video")
					&& data.getExtras().containsKey("track_param")) {
				YoutubeVideo video = data.getExtras().getParcelable(
						"video");
				Track track = data.getExtras().getParcelable("track_param");
				// The track is looked up again by id so the replacement applies to the stored
				// record rather than the parcelled copy; if no record is found, nothing changes.
				Track newTrack = Track.find_by_id(this, track.getId());
				if (newTrack != null) {
					FlurryAnalytics.logEvent(FlurryEvent
							.createEvent(this, "manual_match")
							.addParameters(
									"source",
									"my_music"));
					newTrack.replaceVideo(this, video);
					// loadAlbum does nothing unless album is null, so the field is cleared first
					// to force a reload from the intent extra and a rebuilt list.
					album = null;
					loadAlbum();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any running YouTube match is discarded when the activity pauses, so its result is not
		// delivered later, and so is the save or playlist add that waited for it.
		destroyLoader(VIDEO_MATCH_ID);
		isSaving = false;
		playList = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartAnalytics();
	}

	@Override
	public void onStop() {
		super.onStop();
		onStopAnalytics();
	}

	private void loadAlbum() {
		// Guarded by the null check, so repeated calls after an album is present are no-ops.
		if (album == null) {
			if (getIntent().getExtras().containsKey(ALBUM_EXTRA)) {
				album = getIntent().getExtras()
						.getParcelable(ALBUM_EXTRA);
				// A null summary means the album still needs fetching: the loader is started, and
				// showContent runs only when it delivers. Otherwise, the tracks are read by album
				// id and shown immediately.
				if (album.getSummary() == null) {
					callLoader(ALBUM_INFO, null);
					showDetail = true;
					prepareView();
				} else {
					showDetail = false;
					prepareView();
					album.setTracks(Track.allTracksByAlbum(this,
							album.getId()));
					showContent();
					showTracks();
				}
			} else {
				// Something must be wrong here...
				finish();
			}
		}
	}

	/**
	 * Wired to the error view's refresh button; it reruns the album loader with the current album.
	 */
	private void refreshLoadingPage() {
		callLoader(ALBUM_INFO, null);
	}

	/**
	 * Restarts an existing loader so the new args take effect, or creates one otherwise; each call
	 * supplies a fresh callback object.
	 */
	private void callLoader(int loaderId, Bundle args) {
		Loader<?> loader;
		LoaderManager lm = getSupportLoaderManager();
		switch (loaderId) {
		case ALBUM_INFO:
			loader = lm.getLoader(loaderId);
			if (loader != null) {
				lm.restartLoader(loaderId, args, new AlbumLoaderCallback());
			} else {
				lm.initLoader(loaderId, args, new AlbumLoaderCallback());
			}
			break;
		// For matching, a bundle holding TRACK_EXTRA matches that one track, and an empty bundle
		// matches every track of the album.
		case VIDEO_MATCH_ID:
			loader = lm.getLoader(loaderId);
			if (loader != null) {
				lm.restartLoader(loaderId, args, new TracksLoaderCallback());
			} else {
				lm.initLoader(loaderId, args, new TracksLoaderCallback());
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (showSave) {
			MenuItem saveButton = menu.add(Menu.NONE, SAVE_MENU_ITEM,
					Menu.NONE, SAVE_MENU_ITEM_NAME);
			saveButton.setIcon(R.drawable.ic_action_save);
			saveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case SAVE_MENU_ITEM:
			try {
				FlurryAnalytics.logEvent(FlurryEvent
						.createEvent(this, "save_album_tapped")
						.addParameters(
								"source",
								FlurryEvent.getSource())
						.addParameters("album",
								album.getTitle()));
				// The empty bundle asks for all tracks to be matched, and the flag tells the
				// finish callback to save the album afterwards. Exceptions are only logged.
				callLoader(VIDEO_MATCH_ID, new Bundle());
				isSaving = true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;
		// The action bar's up arrow simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	/**
	 * Looks the loader up first, so destroying an id with no loader does nothing.
	 */
	private void destroyLoader(int loaderId) {
		Loader<?> loader = getSupportLoaderManager().getLoader(loaderId);
		if (loader != null) {
			getSupportLoaderManager().destroyLoader(loaderId);
		}
	}

	/**
	 * Builds a MergeAdapter with the header view first and the tracks after it, so list position 0
	 * is the header and track positions are shifted by one.
	 */
	private void prepareView() {
		loadingIndicator = findViewById(R.id.loadingpagination_loading);
		errorIndicator = findViewById(R.id.loadingpagination_error);
		refreshButton = (ImageView) findViewById(R.id.loadingpagination_error_refresh_btn);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLoadingPage();
			}
		});
		emptyListMessage = (TextView) findViewById(R.id.empty_message);
		trackAdapter = new TrackAdapter(this,
				new ArrayList<Track>(), new OnMoreActionsClicked(), showDetail);
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addView(createHeaderView());
		mergeAdapter.addAdapter(trackAdapter);
		// The layout view with this id must be an AdapterView, because the cast is unchecked.
		mAdapterView = (AdapterView<MergeAdapter>) findViewById(R.id.album_information);
		mAdapterView.setOnItemClickListener(this);
		mAdapterView.setAdapter(mergeAdapter);
	}

	/**
	 * Inflates the header and keeps references to its views for showContent. When showSave is
	 * false, the hidden match button becomes a Play All button.
	 */
	public View createHeaderView() {
		View view = this.getLayoutInflater().inflate(R.layout.album_info_header,
				null);
		albumArtWork = (ImageView) view.findViewById(R.id.album_artwork);
		albumTitle = (TextView) view.findViewById(R.id.album_title);
		artistName = (TextView) view.findViewById(R.id.artist_name);
		albumDescription = (FlowTextView) view
				.findViewById(R.id.album_description);
		matchAllBtn = (Button) view.findViewById(R.id.match_all_tracks);
		if (!showSave) {
			matchAllBtn.setText(R.string.play_all);
			matchAllBtn.setVisibility(View.VISIBLE);
			matchAllBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A tap does nothing while the album has no track list.
						if (album.getTracks() != null) {
							FlurryAnalytics
									.logEvent(FlurryEvent
											.createEvent(AlbumInfoActivity.this,
													"play_all_tracks_tapped")
											.addParameters(
													"source",
													FlurryEvent.getSource()));
							List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
							// Takes only the first video of each track. For example, with three
							// tracks where the second has none, the player receives two videos.
							for (int i = 0; i < album.getTracks().size(); i++) {
								List<YoutubeVideo> videos = album.getTracks().get(i).getVideos();
								// Tracks without a matched video are skipped
								if (videos != null && !videos.isEmpty()
										&& videos.get(0) != null) {
									videoIds.add(videos.get(0));
								}
							}
							Intent intent = new Intent();
							intent.putParcelableArrayListExtra(
									"video_ids",
									(ArrayList<? extends Parcelable>) videoIds);
							// The player activity is chosen by the platform version check.
							if (MusicGeekApplication.isBeforeHoney()) {
								intent.setClass(AlbumInfoActivity.this,
										YoutubePlayerBeforeHoneyActivity.class);
							} else {
								intent.setClass(AlbumInfoActivity.this,
										YoutubePlayerActivity.class);
							}
							startActivity(intent);
						}
					}
				});
		} else {
			matchAllBtn.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Fills the header from the current album, so album, and the header views built by
	 * prepareView, must already be set.
	 */
	public void showContent() {
		SuperSuperImageLoader.getInstance(this).loadImage(album.getImageFull(), 
				albumArtWork, R.drawable.music_placeholder, 150, 150);
		albumTitle.setText(album.getTitle());
		artistName.setText(album.getArtistName());
		Spanned spannable = Html.fromHtml(album.getSummary());
		albumDescription.setText(spannable);
		albumDescription.setColor(getResources().getColor(R.color.white));
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 16 density-independent units to pixels, adding 0.5 to round. For example,
		// density 2.0 gives 32.5, which truncates to 32.
		int textSizePx = (int)(16.0f * scale + 0.5f);
		albumDescription.setTextSize(textSizePx);
		albumDescription.invalidate();
		mAdapterView.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the adapter's rows with the album's tracks. A list that Utils.isListValid rejects
	 * leaves the current rows untouched.
	 */
	private void showTracks() {
		List<Track> tracks = album.getTracks();
		if (Utils.isListValid(tracks)) {
			// Change notifications are paused while rows are added, so the list redraws once at
			// the end.
			trackAdapter.setNotifyOnChange(false);
			trackAdapter.clear();
			for (Track t : tracks) {
				trackAdapter.add(t);
			}
			trackAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reacts to the album loader by what: 2 shows the loading view, 1 hides loading and error, 3
	 * shows the error, and 4 shows the empty message. Returning false for any other code lets the
	 * Handler process the message itself.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		switch (msg.what) {
		case 2:
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.VISIBLE);
			emptyListMessage.setVisibility(View.GONE);
			handled = true;
			break;
		case 1:
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.GONE);
			handled = true;
			break;
		case 3:
			loadingIndicator.setVisibility(View.GONE);
			errorIndicator.setVisibility(View.VISIBLE);
			handled = true;
			break;
		case 4:
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.VISIBLE);
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Subtracts one because the header occupies list position 0.
		Track track = trackAdapter.getItem(position - 1);
		// A track with videos plays at once. Otherwise it is matched first, and the finish
		// callback plays it when no save or playlist add is pending.
		if (Utils.isListValid(track.getVideos())) {
			List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
			videoIds.addAll(track.getVideos());
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra(
					"video_ids",
					(ArrayList<? extends Parcelable>) videoIds);
			if (MusicGeekApplication.isBeforeHoney()) {
				intent.setClass(this, YoutubePlayerBeforeHoneyActivity.class);
			} else {
				intent.setClass(this, YoutubePlayerActivity.class);
			}
			startActivity(intent);
		}  else {
			Bundle args = new Bundle();
			args.putParcelable(TRACK_EXTRA, track);
			callLoader(VIDEO_MATCH_ID, args);
		}
	}

	/**
	 * Receives the playlist choice; a track whose videos are null is matched first, and the
	 * playlist is remembered for the finish callback.
	 */
	public class OnAddAlbumTrackToPlayList implements OnAddToPlayList {

		@Override
		public void onAddToPlaylist(Track track, PlayList playlist) {
			if (track.getVideos() != null) {
				playlist.addTrack(AlbumInfoActivity.this, track);
			} else {
				playList = playlist;
				Bundle args = new Bundle();
				args.putParcelable(TRACK_EXTRA, track);
				callLoader(VIDEO_MATCH_ID, args);
			}
		}

	}
	/**
	 * Opens the more-actions dialog for a row; the tag lookup keeps a second dialog from opening
	 * while one is showing.
	 */
	public class OnMoreActionsClicked implements OnMoreActions {

		@Override
		public void onClick(int position) {
			MoreActionDialogFragment dialog = (MoreActionDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("moreActionsPickerDialog");
			if (dialog == null) {
				dialog = MoreActionDialogFragment.newInstance(
						MoreActionDialogFragment.TYPE_ADD_TO_PLAYLIST,
						new OnAddToPlayListClicked(), position);
				if (!showSave) {
					dialog.setOnChooseYoutubeVideo(new OnChooseYoutubeVideoImp());
				}
				dialog.show(getSupportFragmentManager(), "moreActionsPickerDialog");
			}
		}

		@Override
		public String getType() {
			return "Track";
		}

	}

	/**
	 * Sends the track and the artist name to the video list for a result, which onActivityResult
	 * applies.
	 */
	public class OnChooseYoutubeVideoImp implements OnChooseYoutubeVideo {

		@Override
		public void onChooseVideo(int position) {
			Track track_choose = trackAdapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra(
					"artist_param",
					album.getArtistName());
			intent.putExtra(
					"track_param", 
					track_choose);
			intent.setClass(AlbumInfoActivity.this, 
					YoutubeVideoListActivity.class);
			startActivityForResult(intent, CHOOSE_VIDEO_REQUEST_CODE);
		}
		
	}
	/**
	 * Opens the playlist picker for the chosen track, unless one is already showing under the same
	 * tag.
	 */
	public class OnAddToPlayListClicked implements OnOptionAddToPlayList {

		@Override
		public void onAddToPlayList(int position) {
			Track track = trackAdapter.getItem(position);
			PlayListDialogFragment dialog = 
					(PlayListDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("playListDialogFragment");
			if (dialog == null) {
				dialog = PlayListDialogFragment.newInstance(track);
				dialog.setOnAddToPlayList(new OnAddAlbumTrackToPlayList());
				dialog.show(getSupportFragmentManager(), "playListDialogFragment");
			}
		}

	}
	/**
	 * Drives a progress dialog from the matching loader's messages. Code 2 shows it, 1 dismisses
	 * it, and 5 replaces its text with the "message" string when present. Exceptions are logged
	 * and the message is counted as handled.
	 */
	private class HandlerCallbackTrack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = false;
			try {
				switch(msg.what) {
				case 2:
					DialogUtils.showProgressDialog(AlbumInfoActivity.this, 
							"progressDialog");
					handled = true;
					break;
				case 1:
					DialogUtils.dismissDialogFragment(AlbumInfoActivity.this, 
							"progressDialog");
					handled = true;
					break;
				case 5:
					String message = msg.getData().getString("message");
					if (message != null) {
						DialogUtils.updateProgressDialogMessage(AlbumInfoActivity.this, 
								"progressDialog", message);
					}
					handled = true;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				handled = true;
			}
			return handled;
		}

	}

	// Loader callbacks

	private class AlbumLoaderCallback implements LoaderManager.LoaderCallbacks<Album> {

		@Override
		public Loader<Album> onCreateLoader(int id,
				Bundle args) {
			// Gets the current album and a Messenger whose Handler calls back into the activity,
			// so its progress codes reach handleMessage.
			return new AlbumInfoLoader(
					AlbumInfoActivity.this,
					album,
					new Messenger(new Handler(
							AlbumInfoActivity.this)));
		}

		@Override
		public void onLoadFinished(Loader<Album> loader, 
				Album albumRet) {
			// A null result leaves the screen as it was, so the error or loading views stay as the
			// progress messages set them.
			if (albumRet != null) {
				album = albumRet;
				showContent();
				showTracks();
			}
			// The loader is dropped once it delivers, so the refresh button always starts a fresh
			// load.
			destroyLoader(ALBUM_INFO);
		}

		@Override
		public void onLoaderReset(Loader<Album> loader) {
		}

	}

	private class TracksLoaderCallback implements 
	LoaderManager.LoaderCallbacks<List<Track>> {

		/**
		 * args is never null here, because callLoader always passes a bundle for this id. A track
		 * in it becomes a one-element list; otherwise the album's full track list is matched.
		 */
		@Override
		public Loader<List<Track>> onCreateLoader(
				int id, Bundle args) {
			YoutubeMatchingLoader loader =null;
			Track track = args.getParcelable(TRACK_EXTRA);
			if (track != null) {
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);
				loader = 
						new YoutubeMatchingLoader(AlbumInfoActivity.this, tracks,
								album.getArtistName(), 
								new Messenger(new Handler(new HandlerCallbackTrack())));
			}else {
				loader = 
						new YoutubeMatchingLoader(AlbumInfoActivity.this, 
								album.getTracks(),
								album.getArtistName(),
								new Messenger(new Handler(new HandlerCallbackTrack())));
			}
			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<List<Track>> loader,
				List<Track> trackRet) {
			// Redraws the list, then drops the loader so the next tap builds a new one with its
			// own args.
			showTracks();
			destroyLoader(VIDEO_MATCH_ID);
			// A pending save takes precedence. Otherwise only a one-track result triggers a
			// playlist add or playback, and a full-album match without a save just updates the
			// list.
			if (isSaving) {
				isSaving = false;
				if (album.save(AlbumInfoActivity.this)) {
					Toast.makeText(AlbumInfoActivity.this, 
							"Album saved successfully", 
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AlbumInfoActivity.this, 
							"Fail to save album. Please try again later", 
							Toast.LENGTH_LONG).show();

				}
			} else if (trackRet.size() == 1){
				// The remembered playlist is cleared whether or not the match produced videos, so
				// a failed match does not carry over to the next one.
				if (playList != null) {
					if (trackRet.get(0).getVideos() != null) {
						playList.addTrack(AlbumInfoActivity.this, trackRet.get(0));
						Toast.makeText(AlbumInfoActivity.this, 
								"Add to playlist successfully", 
								Toast.LENGTH_LONG).show();
					}
					playList = null;
				} else if (Utils.isListValid(trackRet.get(0).getVideos())) {
					List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
					videoIds.addAll((trackRet.get(0).getVideos()));
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra(
							"video_ids",
							(ArrayList<? extends Parcelable>) videoIds);
					if (MusicGeekApplication.isBeforeHoney()) {
						intent.setClass(AlbumInfoActivity.this,
								YoutubePlayerBeforeHoneyActivity.class);
					} else {
						intent.setClass(AlbumInfoActivity.this,
								YoutubePlayerActivity.class);
					}
					startActivity(intent);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<List<Track>> loader) {
		}

	}

	/**
	 * Analytics sessions follow onStart and onStop; failures are logged so they cannot interrupt
	 * the lifecycle.
	 */
	@Override
	protected void onStartAnalytics() {
		try {
			FlurryAnalytics.startSession(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onStopAnalytics() {
		try {
			FlurryAnalytics.endSession(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
