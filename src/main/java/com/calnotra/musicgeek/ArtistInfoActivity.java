package com.calnotra.musicgeek;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.calnotra.musicgeek.adapters.AlbumAdapter;
import com.calnotra.musicgeek.adnetwork.AdBanner;
import com.calnotra.musicgeek.adnetwork.AdNetworkManager;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.cache.SuperSuperImageLoader;
import com.calnotra.musicgeek.loader.ArtistAlbumsLoader;
import com.calnotra.musicgeek.loader.ArtistInfoLoader;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.utils.FlowTextView;
import com.calnotra.musicgeek.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles displaying artist information and the artist's albums.
 */
public class ArtistInfoActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener,Handler.Callback{
	/**
	 * Debugging
	 */
	private static final String TAG="ArtistInfoActivity";	
	/**
	 * Loader Id for Artist Info Loader
	 */
	private static final int ARTIST_INFO_LOADER=0;
	
	/**
	 * Loader Id for Artist Albums Loader
	 */
	private static final int ARTIST_ALBUMS_LOADER=1;
	private View loadingIndicator;
	private View errorIndicator;
	/**
	 * Artist passed in via intent so we don't need to perform a load again
	 */
	private Artist artist;	
	
	/**
	 * Artist Art Work holder
	 */
	private ImageView artistArtWork;

	/**
	 * Artist title holder 
	 */
	private TextView artistTitle;
	
	/**
	 * Artist short bio, in essence our Artist abstract
	 */
	private FlowTextView artistShortBio;
	
	/**
	 * Artist Info Container, container for artist artwork, title, and short bio
	 */
	private View artistInformation;
	
	/**
	 * Albums related to the given artist if successfully loaded
	 */
	private List<Album> albums;
	
	/**
	 * List Adapter to display list of albums and artist related information
	 */
	private MergeAdapter mergeAdapter;
	
	/**
	 * Adapter for displaying list of album for the given artist
	 */
	private AlbumAdapter albumAdapter;
	
	private AdapterView<MergeAdapter> adapterView;
	
	private ImageView refreshButton;
	private TextView emptyListMessage;
	
