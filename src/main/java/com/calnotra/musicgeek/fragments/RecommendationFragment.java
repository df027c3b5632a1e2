/*
 * Shows recommended tracks in a looping pager with page dots, auto-advances it every few seconds,
 * and opens a video player when a page is tapped. Tracks come from a loader whose progress
 * messages drive the loading, error and empty views, and the loaded list is kept and restored
 * across state saves. The pager is read as having one wrap-around page at each end, so real pages
 * sit at positions 1 to count-2 and page dots are matched to those positions. A tap plays the
 * track's videos, or first runs a second loader to match videos and plays them when it finishes.
 */
package com.calnotra.musicgeek.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotra.musicgeek.MainActivity;
import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.adapters.RecommendationPagerAdapter;
import com.calnotra.musicgeek.customviews.CustomViewPager;
import com.calnotra.musicgeek.loader.RecommendedTracksLoader;
import com.calnotra.musicgeek.loader.YoutubeMatchingLoader;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.utils.DialogUtils;
import com.calnotra.musicgeek.utils.Utils;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;
import com.calnotra.musicgeek.youtube.YoutubePlayerBeforeHoneyActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 *Recommendation fragment that displays items in a ViewPager.
 * 
 */
public class RecommendationFragment extends LoaderFragment implements LoaderManager.LoaderCallbacks<List<Track>>{
	
	public static final String TAG = "RecommendationFragment";
	
	public static final String TRACK_EXTRA = "track";
    
    //LoaderManager loader id
    private static final int RECOMMENDED_TRACKS_LOADER=0;
    /**
     * Loader id for the video match run on a tapped track, handled by TrackLoaderCallback rather
     * than by this fragment.
     */
    private static final int VIDEO_MATCH_ID=1;
    
    /**
     * Reference screen size in pixels; the real size is divided by these to get the scale factors
     * passed to the adapter.
     */
    private static final float STANDARD_SCREEN_WIDTH = 480;
    private static final float STANDARD_SCREEN_HEIGHT = 800;
    
    
    /**
     * Bundle keys under which onSaveInstanceState stores the pager position and the track list,
     * read back in onActivityCreated.
     */
    private static final String KEY_STORED_POSITION = ".storedPosition";
    private static final String INSTANCE_STATE_TRACK_LIST = ".track_list";
    
    private static final String FORCE = "force";

    /**
     * Delay in milliseconds before each automatic move to the next page.
     */
    private static final int TRANSITION_PERIOD = 5000;
    
    private Bundle mBundle;
    private Handler mHandler;
    private ArrayList<Track> tracksList;
    private RecommendationPagerAdapter tracksAdapter;
    private CustomViewPager mViewPager;
    private View mRoot;
    
    
    private LinearLayout mPageDots;
    private View mLoadingIndicator;
    private View mErrorIndicator;
    private ImageView mRefreshButton;
    
    /**
     * Pager position to show once tracks are filled in; defaults to 1, the first real page, since
     * 0 is the leading wrap-around page.
     */
    private int mStoredPosition;
    
    private float mScaleWidth;
    private float mScaleHeight;
  
    private TextView mEmptyListMessage;
    
    /**
     * True only between a drag starting and the pager returning to idle.
     */
    public boolean isBeingScrolled = false;
	public boolean isTracksLoaded = false;
    
