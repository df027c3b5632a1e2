/*
 * Lets the user search for a video to pair with one track and returns the pick to the caller. The
 * track and artist come from the starting intent. onCreateLoader fills an empty search field with
 * the track name and artist, then starts YoutubeVideoSearchLoader on the field's text; the
 * loader's status codes drive handleMessage and its results fill the list. Tapping a result opens
 * MoreYoutubeVideoOptionDialogFragment, and OnSelectVideo.onSelect sends the video and track back
 * with RESULT_OK and finishes.
 */
package com.calnotra.musicgeek;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.calnotra.musicgeek.adapters.YoutubeVideoAdapter;
import com.calnotra.musicgeek.fragments.MoreYoutubeVideoOptionDialogFragment;
import com.calnotra.musicgeek.loader.YoutubeVideoSearchLoader;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoListActivity extends BaseActionBarActivity implements
		LoaderManager.LoaderCallbacks<List<YoutubeVideo>>, Handler.Callback,
		AdapterView.OnItemClickListener {
	private static final String TAG = "YoutubeVideoListActivity";
	/**
	 * Keys shared with callers: PlayListInfoActivity writes TRACK_PARAM and ARTIST_PARAM when
	 * starting this screen and reads VIDEO_PARAM and TRACK_PARAM from its result.
	 */
	public static final String VIDEO_PARAM = "video";
	public static final String TRACK_PARAM = "track_param";
	public static final String ARTIST_PARAM = "artist_param";
	private EditText videoSearchField;
	private ImageView searchBtn;
	// View pagination
	protected View loadingIndicator;
	protected View errorIndicator;
	protected TextView emptyListMessage;
	private AdapterView<YoutubeVideoAdapter> adapterView;
	private YoutubeVideoAdapter ytVideoAdapter;

	// Additional information
	private Track track;
	/**
	 * Set by loadSearchString together with track; both build the default search text.
	 */
	private String artistName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSherlockActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.youtube_video_list);
		initResources();
		// Load search string
		loadSearchString();
		// Must follow initResources and loadSearchString, because onCreateLoader reads
		// videoSearchField and, when it is empty, track and artistName.
		callLoader(0, null);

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

	/**
	 * Needs both the track and the artist extras; if either is missing the activity finishes.
	 */
	private void loadSearchString() {
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().containsKey(TRACK_PARAM)
				&& this.getIntent().getExtras().containsKey(ARTIST_PARAM)) {
			track = this.getIntent().getExtras().getParcelable(TRACK_PARAM);
			artistName = this.getIntent().getExtras().getString(ARTIST_PARAM);
		} else
			finish();
	}

	public void initResources() {
		videoSearchField = (EditText) this
				.findViewById(R.id.video_search_edit);
		searchBtn = (ImageView) this.findViewById(R.id.video_search_btn);
		adapterView = (AdapterView<YoutubeVideoAdapter>) findViewById(R.id.yt_video_list);
		ytVideoAdapter = new YoutubeVideoAdapter(this,
				new ArrayList<YoutubeVideo>());
		adapterView.setAdapter(ytVideoAdapter);
		adapterView.setOnItemClickListener(this);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the old results first, then restarts the loader, which searches whatever
				// text the field holds now.
				ytVideoAdapter.clear();
				refresh();
			}
		});
		loadingIndicator = this.findViewById(R.id.loadingpagination_loading);
		errorIndicator = this.findViewById(R.id.loadingpagination_error);
		emptyListMessage = (TextView) this.findViewById(R.id.empty_message);
	}

	public void refresh() {
		callLoader(0, null);
	}

	/**
	 * Always uses loader id 0 whatever loaderId is passed, forwarding the bundle. Restarting an
	 * existing loader makes onCreateLoader run again with the current search text.
	 */
	private void callLoader(int loaderId, Bundle bundle) {
		LoaderManager loaderManager = getSupportLoaderManager();
		Loader<List<YoutubeVideo>> loader = loaderManager.getLoader(0);
		if (loader != null)
			loaderManager.restartLoader(0, bundle, this);
		else
			loaderManager.initLoader(0, bundle, this);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		// The list has no header, so position indexes ytVideoAdapter directly; if a dialog already
		// exists under the tag, no new one is shown.
		YoutubeVideo youtubeVideo = ytVideoAdapter
				.getItem(position);
		MoreYoutubeVideoOptionDialogFragment alertDialog = (MoreYoutubeVideoOptionDialogFragment)getSupportFragmentManager().findFragmentByTag("MoreYoutubeVideoOptionDialogFragment");
		if (alertDialog == null) {
			alertDialog = MoreYoutubeVideoOptionDialogFragment.newInstance(track, youtubeVideo);
			alertDialog.setOnSelectVideo(new OnSelectVideo());
			alertDialog.show(getSupportFragmentManager(),
					"MoreYoutubeVideoOptionDialogFragment");
		}
		
	}

	/**
	 * Callback handed to the dialog; onSelect returns the video and the track under VIDEO_PARAM
	 * and TRACK_PARAM with RESULT_OK and closes this screen.
	 */
	public class OnSelectVideo {
		public void onSelect(YoutubeVideo video) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(VIDEO_PARAM, video);
			resultIntent.putExtra(TRACK_PARAM, track);
			setResult(RESULT_OK, resultIntent);
			YoutubeVideoListActivity.this.finish();
		}
	}

	@Override
	public boolean handleMessage(Message message) {

		// Same status codes as the track loader's; any other code returns false, so the message
		// stays unhandled.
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
	public Loader<List<YoutubeVideo>> onCreateLoader(int arg0, Bundle bundle) {
		// For a track named Song by Band, an empty field becomes "Song Band"; text the user typed
		// is kept and searched as it stands.
		if(TextUtils.isEmpty(videoSearchField.getEditableText().toString()))
			videoSearchField.setText(track.getName() + " " + artistName);
		YoutubeVideoSearchLoader loader = new YoutubeVideoSearchLoader(this,
				videoSearchField.getEditableText().toString(), new Messenger(
						new Handler(this)));
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<YoutubeVideo>> loader,
			List<YoutubeVideo> videos) {

		ytVideoAdapter.clear();
		// With notifications off during the adds, the view refreshes once at notifyDataSetChanged
		// rather than after each video.
		ytVideoAdapter.setNotifyOnChange(false);
		for (YoutubeVideo video : videos) {
			ytVideoAdapter.add(video);
		}
		ytVideoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<YoutubeVideo>> arg0) {
		// Drops the results when the loader's data is reset.
		ytVideoAdapter.clear();
	}

}
