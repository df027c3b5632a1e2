/*
 * Shows a paged top chart of albums, artists or tracks, filtered by a type and a tag picked in two
 * spinners. It lets the user open an item, play a track's YouTube videos or add a track to a
 * playlist. The search button stores the picks and starts TopChartLoader at page 1; results are
 * appended to itemAdapter, and EndlessScrollListener asks for the next page as the user nears the
 * end of the list. All loader starts go through callLoader. Tracks without videos go through
 * YoutubeMatchingLoader, whose result either plays the videos or adds the track to the playlist
 * pending in playList.
 */
package com.calnotra.musicgeek.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotra.musicgeek.AlbumInfoActivity;
import com.calnotra.musicgeek.ArtistInfoActivity;
import com.calnotra.musicgeek.MainActivity;
import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.adapters.ItemAdapter;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.loader.TopChartLoader;
import com.calnotra.musicgeek.loader.YoutubeMatchingLoader;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.models.Item;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.Tag;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.onAction.OnAddToPlayList;
import com.calnotra.musicgeek.onAction.OnMoreActions;
import com.calnotra.musicgeek.onAction.OnOptionAddToPlayList;
import com.calnotra.musicgeek.utils.DialogUtils;
import com.calnotra.musicgeek.utils.Utils;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;
import com.calnotra.musicgeek.youtube.YoutubePlayerBeforeHoneyActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class TopChartFragment extends LoaderFragment 
	implements LoaderManager.LoaderCallbacks<List<? extends Item>>,
	    AdapterView.OnItemClickListener{
	private static final int TOPCHART_LOADER = 1;
	private static final int YOUTUBE_MATCH_LOADER = 2;
	public static final String PAGE = "page";
	/**
	 * Expected size of a full page, used in onResume to tell whether the current page's items have
	 * arrived.
	 */
	private static final int PER_PAGE = 15;
	private static final String FORCE = "force";   
	private static final String TAG = "SearchChannelFragment";
	private static final String KEYWORDS = "keywords";
	/**
	 * Bundle keys under which the scroll listener's paging state survives recreation; onCreate
	 * reads them back.
	 */
	private static final String INSTANCE_STATE_LOADING = TAG +".loading";
	private final static String INSTANCE_STATE_CURRENT_PAGE = TAG +".currentPage";
	private final static String INSTANCE_STATE_PREVIOUS_TOTAL = TAG + ".previousTotal";
	private AdapterView adapterView;
	private ImageView searchButton;
	private ItemAdapter itemAdapter;
	private Spinner itemTypeSpinner;
	private Spinner tagSpinner;
	private ImageView refreshButton;
	private EndlessScrollListener mScrollListener;
	/**
	 * Shared arguments for chart loads: PAGE is overwritten before each call, and other keys put
	 * here stay for later calls.
	 */
	private Bundle mBundle;
	private static final String TRACK_EXTRA = "track";
    private String selectedType;
    private String selectedTag;
    private List<CharSequence> categories;
	/**
	 * Stays true until the first search, so onResume does not load a chart before the user has
	 * picked a type and tag.
	 */
	private boolean firstLoad = true;
	/**
	 * A playlist waiting for a track's YouTube match. It is set when the track had no videos, and
	 * cleared once the match finishes.
	 */
	private PlayList playList;
	
	
	@Override    
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		// Restoring page, count and loading flag keeps scrolling from asking again for pages
		// already requested.
		if (savedInstanceState != null) {
		    int currentPage = savedInstanceState.getInt(INSTANCE_STATE_CURRENT_PAGE, EndlessScrollListener.FIRST_PAGE);
		    int previousTotal = savedInstanceState.getInt(INSTANCE_STATE_PREVIOUS_TOTAL, EndlessScrollListener.FIRST_PREVIOUS_TOTAL);
		    boolean loading = savedInstanceState.getBoolean(INSTANCE_STATE_LOADING, false);
		    mScrollListener = new EndlessScrollListener(currentPage, previousTotal, loading);
		} else {
		    mScrollListener = new EndlessScrollListener();
		}
        mBundle = new Bundle();
        categories = new ArrayList<CharSequence>();
        categories.add("Album");
        categories.add("Artist");
        categories.add("Track");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (mScrollListener != null) {
		    outState.putInt(INSTANCE_STATE_CURRENT_PAGE, mScrollListener.getCurrentPage());
		    outState.putInt(INSTANCE_STATE_PREVIOUS_TOTAL, mScrollListener.getPreviousTotal());
		    outState.putBoolean(INSTANCE_STATE_LOADING, mScrollListener.getLoading());
	    }
	}

	@Override
	protected void initResources(View root) {
		loadingIndicator = root.findViewById(R.id.loadingpagination_loading);
		errorIndicator = root.findViewById(R.id.loadingpagination_error);
		emptyListMessage = (TextView)root.findViewById(R.id.empty_message);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		// Reloads the current page when the recorded item count covers exactly the pages before
		// it, so its items were not counted yet. Example: page 3 with previousTotal 30 gives 30 ==
		// (3 - 1) * 15, so page 3 is loaded again.
		if (mScrollListener.getPreviousTotal() == (mScrollListener.getCurrentPage() - 1) * PER_PAGE
				&& !firstLoad) {
			restartLoader(TOPCHART_LOADER, mScrollListener.getCurrentPage());
		}
		((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        FlurryEvent.setSource("top_chart");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		destroyLoader();
	}	
	
	private void restartLoader(int id, int page) {
		// The page goes in as a String because onCreateLoader reads it with getString.
		mBundle.putString(PAGE, page + "");
		callLoader(id, mBundle);
	}
	
	private void destroyLoader() {
		getLoaderManager().destroyLoader(0);
	}
	
	public void refreshLoadingPage() {
		restartLoader(TOPCHART_LOADER, mScrollListener.getCurrentPage());
		// Marking the listener as loading stops scrolling from asking for the next page until this
		// one arrives.
		mScrollListener.setLoading(true);
	}
	
	public void refresh(boolean force) {
		// A forced refresh starts again from page 1 with an empty list, and the list stays hidden
		// until onLoadFinished shows it.
		itemAdapter.clear();
		mBundle.putString(PAGE, "1");
		mBundle.putBoolean(FORCE, force);
		callLoader(TOPCHART_LOADER, mBundle);	
		mScrollListener.reset();
		adapterView.setVisibility(View.GONE);
	}
	
	/**
	 * Starts the loader for the given id, restarting it if it exists so the new bundle is used;
	 * initLoader alone would reuse an existing loader with its old arguments.
	 */
	private void callLoader(int id, Bundle bundle) {
		LoaderManager manager = getLoaderManager();
		switch (id) {
		case TOPCHART_LOADER:
			Loader<List<? extends Item>> initLoader = manager.getLoader(id);
			if (initLoader != null) {
				manager.restartLoader(id, bundle, this);
			} else
				manager.initLoader(id, bundle, this);
			break;
		case YOUTUBE_MATCH_LOADER:
			// Each start gets a fresh TracksLoaderCallback, which reads the track from this
			// bundle.
			Loader<List<Track>> tracksLoader = manager.getLoader(id);
			if (tracksLoader != null) {
				manager.restartLoader(id, bundle, new TracksLoaderCallback());
			} else
				manager.initLoader(id, bundle, new TracksLoaderCallback());
			break;
		}
	}
	private void destroyLoader(int id) {
		getLoaderManager().destroyLoader(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.top_chart_fragment, container, false);
		initResources(root);
		int resourceId = R.layout.spinner_item;
		// Older platforms get a different spinner row layout.
		if (!Utils.isAboveHoneyComb()) {
			resourceId = R.layout.simple_spinner_item;
		}
		itemTypeSpinner = (Spinner)root.findViewById(R.id.item_type_spinner);
		ArrayAdapter<CharSequence> categoryAdapter = new ArrayAdapter<CharSequence>(getActivity(), resourceId, categories);
		itemTypeSpinner.setAdapter(categoryAdapter);
		
		tagSpinner = (Spinner)root.findViewById(R.id.tag_spinner);
		ArrayAdapter<CharSequence> tagsAdapter = new ArrayAdapter<CharSequence>(getActivity(), resourceId, Tag.getTags());
		tagSpinner.setAdapter(tagsAdapter);
		searchButton = (ImageView)root.findViewById(R.id.item_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Type and tag are kept in fields because onCreateLoader passes them to
                // TopChartLoader, including for later pages.
                selectedType = itemTypeSpinner.getSelectedItem().toString();
				selectedTag = tagSpinner.getSelectedItem().toString();
				mBundle.putString(PAGE, "" + 1);
				// The listener is reset and the list cleared before page 1 is requested, so the
				// new results do not mix with the old query.
				mScrollListener.reset();
				itemAdapter.clear();
				callLoader(TOPCHART_LOADER, mBundle);
				firstLoad = false;
                FlurryAnalytics.logEvent(FlurryEvent
                    .createEvent(getActivity(), "top_chart")
                    .addParameters("tag", selectedTag)
                    .addParameters("content_type", selectedType)
                );
			}
		});
		List<Item> items = new ArrayList<Item>();	
		itemAdapter = new ItemAdapter(getActivity(), items,
				new OnMoreActionsClicked());
		adapterView = (AdapterView)root.findViewById(R.id.album_list);
		adapterView.setVerticalFadingEdgeEnabled(true);
		adapterView.setAdapter(itemAdapter);
		// The list view in the layout must be a ListView, because the next line casts it to attach
		// the paging scroll listener.
		adapterView.setOnItemClickListener(this);
		((ListView) adapterView).setOnScrollListener(mScrollListener);
		
		// The retry button on the error view loads the current page again.
		refreshButton = (ImageView)root.findViewById(R.id.loadingpagination_error_refresh_btn);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLoadingPage();
			}
		});
		TextView loadingText = (TextView)root.findViewById(R.id.loading_text_msg);
		return root;
	}
	
	public class OnAddToPlayListClicked implements OnOptionAddToPlayList{
		@Override
		public void onAddToPlayList(int indexSelected) {
			// indexSelected is a list position, and the item there is assumed to be a Track
			// because the more-actions type is "Track".
			Track track = (Track)itemAdapter.getItem(indexSelected);
			FragmentManager fm = getFragmentManager();
			PlayListDialogFragment playListDialogFragment = (PlayListDialogFragment)fm.findFragmentByTag("playListDialogFragment");
            // The tag lookup keeps a second dialog from opening while one is already showing.
            if (playListDialogFragment == null) {
                playListDialogFragment = PlayListDialogFragment.newInstance(track);
                playListDialogFragment.setOnAddToPlayList(new OnAddTopChartTrackToPlaylist());
                playListDialogFragment.show(getFragmentManager(), "playListDialogFragment");
            }
		}
	}
    public class OnAddTopChartTrackToPlaylist implements OnAddToPlayList{
        @Override
        public void onAddToPlaylist(Track t, PlayList playlist) {
            // A track that already has videos goes straight into the playlist; otherwise the
            // playlist is kept in playList and added after the match.
            if (t.getVideos() != null) {
                playlist.addTrack(getActivity(), t);
            }
            else {
                playList = playlist;
                Bundle bundle = new Bundle();
                bundle.putParcelable("track", t);
                callLoader(YOUTUBE_MATCH_LOADER, bundle);
            }
         }
    }

	public class OnMoreActionsClicked implements OnMoreActions{
		@Override
		public void onClick(int indexSelected) {
			FragmentManager fm = getFragmentManager();
			// Only one more-actions dialog is shown at a time; it opens with the add-to-playlist
			// option for the clicked position.
			MoreActionDialogFragment dialog = (MoreActionDialogFragment)fm.findFragmentByTag("moreActionsPickerDialog");
			if (dialog == null) {
				dialog = MoreActionDialogFragment.newInstance(MoreActionDialogFragment.TYPE_ADD_TO_PLAYLIST, new OnAddToPlayListClicked(), indexSelected);
				dialog.show(getFragmentManager(), "moreActionsPickerDialog");
			}	
		}

		@Override
		public String getType() {
			// This is always "Track", whatever item the row holds.
			return "Track";
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Item item = itemAdapter.getItem(position);
		// Albums and artists open their info screens with the item as a parcelable extra; tracks
		// first need a YouTube match.
		if (item.isAlbum()) {
			Intent intent = new Intent();
			intent.putExtra("album", (Album)item);	
			intent.setClass(getActivity(), AlbumInfoActivity.class);
			getActivity().startActivity(intent);
		} else if (item.isArtist()){
			Intent intent = new Intent();
			intent.putExtra("artist", (Artist)item);
			intent.setClass(getActivity(), ArtistInfoActivity.class);
			getActivity().startActivity(intent);
		} else if (item.isTrack()) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(TRACK_EXTRA, (Track)item);
			callLoader(YOUTUBE_MATCH_LOADER, bundle);
		}
	}

	@Override
	public Loader<List<? extends Item>> onCreateLoader(int id, Bundle bundle) {
		// Messages from the loader come back through a Handler that uses this fragment as its
		// callback. Type and tag come from the last search, and the page from the bundle.
		return new TopChartLoader(getActivity(), 
				new Messenger(new Handler(this)),
				selectedType,
				selectedTag,
				bundle.getString(PAGE)); 
	}

	@Override
	public void onLoadFinished(Loader<List<? extends Item>> loader,
			List<? extends Item> data) {		
		// The list is shown again even when no items came back, undoing the hide in refresh.
		adapterView.setVisibility(View.VISIBLE);
		if (data == null || data.isEmpty())
			return;
		// Change notifications are held while the page is appended, then sent once after the loop.
		itemAdapter.setNotifyOnChange(false);
		for (Item item : data) {
			itemAdapter.add(item);
		}
		itemAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onLoaderReset(Loader<List<? extends Item>> loader) {
		
	}
	
	/**
	 * Asks for the next chart page when the user scrolls near the end of the list. loading blocks
	 * further requests until the item count grows past previousTotal.
	 */
	class EndlessScrollListener implements AbsListView.OnScrollListener {
		
	    private static final int VISIBLE_THRESHOLD = 5;
	    public static final int FIRST_PAGE = 1;
	    public static final int FIRST_PREVIOUS_TOTAL = 0;
	    private int currentPage;
	    private int previousTotal;
	    /**
	     * Starts as true, so no request is made until the first page has raised the item count.
	     */
	    private boolean loading = true;

	    public EndlessScrollListener() {
	    	currentPage = FIRST_PAGE;
	    	previousTotal = FIRST_PREVIOUS_TOTAL;
	    }
	    
	    public EndlessScrollListener(int currentPage, int previousTotal, boolean loading) {
	    	this.currentPage = currentPage;
	    	this.previousTotal = previousTotal;
	    	this.loading = loading;
	    }
	  
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // A growing count means the requested page arrived, so requests are allowed again
	            // and the new count is recorded.
	            if (loading) {
	                if (totalItemCount > previousTotal) {
	                    loading = false;
	                    previousTotal = totalItemCount;
	                }
	            }
	            // Fires when the items past the visible window are no more than five beyond the
	            // first visible one. Example: 15 items with 8 visible and first visible 2 gives 7
	            // <= 7, so page 2 is requested. An empty list never triggers a request.
	            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + VISIBLE_THRESHOLD) && totalItemCount != 0) {
	                currentPage++;
	                restartLoader(TOPCHART_LOADER, currentPage);
	                loading = true;
	            }
	    }
	    
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	    
	    /**
	     * Returns to page 1 with loading set, so the first page of a new query must arrive before
	     * paging resumes.
	     */
	    public void reset() {
	    	currentPage = FIRST_PAGE;
	    	previousTotal = FIRST_PREVIOUS_TOTAL;
	    	loading = true;
	    }

		public int getCurrentPage() {
			return currentPage;
		}

		public int getPreviousTotal() {
			return previousTotal;
		}

		public boolean getLoading() {
			return loading;
		}

		public void setLoading(boolean loading) {
			this.loading = loading;
		}
	}
	
	private class HandlerCallbackTrack implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			// Message codes from YoutubeMatchingLoader: 1 hides the progress dialog, 2 shows it,
			// and 3 or 4 hide it and show an error alert.
			switch (msg.what) {
            case 1:
            	DialogUtils.dismissDialogFragment(getActivity(),
                        "progressDialog");
            	break;   
            case 2:
            	DialogUtils.showProgressDialog(getActivity(),
                        "progressDialog");	
            	break;
            case 3:   
            case 4:
				DialogUtils.dismissDialogFragment(getActivity(),
	                    "progressDialog");
				
				DialogUtils.showAlertDialog(getActivity(),
	                    "alertDialog", 
	                    "Error matching with youtube",
	                    "There's problem matching with youtube, please try again later !!!");
				break;
			// Other codes return false, leaving them to the Handler's own handling.
			default:                                                    
				return false;
		    }
			return true;
		}
	}
	
	private class TracksLoaderCallback implements LoaderManager.LoaderCallbacks<List<Track>>{
		@Override
		public Loader<List<Track>> onCreateLoader(int id, Bundle bundle) {
			// The track is wrapped in a one-item list, which is why onLoadFinished reads only
			// index 0.
			Track track = bundle.getParcelable(TRACK_EXTRA);
			List<Track> tracks = new ArrayList<Track>();
			tracks.add(track);
			return new YoutubeMatchingLoader(getActivity(), tracks,
					track.getArtistName(),
                    new Messenger(
                            new Handler(new HandlerCallbackTrack())));
		}
		
		@Override
		public void onLoadFinished(Loader<List<Track>> tracksLoader,
				List<Track> tracks) {
			// Destroying the loader first keeps this result from being delivered again, and the
			// next match creates a new loader.
			destroyLoader(YOUTUBE_MATCH_LOADER);
            // Only one track was sent, so only index 0 is checked. With no videos only the
            // pending playlist is dropped, so a later click plays.
            if (Utils.isListValid(tracks.get(0).getVideos())){
            	// A pending playlist means this match came from add-to-playlist, so the track is
            	// added instead of played, and the pending state is cleared.
            	if (playList != null) {
                    playList.addTrack(getActivity(), tracks.get(0));
                    Toast.makeText(getActivity(), "Add to playlist successfully", Toast.LENGTH_LONG).show();
                    playList = null;
                }
                else {
	            	// The videos are copied into a new ArrayList because the intent extra needs an
	            	// ArrayList of Parcelables.
	            	List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
	            	videoIds.addAll(tracks.get(0).getVideos());
	                Intent intent = new Intent();
	            	intent.putParcelableArrayListExtra("video_ids", (ArrayList<? extends Parcelable>) videoIds);
					// The player activity is chosen by platform version.
					if (MusicGeekApplication.isBeforeHoney()) {
						intent.setClass(getActivity(), YoutubePlayerBeforeHoneyActivity.class);
					} else {
						intent.setClass(getActivity(), YoutubePlayerActivity.class);
					}
					startActivity(intent);
                }
            } else {
            	playList = null;
            }
		}

		@Override
		public void onLoaderReset(Loader<List<Track>> tracksLoader) {
		    //do nothing
		}
	}
}