	/**
	 * Handler to start the Transition runnable.
	 */
	private final Handler mTransitionHandler = new Handler();
	/**
	 * The Transition runnable for the the ViewPager (i.e. Featured page view).
	 */
	private final PageTransition mTransitionRunnable = new PageTransition();
	
    
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so the scale factors are set before the adapter is built
        // with them.
        getScaleValues(activity);
	}

    /**
     * Create a new Featured Fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracksList = new ArrayList<Track>();
        isTracksLoaded = false;
        
        tracksAdapter = new RecommendationPagerAdapter(getActivity(), mScaleHeight, mScaleWidth);
        // Progress messages from the recommended tracks loader arrive here and are handled in
        // handleMessage.
        mHandler = new Handler(this);

        mBundle = new Bundle();
    }

    @Override
	protected void initResources(View root) {
	}
    
    /**
     * Initializes the layout for this FeaturedFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        mRoot = inflater.inflate(R.layout.recommendation_fragment, null);
       
        mLoadingIndicator = mRoot.findViewById(R.id.loadingpagination_loading);
        mErrorIndicator = mRoot.findViewById(R.id.loadingpagination_error);
        mRefreshButton = (ImageView)mRoot.findViewById(R.id.loadingpagination_error_refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	//retry loading after a failure
            	refresh(false);
            }           
        });
        
        
        mViewPager = (CustomViewPager) mRoot.findViewById(R.id.vp_featured_page);
        mViewPager.setAdapter(tracksAdapter);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        mViewPager.setOnFrameClickListener(onFrameClickListener);
        
        mPageDots = (LinearLayout) mRoot.findViewById(R.id.ll_feature_page_pagedots);
        
        mEmptyListMessage = (TextView)mRoot.findViewById(R.id.empty_message);
        
        return mRoot;
    }
    
    /**
     * Loads the stored list of tracks and fills the view pager
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         // A restored non-empty list is shown at once; otherwise the tracks are fetched through
         // the loader.
         setHasOptionsMenu(true);
         
         if (savedInstanceState != null) {        	 
        	 mStoredPosition = savedInstanceState.getInt(KEY_STORED_POSITION, 1);
        	 tracksList = savedInstanceState.getParcelableArrayList(INSTANCE_STATE_TRACK_LIST);       	
         } else{ 
        	 mStoredPosition = 1;
         }
         
         if (tracksList == null ||tracksList.isEmpty()) {             
        	 callLoader(RECOMMENDED_TRACKS_LOADER, mBundle);
         }else{ 
        	 loadFeaturedFragment();
         }   	     
       
    }
        
    /**
     * Reloads the pager on resume and starts the transition scheduler for the ViewPager.
     */
    @Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		// Refills the pager on every resume, since the list may have changed while paused.
		loadFeaturedFragment();
		
		// Posts the first automatic move; later moves are posted when the pager goes idle again.
		startTransitionScheduler();
		
		updatePageDots();
	}
   
    /**
     * Stops the transition scheduler when on pause.
     */
    @Override
    public void onPause() {
        super.onPause();       
        // Cancels any pending move so the pager does not advance while the fragment is not
        // visible.
        stopTransitionScheduler();       
    }
    
    private void callLoader(int loaderId,Bundle bundle){
    	
    	final LoaderManager loaderManager = getLoaderManager();
		// An existing loader is restarted so a new load replaces any retained result;
		// onLoadFinished destroys the tracks loader, so the next call normally takes the init
		// path.
		final boolean newLoader = loaderManager.getLoader(loaderId) == null;

		switch (loaderId) {
            case RECOMMENDED_TRACKS_LOADER:
                if (newLoader) {                
                	loaderManager.initLoader(loaderId, bundle, this);
                } else {
                	loaderManager.restartLoader(loaderId, bundle, this);
                }
                break;
            
            case VIDEO_MATCH_ID:                
                if (newLoader) {
                	// Each call gets a new callback object; the bundle carries the tapped track
                	// under TRACK_EXTRA.
                	loaderManager.initLoader(loaderId, bundle, new TrackLoaderCallback());
                } else {
                	loaderManager.restartLoader(loaderId, bundle, new TrackLoaderCallback());
                }
                break;

		}
    }
    
	@Override
    public void onSaveInstanceState (Bundle outState){
    	super.onSaveInstanceState(outState);
    	//store current position and track list
    	if (mViewPager!=null) {
    		// The pager position is saved only once the view exists; the list is saved either way
    		// so a restore can skip the network load.
    		outState.putInt(KEY_STORED_POSITION, mViewPager.getCurrentItem());
    	}    	
    	
    	outState.putParcelableArrayList(INSTANCE_STATE_TRACK_LIST, tracksList);    	
    }
    
    /**
     * Retrieves the screen dimensions and set current screen scale based on STANDARD scaled screen.
     */
	private void getScaleValues(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int mScreenWidth = displaymetrics.widthPixels;
		int mScreenHeight = displaymetrics.heightPixels;
		
		// Float division; for example a 720 by 1280 screen gives a width scale of 1.5 and a height
		// scale of 1.6.
		mScaleWidth=mScreenWidth/STANDARD_SCREEN_WIDTH;
		mScaleHeight=mScreenHeight/STANDARD_SCREEN_HEIGHT;	
	}
	
    public void setEmptyAdapter(){
		tracksAdapter.setTrackList(null);		
	}
    
	/**
	 * Fills the viewpager with items stored in the track list.
	 */
	public void loadFeaturedFragment () {	
		// isTracksLoaded is false while the adapter and dots are rebuilt and turns true only after
		// the position is set.
		if(tracksList.size() > 0) {
			
			isTracksLoaded = false;
			
			tracksAdapter.setTrackList(tracksList);
			
			createPageDots();
			
			// The stored position is applied only while the pager still sits on the leading
			// wrap-around page, so a pager already showing a real page keeps it.
			if (mViewPager.getCurrentItem() < 1){
				mViewPager.setCurrentItem(mStoredPosition, false);
			}
			
			isTracksLoaded = true;
			
		}else {
			setEmptyAdapter();
		}    									
	}
		
	/**
	 * Clears the featured fragment list.
	 */
	public void clearFeaturedList(){
		// Only the backing list is emptied; the adapter keeps its pages until loadFeaturedFragment
		// or setEmptyAdapter runs.
		isTracksLoaded = false;
		tracksList.clear();
	}
	
	public void createPageDots () {
		LayoutInflater inflater = getLayoutInflater(null);
		int count = tracksList.size();
		
		// Old dots are removed first so repeated calls don't add duplicates.
		mPageDots.removeAllViews();
		if (count!=0) {
	
			for (int i = 0; i < count; i++) {
				
				ImageView pagedot = (ImageView) inflater.inflate(R.layout.pager_dot, mPageDots, false);
				// Dot ids start at 1 to match the pager positions of real pages, so a click can
				// use the id as the target page.
				pagedot.setId(i+1);
				pagedot.setOnClickListener(onPageDotClickListener);
				
				mPageDots.addView(pagedot);
	
			}
			// The first dot starts selected; updatePageDots moves the selection later.
			mPageDots.getChildAt(0).setSelected(true);
		}
	}
		
	private View.OnClickListener onPageDotClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// The dot id set in createPageDots is the pager position of its page.
			int pageNumber = v.getId();
			
			//jump to the selected page
			mViewPager.setCurrentItem(pageNumber, true);
			
			updatePageDots();
		}
	
	};
		
	/**
	 * Sets the newly active page dot.
	 */
	private void updatePageDots(){
		
		int currentPageNumber = mViewPager.getCurrentItem();
		int realPageCount = mViewPager.getCount()-2;//excludes the two wrap-around pages
		
		if (mPageDots.getChildCount()==0) {
			createPageDots();
		}
		
		for(int i=0;i<realPageCount;i++){
			// Dot i is selected when the pager is at position i+1; for example position 2 selects
			// dot index 1.
			mPageDots.getChildAt(i).setSelected(i==currentPageNumber-1);
		}
	}

	private CustomViewPager.OnPageChangeListener onPageChangeListener = new CustomViewPager.OnPageChangeListener() {
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		/**
		 * Sets the selected indicator for the page dots and, on reaching one of the wrap-around pages
		 * at either end, jumps to the matching real page.
		 */
		@Override
		public void onPageSelected(int pageNumber) {
	
			int pageCount = mViewPager.getCount();
		
			// Reaching a wrap-around page jumps without animation to the real page it mirrors:
			// with 5 pages, position 4 goes to 1 and position 0 goes to 3.
			if (pageNumber == pageCount-1) {
				mViewPager.setCurrentItem(1, false);
			} else if (pageNumber == 0){
				mViewPager.setCurrentItem(pageCount-2, false);
			}
	
			updatePageDots();
		}
	
		/**
		 * Pauses the automatic transition while the user drags or the pager settles, and
		 * resumes it once the pager is idle.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				// Each return to idle posts one new automatic move, which is how the auto-advance
				// keeps going after each move and after user swipes.
				case CustomViewPager.SCROLL_STATE_IDLE:
					isBeingScrolled = false;
					startTransitionScheduler();
					break;
				case CustomViewPager.SCROLL_STATE_DRAGGING:
					isBeingScrolled = true;
					stopTransitionScheduler();
					break;
				// Settling only stops the scheduler; isBeingScrolled is left as it was.
				case CustomViewPager.SCROLL_STATE_SETTLING:
					stopTransitionScheduler();
					break;
				default:
					break;
			}
		}
	};
	
	private final CustomViewPager.OnFrameClickListener onFrameClickListener = new CustomViewPager.OnFrameClickListener() {
		
		@Override
		public void onSingleClickReceived() {	
		
			// Reads the track on the page shown when the tap lands.
			Track track = tracksAdapter.getFeaturedItemAt(mViewPager.getCurrentItem());
			
			if (Utils.isListValid(track.getVideos())){ 
				List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
				// The videos are copied into a new list that is cast to ArrayList for the intent
				// extra.
				videoIds.addAll(track.getVideos());
				
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("video_ids", (ArrayList<YoutubeVideo>) videoIds);
				
				// The player activity is chosen by the platform version check in
				// MusicGeekApplication.
				if (MusicGeekApplication.isBeforeHoney()) {
	                intent.setClass(getActivity(), YoutubePlayerBeforeHoneyActivity.class);
	            } else {
	                intent.setClass(getActivity(), YoutubePlayerActivity.class);
	            }
				
				startActivity(intent);			
				
			} else {
				// A track without videos is first matched through the video match loader, which
				// opens the player itself when it finds videos.
				Bundle bundle = new Bundle();
				bundle.putParcelable(TRACK_EXTRA, track);
				callLoader(VIDEO_MATCH_ID, bundle);
			}
		}
		
	};
	
	/**
	 * Clears the pager and reloads the recommended tracks.
	 */
	public void refresh(boolean force) {
        // Empties the pager right away so stale pages are not shown while the new load runs.
        setEmptyAdapter();
		callLoader(RECOMMENDED_TRACKS_LOADER, mBundle);
	}
	
	/**
     * Helper method to destroy a Loader with the LoaderManager.
     * 
     * @param loaderId
     *            Int ID of the Loader to be destroyed.
     */
    private void destroyLoader(final int loaderId) {
        // Destroying only when the loader exists avoids calling the manager for an id it does not
        // hold.
        if (getLoaderManager().getLoader(loaderId) != null) {
            getLoaderManager().destroyLoader(loaderId);
        }
    }

    /**
     * Starts the ViewPager transition scheduler (first transition after TRANSITION_PERIOD)
     */
    protected void startTransitionScheduler(){
    	// Posts a single run; the runnable does not post itself again after a move.
    	mTransitionHandler.postDelayed(mTransitionRunnable, TRANSITION_PERIOD);
    }
    
    /**
     * Removes all pending Runnables and Messages (i.e. stops the transition Runnable).
     */
    protected void stopTransitionScheduler(){
    	// A null token clears everything queued on this handler, which only ever receives the
    	// transition runnable.
    	mTransitionHandler.removeCallbacksAndMessages(null);
    }
    
    
	/**
	 * Runnable to update the featured ViewPager translation.
	 */
	private class PageTransition implements Runnable {
	
		@Override
		public void run() {
			int pageCount = mViewPager.getCount();
			// An empty adapter gets no automatic move; the run is posted again until pages arrive.
			if (pageCount != 0){
	    		try {
	    			// The dots are updated right after the move so the selection follows the new
	    			// page.
	    			updatePagePosition(pageCount);
	    			updatePageDots();
	    		} catch (NullPointerException npe) {
    				Log.e(TAG, npe.getMessage(), npe);
    			}
	    	} else {
	    		startTransitionScheduler();
	    	}
		}
		
		private void updatePagePosition(int pageCount){
			int currentPageNumber = mViewPager.getCurrentItem();
			++currentPageNumber;
			// The move never goes onto the trailing wrap-around page: with 5 pages, position 3
			// advances to 4, which equals pageCount-1, so it goes to 1 instead.
			if (currentPageNumber == pageCount-1) {
				currentPageNumber = 1;
			}
			mViewPager.setCurrentItem(currentPageNumber, true);
		}
	}

    
	@Override
	public Loader<List<Track>> onCreateLoader(int id, Bundle bundle) {

		// Every id routed to this fragment creates a recommended tracks loader, which reports its
		// progress to handleMessage through the Messenger.
		return new RecommendedTracksLoader(getActivity(), new Messenger(mHandler));
	}

	@Override
	public void onLoadFinished(Loader<List<Track>> loader, List<Track> items) {	

		// The same list object is refilled, so the reference saved in onSaveInstanceState stays
		// current.
		tracksList.clear();
		
		// A failed load delivers null; the error indicator and its refresh button stay shown.
		if (items != null) {
			for (Track item : items){
				tracksList.add(item);
			}
		}
		
		loadFeaturedFragment();
		
		// The loader is dropped after delivery so a later refresh builds a fresh one through
		// initLoader.
		destroyLoader(RECOMMENDED_TRACKS_LOADER);
		
	}

	@Override
	public void onLoaderReset(Loader<List<Track>> loader) {
		// The adapter is emptied so it does not keep showing results from a reset loader.
		setEmptyAdapter();
	}

	@Override
	public boolean handleMessage(Message msg) {		
        boolean isHandled = false;
       
        final Activity activity = getActivity();
        // Messages that arrive after the fragment is detached are not handled, and the method
        // returns false.
        if (activity != null) {
            switch (msg.what) {
                case 2: //loading
                   mErrorIndicator.setVisibility(View.GONE);
                   mLoadingIndicator.setVisibility(View.VISIBLE);
                   // The empty message is hidden when a new load starts; the empty case below
                   // shows it again.
                   mEmptyListMessage.setVisibility(View.GONE);
                    isHandled = true;
                    break;
                case 1: //success
                	mErrorIndicator.setVisibility(View.GONE);                    
                    mLoadingIndicator.setVisibility(View.GONE);                
                    isHandled = true;                   
                    break;
                case 3: //failure
                	mLoadingIndicator.setVisibility(View.GONE);
                   	mErrorIndicator.setVisibility(View.VISIBLE);  
                   	isHandled = true;
                   	break;
                case 4: //empty
                	mLoadingIndicator.setVisibility(View.GONE);
                    mEmptyListMessage.setVisibility(View.VISIBLE);
                    isHandled = true;                   
                   	break;
            }
        }
        return isHandled;
	}
	
	/**
	 * Gets youtube video ids in background. Shows appropriate UI relative to various stages in loading process
	 * 
	 *
	 */
	private class TrackLoaderCallback implements LoaderManager.LoaderCallbacks<List<Track>> {

        @Override
        public Loader<List<Track>> onCreateLoader(int id, Bundle bundle) {
                	
        		// A missing track yields a null loader.
        		Track track = bundle.getParcelable(TRACK_EXTRA);
        		
        		Loader<List<Track>> loader = null;
        		
        		if (track != null) {
        			List<Track> tracks = new ArrayList<Track>();       			
        			tracks.add(track);
        			// The loader gets a one-element list holding the tapped track plus its artist
        			// name, and its progress messages go to HandlerCallbackTrack.
        			loader = new YoutubeMatchingLoader(getActivity(), tracks, track.getArtistName(), new Messenger(new Handler(new HandlerCallbackTrack())));       				
        		}
                
        		return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<Track>> loader, List<Track> tracks) {
        	
        	// Destroyed before use of the result, so the next tap on an unmatched track starts a
        	// new match.
        	destroyLoader(VIDEO_MATCH_ID);
        	
            // Only the first track is read, since the loader was built with a one-element list.
            if (Utils.isListValid(tracks.get(0).getVideos())){ 
				List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
				videoIds.addAll(tracks.get(0).getVideos());
				
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("video_ids", (ArrayList<YoutubeVideo>) videoIds);
				if (MusicGeekApplication.isBeforeHoney()) {
	                intent.setClass(getActivity(), YoutubePlayerBeforeHoneyActivity.class);
	            } else {
	                intent.setClass(getActivity(), YoutubePlayerActivity.class);
	            }
				startActivity(intent);			
				
			}
        }
        
        

		@Override
		public void onLoaderReset(Loader<List<Track>> loader) {
		}

	}
	
	/**
     * Handler.Callback to handler YoutubeMatchingLoader messages.
     */
	private class HandlerCallbackTrack implements Handler.Callback{
		
		@Override
		public boolean handleMessage(Message msg) {  
			boolean isHandled = false;
			try{
	            switch (msg.what){ 
	               case 2: //loading
	                   // The same "progressDialog" tag is used to show the dialog here and to
	                   // dismiss it in the other cases.
	                   DialogUtils.showProgressDialog(getActivity(), "progressDialog");
	                   
	                   isHandled = true;
	            	   break;
	                   
	                case 1: //success
	                	//release progress wheel
	                 	DialogUtils.dismissDialogFragment(getActivity(), "progressDialog");
	                    	                    
	                 	isHandled = true;
	                 	break;
	                  
	                 // Failure and empty share one branch: both close the progress dialog and show
	                 // the same toast.
	                 case 3: //failure
	                 case 4: //empty
	                	//release progress wheel
	                	DialogUtils.dismissDialogFragment(getActivity(), "progressDialog");
	                
	                	Toast.makeText(getActivity(), 
	             			                "There's problem loading video. Please check your " +
	             			                "network and try again later", Toast.LENGTH_SHORT).show();
	                	 
	                	isHandled = true;
	                	break;
	            }
			}catch(Exception e){
				// Any exception while handling is logged and the message still counts as handled.
				Log.e(TAG, e.getMessage(), e);	        				
				isHandled = true;
			}
            
            return isHandled;
        }	
	}

}
