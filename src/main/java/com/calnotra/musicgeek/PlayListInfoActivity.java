/*
 * Shows one playlist received as an intent extra: a header with its name and a play-all button,
 * above a list of its tracks that PlayListTrackLoader fills. The loader reports progress through a
 * Messenger to handleMessage, which switches the loading, error and empty views. It hands its
 * tracks to onLoadFinished, which refills the adapter, stores them on the playlist and destroys
 * the loader. Removing a track, or picking another video through YoutubeVideoListActivity and
 * onActivityResult, reloads through callLoader. Tapping a row or play-all starts a video player
 * with the matched videos.
 */
package com.calnotra.musicgeek;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.calnotra.musicgeek.adapters.ItemAdapter;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.fragments.MoreActionDialogFragment;
import com.calnotra.musicgeek.loader.PlayListTrackLoader;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.PlayListTrack;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.onAction.OnChooseYoutubeVideo;
import com.calnotra.musicgeek.onAction.OnMoreActions;
import com.calnotra.musicgeek.onAction.OnRemoveAction;
import com.calnotra.musicgeek.utils.Utils;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;
import com.calnotra.musicgeek.youtube.YoutubePlayerBeforeHoneyActivity;

import java.util.ArrayList;
import java.util.List;

public class PlayListInfoActivity extends BaseActionBarActivity implements
		Handler.Callback, LoaderManager.LoaderCallbacks<List<Track>>,
		AdapterView.OnItemClickListener {
	public static final String PLAYLIST_EXTRA = "playlist";
	private static final String TAG = "PlayListInfoActivity";
	/**
	 * Request code used when starting YoutubeVideoListActivity; onActivityResult acts only on
	 * results that carry it.
	 */
	private static final int CHOOSE_VIDEO_REQUEST_CODE = 1;

	// Local resources
	private ItemAdapter trackAdapter;
	private TextView playListTitle;
	/**
	 * Set from the intent extra; each load result replaces its tracks, and the play-all button
	 * reads those tracks.
	 */
	private PlayList playList;
	private Button playAllBtn;

	// header data
	private MergeAdapter mergeAdapter;
	private AdapterView<MergeAdapter> mAdapterView;

	// Pagination framework
	private View loadingIndicator;
	private View errorIndicator;
	private TextView emptyListMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSherlockActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.playlist_info);
		adContainer = (LinearLayout) findViewById(R.id.app_root);

		// Initialize data
		loadPlayList();
		// initialize View objects
		createView();
		// Runs after createView because onLoadFinished writes into trackAdapter and playAllBtn;
		// loadPlayList has to come before createView because the header reads the playlist name.
		callLoader(0, new Bundle());
		FlurryAnalytics.logEvent(FlurryEvent.createEvent(this, "playlist_info"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
			// Acts only when both the video and the track are present. The track is fetched again
			// by id so the stored copy is the one changed; if no stored track matches, nothing is
			// replaced and no reload happens.
			if (data.getExtras() != null
					&& data.getExtras().containsKey(
							YoutubeVideoListActivity.VIDEO_PARAM)
					&& data.getExtras().containsKey(
							YoutubeVideoListActivity.TRACK_PARAM)) {
				YoutubeVideo videoResult = (YoutubeVideo) data.getExtras()
						.getParcelable(YoutubeVideoListActivity.VIDEO_PARAM);
				Track track = (Track) data.getExtras().getParcelable(
						YoutubeVideoListActivity.TRACK_PARAM);
				Track storedTrack = Track.find_by_id(this, track.getId());
				if (storedTrack != null) {
					FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
							"manual_match").addParameters("source", "playlist"));
					storedTrack.replaceVideo(this, videoResult);
					// Reloads so the list shows the replaced video.
					callLoader(0, new Bundle());
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int idSelectedItem = menuItem.getItemId();
		switch (idSelectedItem) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	private void loadPlayList() {

		// Reads the playlist parceled under PLAYLIST_EXTRA; without that key the activity is
		// finished.
		if (getIntent().getExtras().containsKey(PLAYLIST_EXTRA))
			playList = getIntent().getExtras().getParcelable(PLAYLIST_EXTRA);
		else
			finish();
	}

	/**
	 * Starts loader loaderId, or restarts it if one already exists, so that onCreateLoader builds
	 * a fresh PlayListTrackLoader. onLoadFinished destroys the loader after each result, so a
	 * later call normally finds none and takes the initLoader branch.
	 */
	private void callLoader(int loaderId, Bundle loaderParam) {
		LoaderManager loaderManager = getSupportLoaderManager();
		Loader<List<Track>> loader = loaderManager.getLoader(loaderId);
		if (loader != null)
			loaderManager.restartLoader(loaderId, loaderParam, this);
		else
			loaderManager.initLoader(loaderId, loaderParam, this);

	}

	private void destroyLoader(int loaderId) {

		LoaderManager loaderManager = getSupportLoaderManager();
		loaderManager.destroyLoader(loaderId);
	}

	/**
	 * Looks up the pagination views and builds the list; ItemAdapter starts empty and sends each
	 * row's more-actions tap to OnMoreActionsClicked.
	 */
	private void createView() {
		loadingIndicator = findViewById(R.id.loadingpagination_loading);
		errorIndicator = findViewById(R.id.loadingpagination_error);
		emptyListMessage = (TextView) findViewById(R.id.empty_message);
		emptyListMessage.setText(R.string.playlist_content_empty);
		this.trackAdapter = new ItemAdapter(this, new ArrayList<>(),
				new OnMoreActionsClicked());
		// The header comes first and the tracks after it, so list position p maps to trackAdapter
		// index p - 1.
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addView(this.createHeaderView());
		mergeAdapter.addAdapter(trackAdapter);

		mAdapterView = (AdapterView<MergeAdapter>) findViewById(R.id.playlist_information);
		mAdapterView.setOnItemClickListener(this);
		mAdapterView.setAdapter(mergeAdapter);
	}

	/**
	 * Inflates the header, shows the playlist name and wires play-all; playList must already be
	 * set.
	 */
	public View createHeaderView() {
		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.playlist_info_header, null);
		playListTitle = (TextView) headerView.findViewById(R.id.playlist_title);
		playListTitle.setText(playList.getName());
		playAllBtn = (Button) headerView.findViewById(R.id.play_all_tracks);
		playAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(
						PlayListInfoActivity.this, "play_all_tracks_tapped")
						.addParameters("source", FlurryEvent.getSource()));
				// Collects the first video of each track. For tracks A with [v1, v2], B with none
				// and C with [v3], the list becomes [v1, v3].
				List<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
				for (int index = 0; index < playList.getTracks().size(); index++) {
					// Tracks without any matched video are skipped
					if (Utils.isListValid(playList.getTracks().get(index).getVideos())
							&& playList.getTracks().get(index).getVideos().get(0) != null)
						list.add(playList.getTracks().get(index).getVideos()
								.get(0));
				}
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("video_ids",
						(ArrayList<YoutubeVideo>) list);
				// Picks the older player class when MusicGeekApplication.isBeforeHoney() is true.
				if (MusicGeekApplication.isBeforeHoney())
					intent.setClass(PlayListInfoActivity.this,
							YoutubePlayerBeforeHoneyActivity.class);
				else
					intent.setClass(PlayListInfoActivity.this,
							YoutubePlayerActivity.class);
				startActivity(intent);
			}

		});
		return headerView;

	}

	@Override
	public Loader<List<Track>> onCreateLoader(int arg0, Bundle parentCategory) {
		PlayListTrackLoader loader = new PlayListTrackLoader(this, playList,
				new Messenger(new Handler(this)));
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Track>> loader,
			List<Track> tracks) {
		// Turns off per-add notifications so the adapter refreshes once, at notifyDataSetChanged,
		// instead of after every track.
		trackAdapter.setNotifyOnChange(false);
		trackAdapter.clear();
		if (Utils.isListValid(tracks)) {
			for (Track track : tracks) {
				trackAdapter.add(track);
			}
		}
		trackAdapter.notifyDataSetChanged();
		// A null or empty result empties the rows, replaces the playlist's tracks and hides the
		// play-all button.
		playList.setTracks(tracks);
		if (playList.getNumberOfTracks() <= 0)
			playAllBtn.setVisibility(View.GONE);
		// Destroying the loader leaves nothing under this id, so the next callLoader builds a new
		// loader rather than reusing this result.
		destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<List<Track>> arg0) {
		// Drops the rows when the loader's data is reset.
		trackAdapter.clear();
	}

	@Override
	public boolean handleMessage(Message message) {

		// The what codes are posted by the loader; any other code returns false, so the Handler
		// treats the message as unhandled.
		switch (message.what) {
		case 1: // loading complete
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.GONE);
			return true;
		case 2: // loading started
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.VISIBLE);
			emptyListMessage.setVisibility(View.GONE);
			return true;
		case 3: // loading error
			loadingIndicator.setVisibility(View.GONE);
			errorIndicator.setVisibility(View.VISIBLE);
			return true;
		case 4: // loading complete, nothing found
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View arg1, int position,
			long arg3) {
		// The header view takes the first position
		Track track = (Track) this.trackAdapter.getItem(position - 1);
		// A track without videos does nothing when tapped; otherwise all its videos go to the
		// player in their stored order.
		if (Utils.isListValid(track.getVideos())) {
			List<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
			list.addAll(track.getVideos());
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("video_ids",
					(ArrayList<YoutubeVideo>) list);
			if (MusicGeekApplication.isBeforeHoney())
				intent.setClass(PlayListInfoActivity.this,
						YoutubePlayerBeforeHoneyActivity.class);
			else
				intent.setClass(PlayListInfoActivity.this,
						YoutubePlayerActivity.class);
			this.startActivity(intent);
		}

	}

	/**
	 * Deletes the link between this playlist and the track at adapterPosition, then reloads so the
	 * list and playList reflect the removal; adapterPosition indexes trackAdapter directly.
	 */
	public class OnRemoveFromPlaylist implements OnRemoveAction {
		@Override
		public void onRemoveItemClicked(int adapterPosition) {
			Track track = (Track) trackAdapter.getItem(adapterPosition);
			PlayListTrack.deletePlayListAndTrackId(PlayListInfoActivity.this,
					playList.getId(), track.getId());
			callLoader(0, new Bundle());
		}
	}

	/**
	 * Opens YoutubeVideoListActivity for the chosen track; the pick comes back to onActivityResult
	 * under CHOOSE_VIDEO_REQUEST_CODE.
	 */
	public class OnChooseYoutubeVideoImp implements OnChooseYoutubeVideo {

		@Override
		public void onChooseVideo(int adapterPosition) {
			Track track = (Track) trackAdapter.getItem(adapterPosition);
			Intent intent = new Intent();
			intent.putExtra(YoutubeVideoListActivity.ARTIST_PARAM,
					track.getArtistName());
			intent.putExtra(YoutubeVideoListActivity.TRACK_PARAM, track);
			intent.setClass(PlayListInfoActivity.this,
					YoutubeVideoListActivity.class);
			PlayListInfoActivity.this.startActivityForResult(intent,
					CHOOSE_VIDEO_REQUEST_CODE);
		}
	}

	public class OnMoreActionsClicked implements OnMoreActions {

		@Override
		public void onClick(int adapterPosition) {
			// Looks for a dialog already shown under this tag so repeated taps do not stack
			// dialogs. A new dialog carries the row position and both the remove and choose-video
			// handlers.
			MoreActionDialogFragment alertDialog = (MoreActionDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("moreActionsPickerDialog");
			if (alertDialog == null) {
				alertDialog = MoreActionDialogFragment.newInstance(
						MoreActionDialogFragment.TYPE_REMOVE_ITEM, new OnRemoveFromPlaylist(),
						adapterPosition);
				alertDialog.setOnChooseYoutubeVideo(new OnChooseYoutubeVideoImp());
				alertDialog.show(getSupportFragmentManager(), "moreActionsPickerDialog");
			}

		}

		@Override
		public String getType() {
			return "Track";
		}

	}

	@Override
	protected void onStartAnalytics() {
		// Analytics failures are logged and caught here, so they do not propagate into the
		// lifecycle callback.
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