	public static final String ARTIST_EXTRA="artist";
	/**
	 * Runs after the base onCreate, so the layout set here replaces activity_main. Every view
	 * lookup below must come after this call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_information);
		//Show the Up button in the action bar.
		getSherlockActionBar();
		// getSherlockActionBar() switches to tab mode and hides Up, so these two lines must follow
		// it to take effect.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Initialize container views
		createView();
		
		//Show ads if enabled
		showAd();
		//fetch artist information from the passed in intent
		loadArtist();
		
		// loadArtist() finishes the activity when the extra is missing, but onCreate still runs to
		// the end, so artist can be null here.
		if(artist!=null){
			// The event is sent only when an artist came in through the intent.
			FlurryAnalytics.logEvent(FlurryEvent.createEvent(this, "artist_info")
					 .addParameters("source", FlurryEvent.getSource())
					 .addParameters("artist",artist.getTitle()));
		}
	}
	
	/**
	 * This overloads the base showAd(int) and does not replace it. The banner goes into R.id.ads
	 * only if ads are enabled and the network returns an ad.
	 */
	public void showAd(){
		if(isShowingAd()){
			AdBanner ad=(AdBanner)findViewById(R.id.ads);
			if(AdNetworkManager.getInstance(this).getRandomAd()!=null){
				ad.loadAdItem(this, AdNetworkManager.getInstance(this).getRandomAd());
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up just finishes this screen and goes back to whatever started it. Any other item falls
		// through to the base menu handling.
		boolean eventConsumed=true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	        default:
	        	eventConsumed=super.onOptionsItemSelected(item);
	        	break;
	    }
	    return eventConsumed;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		onStartAnalytics();
	}
	
	@Override
	public void onStop() {
		// The base onStop also ends a session, one for each of the two that onStart begins.
		super.onStop();
		onStopAnalytics();
	}
	
	/**
	 * Fetch artist information from the intent
	 */
	private void loadArtist(){
		Bundle extras=getIntent().getExtras();
		if(extras!=null && extras.containsKey(ARTIST_EXTRA)){
			artist=extras.getParcelable(ARTIST_EXTRA);
			//If artist does not have abstract/bio, we will use this to determine whether or not
			//the artist is loaded or not
			if(artist.getBio()==null){
				// No bio means the artist is only partly loaded. The full artist is loaded first,
				// and albums follow in onLoadFinished. The bundle is not read, because the loader
				// takes artist from the field.
				callLoader(ARTIST_INFO_LOADER, null);
			}else{
				showArtistInformation();
				//if artist is loaded, fetch his albums if there's any
				callLoader(ARTIST_ALBUMS_LOADER, new Bundle());
			}
		}else{
			// Without the extra there is nothing to show. onCreate still continues after finish().
			finish();
		}
	}
	
	/**
	 * Initialize the layouts
	 */
	private void createView() {
		loadingIndicator=findViewById(R.id.loadingpagination_loading);
		errorIndicator=findViewById(R.id.loadingpagination_error);
		refreshButton=(ImageView)findViewById(R.id.loadingpagination_error_refresh_btn);
		//initialize refresh button on error
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshLoadingPage();
			}
		});
		emptyListMessage=(TextView)findViewById(R.id.empty_message);
		//Prepare Merge Adapter
		mergeAdapter=new MergeAdapter();
		//Prepare artist header view
		View headerView=createHeaderView();
		// The header must be the first piece so that it takes list position 0. onItemClick depends
		// on this offset.
		mergeAdapter.addView(headerView);
		//Initialize artist list of artists albums
		albumAdapter=new AlbumAdapter(this, new ArrayList<Album>());
		mergeAdapter.addAdapter(albumAdapter);
		
		//bind the adapter with the view
		adapterView=(AdapterView<MergeAdapter>)findViewById(R.id.artist_information);
		adapterView.setAdapter(mergeAdapter);
		adapterView.setOnItemClickListener(this);
	}
	
	/**
	 * Create artist information view. Information such as Artist artwork, title,
	 * and short abstract.
	 * 
	 * @return artist information view
	 */
	private View createHeaderView() {
		View headerView=getLayoutInflater().inflate(R.layout.artist_info_header, null);
		artistArtWork=(ImageView)headerView.findViewById(R.id.artist_artwork);
		artistTitle=(TextView)headerView.findViewById(R.id.artist_title);
		artistShortBio=(FlowTextView)headerView.findViewById(R.id.artist_bio_short);
		artistInformation=headerView.findViewById(R.id.artist_info_header);
		return headerView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		//Since album content area is the second area of the merge adapter,
		//our album items position will have an offset of -1 (artist information is the very first item and carries
		//a position of 0). You can visualize this as a hierarchy of lists, except they are contained in a main list. This is how MergeAdapter works
		Album album=albums.get(position-1);
		Intent intent=new Intent();
		intent.setClass(this,AlbumInfoActivity.class);
		intent.putExtra("album",album);
		startActivity(intent);
	}
	
	/**
	 * Show the given artist information
	 * 
	 */
	private void showArtistInformation(){ 	
		
		//Fetch artwork asynchronously from the server
		SuperSuperImageLoader.getInstance(this).loadImage(artist.getImageFull(),artistArtWork,R.drawable.music_placeholder,150,150);
		artistTitle.setText(artist.getTitle());
		// The bio is read as HTML, so markup in it shows as styled text and not as literal tags.
		Spanned spannable=Html.fromHtml(artist.getBio());
		artistShortBio.setText(spannable);
		artistShortBio.setColor(getResources().getColor(R.color.white));
		// This is the display density scale, not a text size.
		float textSize=getResources().getDisplayMetrics().density;
		// Converts 16 dp to pixels, rounded to the nearest pixel. At density 1.5 this gives
		// 16*1.5+0.5 = 24.5, so 24 px. At density 2.0 it gives 32 px.
		int textSizePixel=(int)((16*textSize)+0.5f);
		artistShortBio.setTextSize(textSizePixel);
		// Forces a redraw so the new text, colour and size appear.
		artistShortBio.invalidate();
		artistInformation.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show Albums from the same artist.
	 * 
	 */
	private void showAlbumList() {
		adapterView.setVisibility(View.VISIBLE);
		// Turns off per-item refreshes so the whole batch causes one notifyDataSetChanged() below.
		albumAdapter.setNotifyOnChange(false);
		for(Album album : albums){
			albumAdapter.add(album);
		}
		albumAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Initialize or restart the loader with the given id.
	 * 
	 */
	public void callLoader(int loaderId, Bundle data) {
		LoaderManager loaderManager = getSupportLoaderManager();
		switch (loaderId) {
			case ArtistInfoActivity.ARTIST_INFO_LOADER: {
				Loader<Artist> artistProfileLoader = loaderManager.getLoader(loaderId);
				// initLoader on an existing id would reuse the old loader and its cached result.
				// restartLoader throws it away and loads again.
				if (artistProfileLoader != null)
					loaderManager.restartLoader(loaderId, data, new ArtistInfoLoaderCallback());				
				else
					loaderManager.initLoader(loaderId, data, new ArtistInfoLoaderCallback());
				break;
			}
			case ArtistInfoActivity.ARTIST_ALBUMS_LOADER: {
				Loader<List<Album>> artistAlbumLoader = loaderManager.getLoader(loaderId);
				if (artistAlbumLoader != null)
					loaderManager.restartLoader(loaderId, data, new ArtistAlbumsLoaderCallback());
				else
					loaderManager.initLoader(loaderId, data, new ArtistAlbumsLoaderCallback());				
				break;
			}
		}
	}
	
	private class ArtistInfoLoaderCallback implements LoaderManager.LoaderCallbacks<Artist>{

		@Override
		public Loader<Artist> onCreateLoader(int loaderId, Bundle bundle) {
			// The Handler is built on the calling thread with this activity as its callback.
			// Status messages the loader sends through the Messenger therefore reach
			// handleMessage().
			return new ArtistInfoLoader(ArtistInfoActivity.this,artist,new Messenger(new Handler(ArtistInfoActivity.this)));
		}

		@Override
		public void onLoadFinished(Loader<Artist> loader, Artist artist) {
			if(artist!=null){
				// Must be set before the albums loader is created, because ArtistAlbumsLoader is
				// built from this field.
				ArtistInfoActivity.this.artist=artist;
				showArtistInformation();
				// Destroying it means a later refresh hits initLoader and builds a fresh loader
				// with the current artist.
				destroyLoader(ArtistInfoActivity.ARTIST_INFO_LOADER);
				callLoader(ArtistInfoActivity.ARTIST_ALBUMS_LOADER,new Bundle());
			}
		}

		@Override
		public void onLoaderReset(Loader<Artist> loader) {
			
		}
		
	}
	
	private class ArtistAlbumsLoaderCallback implements LoaderManager.LoaderCallbacks<List<Album>>{

		@Override
		public Loader<List<Album>> onCreateLoader(int loaderId, Bundle bundle) {
			return new ArtistAlbumsLoader(ArtistInfoActivity.this,artist,new Messenger(new Handler(ArtistInfoActivity.this)));
		}

		@Override
		public void onLoadFinished(Loader<List<Album>> loader, List<Album> albums) {
			// Only a list that Utils.isListValid accepts replaces albums. Otherwise the screen
			// stays as the status messages left it.
			if(Utils.isListValid(albums)){
				ArtistInfoActivity.this.albums=albums;
				showAlbumList();
				// showAlbumList() appends and never clears. Destroying the loader stops a second
				// delivery from adding the albums twice.
				destroyLoader(ARTIST_ALBUMS_LOADER);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<Album>> loader) {
			
		}		
	}
	
	/**
	 * Always restarts from the info loader, even when the bio was already known. That reruns the
	 * whole info-then-albums chain.
	 */
	private void refreshLoadingPage(){
		//Restart the loading (sequence)
		callLoader(ARTIST_INFO_LOADER, null);
	}

	private void destroyLoader(int loaderId){
		LoaderManager loaderManager=getSupportLoaderManager();
		loaderManager.destroyLoader(loaderId);
	}	
	
	/**
	 * Loader status messages: 1 loaded, 2 loading, 3 error, 4 empty
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Unknown codes return false, so the Handler falls back to its own handleMessage().
		boolean eventHandled=false;
		switch(msg.what){
		// Loading hides the empty message. Codes 1 and 3 leave it as it is.
		case 2:
			loadingIndicator.setVisibility(View.VISIBLE);
			errorIndicator.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.GONE);
			eventHandled=true;
			break;
		case 1:
			loadingIndicator.setVisibility(View.GONE);
			errorIndicator.setVisibility(View.GONE);
			eventHandled=true;
			break;
		case 3:
			errorIndicator.setVisibility(View.VISIBLE);
			loadingIndicator.setVisibility(View.GONE);
			eventHandled=true;
			break;
		case 4:
			errorIndicator.setVisibility(View.GONE);
			loadingIndicator.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.VISIBLE);
			eventHandled=true;
			break;
		}
		return eventHandled;
	}
	
	@Override
	protected void onStartAnalytics() {
		try{
			// Analytics failures are logged and swallowed so they never break the lifecycle
			// callback.
			FlurryAnalytics.startSession(this);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(),e);
		}
	}
	
	@Override
	protected void onStopAnalytics() {
		try{
			FlurryAnalytics.endSession(this);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(),e);
		}
	}
}
