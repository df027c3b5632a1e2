/*
 * Searches for albums, artists or tracks by keyword and shows the results for the category picked
 * in the spinner. A search runs SearchItemLoader with the spinner's current category and files the
 * returned items into one of three lists, which are held both as fields and in searchResults.
 * updateAdapter then copies the selected category's list into the adapter. Tapping an album or
 * artist opens its info screen. Tapping a track, or adding a track that has no videos to a
 * playlist, runs YoutubeMatchingLoader, whose result either goes into the pending playList or
 * opens the YouTube player; loader progress reaches handleMessage and HandlerCallbackTrack through
 * Messengers.
 */
package com.calnotra.musicgeek.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.calnotra.musicgeek.loader.SearchItemLoader;
import com.calnotra.musicgeek.loader.YoutubeMatchingLoader;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Artist;
import com.calnotra.musicgeek.models.Item;
import com.calnotra.musicgeek.models.PlayList;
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
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends LoaderFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<? extends Item>>, AdapterView.OnItemSelectedListener {

  private static final String TRACK_EXTRA = "track";
  private static final String TAG = "Search Fragment";
  private static final String KEYWORDS = "keywords";
  private static final int MIN_NUMBER_CHARACTERS = 3;
  private static final int SEARCH_LOADER = 1;
  private static final int YOUTUBE_MATCH_LOADER = 2;
  private ImageView searchButton;
  private EditText searchField;
  private Spinner spinner;
  /**
   * Maps each spinner label to its result list; updateAdapter looks lists up by the selected
   * label, so every entry in categories needs a key here with exactly the same spelling.
   */
  private HashMap<String, List<Item>> searchResults;
  private List<Item> albums;
  private List<Item> artists;
  private List<Item> tracks;
  private List<CharSequence> categories;
  private ItemAdapter itemAdapter;
  private AdapterView<ItemAdapter> adapterView;
  /**
   * Playlist waiting for a YouTube match: set only when a track without videos is added, then
   * consumed and cleared in TracksLoaderCallback.onLoadFinished.
   */
  private PlayList playList;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The map and the three fields share the same list objects, created once here; onLoadFinished
    // writes through the fields and updateAdapter reads through the map, so the lists are cleared
    // and refilled rather than replaced.
    searchResults = new HashMap<String, List<Item>>();
    albums = new ArrayList<Item>();
    artists = new ArrayList<Item>();
    tracks = new ArrayList<Item>();
    searchResults.put("Album", albums);
    searchResults.put("Artist", artists);
    searchResults.put("Track", tracks);

    // Order here is the spinner order; position 0, Album, is selected by default, so a fresh
    // screen shows the album list.
    categories = new ArrayList<CharSequence>();
    categories.add("Album");
    categories.add("Artist");
    categories.add("Track");
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume so analytics events are tagged with this screen and the sliding menu
    // can be dragged from anywhere; the cast requires the host to be MainActivity.
    FlurryEvent.setSource("search");
    ((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
  }

  @Override
  protected void initResources(View root) {
    // Fills the indicator and empty-message fields declared in LoaderFragment from this layout.
    loadingIndicator = root.findViewById(R.id.loadingpagination_loading);
    errorIndicator = root.findViewById(R.id.loadingpagination_error);
    emptyListMessage = (TextView)root.findViewById(R.id.empty_message);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.search_fragment, container, false);
    initResources(root);

    spinner = (Spinner)root.findViewById(R.id.item_type_spinner);

    int spinnerTheme = R.layout.spinner_item; ;
    // Older platforms get the simple_spinner_item layout instead of the custom one.
    if (!Utils.isAboveHoneyComb()){
      spinnerTheme = R.layout.simple_spinner_item;
    }
    ArrayAdapter<CharSequence> categoryAdapter = new ArrayAdapter<CharSequence>(getActivity(), spinnerTheme, categories);
    spinner.setAdapter(categoryAdapter);

    // Each selection change refills the adapter from the stored lists, so switching category shows
    // earlier results without searching again.
    spinner.setOnItemSelectedListener(this);

    //set search button and editText
    searchField = (EditText)root.findViewById(R.id.item_search_edit);
    searchButton = (ImageView)root.findViewById(R.id.item_search_btn);
    searchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        performSearch();
        // The keyboard is hidden after the search starts, using the edit field's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
      }
    });

    //set search result
    itemAdapter = new ItemAdapter(getActivity(), new ArrayList<Item>(),
            new OnMoreActionsClicked());
    // The adapter starts empty and is filled from the selected category before it is bound to the
    // list.
    updateAdapter();
    adapterView = (AdapterView<ItemAdapter>)root.findViewById(R.id.item_list);
    adapterView.setAdapter(itemAdapter);
    adapterView.setOnItemClickListener(this);
    return root;
  }

  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Album and artist rows open their info screen with the item as an extra; track rows start a
    // YouTube match instead.
    Item item = itemAdapter.getItem(position);
    Intent intent = new Intent();
    if (item.isAlbum()){
      intent.putExtra("album", (Album)item);
      intent.setClass(getActivity(), AlbumInfoActivity.class);
      getActivity().startActivity(intent);
    }
    else if (item.isArtist()){
      intent.putExtra("artist", (Artist)item);
      intent.setClass(getActivity(), ArtistInfoActivity.class);
      getActivity().startActivity(intent);
    }
    else if (item.isTrack()){
      //start youtube matching loader
      Bundle bundle = new Bundle();
      // Reads from the tracks field at the tapped position, which matches the adapter row because
      // a track row only appears while Track is selected and updateAdapter copies tracks in order.
      // playList is not set here, so the match result opens the player when no playlist is
      // pending.
      bundle.putParcelable(TRACK_EXTRA, (Track)tracks.get(position));
      callLoader(YOUTUBE_MATCH_LOADER, bundle);
    }
  }

  public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
      long id) {
    updateAdapter();
  }

  public void onNothingSelected(AdapterView<?> arg0) {

  }

  private void performSearch(){
    String searchString = searchField.getText().toString();
    // Input shorter than MIN_NUMBER_CHARACTERS is rejected: "ab" (length 2) shows the alert, while
    // "abc" (length 3) goes on to search.
    if (TextUtils.isEmpty(searchString) || searchString.length() < MIN_NUMBER_CHARACTERS){
      DialogUtils.showAlertDialog(getActivity(), "Illegal search string", null,
              "Your search keyword cannot be empty or less than " + MIN_NUMBER_CHARACTERS + " characters");
    }
    else{
      // Logs the selected category and the query before the loader starts.
      FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(), "search")
              .addParameters("tag", spinner.getSelectedItem().toString())
              .addParameters("query", searchString));
      Bundle bundle = new Bundle();
      bundle.putString(KEYWORDS, searchString);
      // The keyword travels in the bundle, and onCreateLoader reads it back under KEYWORDS.
      callLoader(SEARCH_LOADER, bundle);
    }
  }

  /**
   * call the loader with a bundle of params
   * @param loaderId
   * @param params
   */
  @SuppressWarnings("unchecked")
  private void callLoader(int loaderId, Bundle params){
    LoaderManager loaderManager = getLoaderManager();
    // An existing loader for the id is restarted so the new bundle is used, since initLoader on an
    // existing loader keeps it and ignores new arguments; a missing one is created with
    // initLoader.
    switch (loaderId){
    case SEARCH_LOADER:
      Loader<List<? extends Item>> loader = loaderManager.getLoader(loaderId);
      if (loader != null){
        loaderManager.restartLoader(loaderId, params, this);
      }
      else{
        loaderManager.initLoader(loaderId, params, this);
      }
      break;

    case YOUTUBE_MATCH_LOADER:
      Loader<List<Track>> tracksLoader = loaderManager.getLoader(loaderId);
      if (tracksLoader != null){
        // YouTube matches get a fresh TracksLoaderCallback instead of this fragment's search
        // callbacks.
        loaderManager.restartLoader(loaderId, params, new TracksLoaderCallback());
      }
      else{
        loaderManager.initLoader(loaderId, params, new TracksLoaderCallback());
      }
      break;
    default:
      break;
    }
  }

  private void destroyLoader(int loaderId){
    LoaderManager loaderManager = getLoaderManager();
    // Dropping the loader once its result is used means the next callLoader goes through
    // initLoader and the old result is not delivered again.
    loaderManager.destroyLoader(loaderId);
  }

  public Loader<List<? extends Item>> onCreateLoader(int arg0, Bundle params) {
    // The category is read from the spinner when the loader is created, so changing it mid-search
    // does not change what is searched.
    String keywords = params.getString(KEYWORDS);
    return new SearchItemLoader(getActivity(), spinner.getSelectedItem().toString(), keywords,
            new Messenger(new Handler(this)));
  }

  public void onLoadFinished(Loader<List<? extends Item>> loader, List<? extends Item> items) {
    // Only the list matching the first item's kind is cleared, and then each item goes to its own
    // list. For example, a result of two albums empties albums and refills it, leaving artists and
    // tracks as they were. When Utils.isListValid rejects the result, nothing changes and the
    // search loader is kept.
    if (Utils.isListValid(items)){
      if (items.get(0).isAlbum()){
        albums.clear();
      }
      else if (items.get(0).isArtist()){
        artists.clear();
      }
      else{
        tracks.clear();
      }
      for (Item item : items){
        if (item.isAlbum()){
          albums.add(item);
        }
        else if (item.isArtist()){
          artists.add(item);
        }
        else if (item.isTrack()){
          tracks.add(item);
        }
      }
      updateAdapter();
      destroyLoader(SEARCH_LOADER);
    }
  }

  public void onLoaderReset(Loader<List<? extends Item>> arg0) {
  }

  private void updateAdapter(){
    // Turning off auto-notify stops ArrayAdapter from refreshing on each clear and add; the single
    // notifyDataSetChanged at the end redraws once.
    itemAdapter.setNotifyOnChange(false);
    itemAdapter.clear();
    for (Item item : searchResults.get(spinner.getSelectedItem().toString())){
      itemAdapter.add(item);
    }
    itemAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean handleMessage(Message msg) {
    boolean b = false;
    Activity activity = getActivity();
    // Messages that arrive after the fragment has left its activity are dropped and reported as
    // unhandled.
    if (activity != null){
      switch (msg.what) {
      // Code 1 shows the result list and codes 2 and 3 hide it; every code, these included, is
      // still passed on to LoaderFragment's handler.
      case 1:
        adapterView.setVisibility(View.VISIBLE);
        b = super.handleMessage(msg);
        break;
      case 2:
      case 3:
        adapterView.setVisibility(View.GONE);
        b = super.handleMessage(msg);
        break;
      default:
        b = super.handleMessage(msg);
        break;
      }
    }
    return b;
  }

  /**
   * listener when click on a add to playlist option
   */
  public class OnAddToPlayListClicked implements OnOptionAddToPlayList{
    public void onAddToPlayList(int listPosition) {
      // The cast assumes the row at listPosition holds a Track. A dialog already showing under
      // this tag is left alone, so repeated taps open only one.
      Track track = (Track)itemAdapter.getItem(listPosition);
      PlayListDialogFragment dialog = (PlayListDialogFragment)getFragmentManager().findFragmentByTag("playListDialogFragment");
      if (dialog == null){
        dialog = PlayListDialogFragment.newInstance(track);
        dialog.setOnAddToPlayList(new OnAddTrackToPlaylist());
        dialog.show(getFragmentManager(), "playListDialogFragment");
      }
    }
  }

  /**
   * listener when select add track to a playlist
   */
  public class OnAddTrackToPlaylist implements OnAddToPlayList{
    public void onAddToPlaylist(Track track, PlayList playList) {
      // A track that already has videos is added at once; otherwise the playlist is parked in the
      // fragment field and the track is added after the YouTube match finishes.
      if (track.getVideos() != null){
        playList.addTrack(getActivity(), track);
      }
      else{
        SearchFragment.this.playList = playList;
        Bundle bundle = new Bundle();
        bundle.putParcelable(TRACK_EXTRA, track);
        callLoader(YOUTUBE_MATCH_LOADER, bundle);
      }
    }
  }

  public class OnMoreActionsClicked implements OnMoreActions{
    public void onClick(int listPosition) {
      MoreActionDialogFragment dialog = (MoreActionDialogFragment)
            getFragmentManager().findFragmentByTag("moreActionsPickerDialog");
        // A picker already showing under this tag stops a second one from opening.
        if (dialog == null){
          dialog = MoreActionDialogFragment.newInstance(MoreActionDialogFragment.TYPE_ADD_TO_PLAYLIST,
                  new OnAddToPlayListClicked(), listPosition);
          dialog.show(getFragmentManager(), "moreActionsPickerDialog");
        }
    }

    public String getType() {
      return "Track";
    }
  }

  private class TracksLoaderCallback implements LoaderManager.LoaderCallbacks<List<Track>>{

    public Loader<List<Track>> onCreateLoader(int id, Bundle bundle) {
      // Wraps the one track in a local list for YoutubeMatchingLoader; its progress and error
      // messages go to HandlerCallbackTrack rather than to this fragment's handleMessage.
      Track track = bundle.getParcelable(TRACK_EXTRA);
      List<Track> tracks = new ArrayList<Track>();
      tracks.add(track);

      return new YoutubeMatchingLoader(getActivity(), tracks, track.getArtistName(),
              new Messenger(new Handler(new HandlerCallbackTrack())));
    }

    public void onLoadFinished(Loader<List<Track>> arg0,
            List<Track> tracks) {
      //for adding track directly to a playlist
      destroyLoader(YOUTUBE_MATCH_LOADER);
      // If no videos were matched, only the pending playlist is dropped, so a later row tap
      // plays; the error alert comes from HandlerCallbackTrack.
      if (Utils.isListValid(tracks.get(0).getVideos())){
        // A pending playlist takes the matched track and is then cleared, so the next match opens
        // the player again.
        if (playList != null){
          playList.addTrack(getActivity(), tracks.get(0));
          Toast.makeText(getActivity(), "Add to playlist successfully", Toast.LENGTH_LONG).show();
          playList = null;
        }
        else{
          //for playing youtube videos listing
          List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
          // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
          videoIds.addAll(tracks.get(0).getVideos());
          Intent intent = new Intent();
          intent.putParcelableArrayListExtra("video_ids", (ArrayList<YoutubeVideo>) videoIds);

          // The player activity is chosen by platform version.
          if (MusicGeekApplication.isBeforeHoney()){
            intent.setClass(getActivity(), YoutubePlayerBeforeHoneyActivity.class);
          }
          else{
            intent.setClass(getActivity(), YoutubePlayerActivity.class);
          }
          startActivity(intent);
        }
      } else {
        playList = null;
      }
    }

    public void onLoaderReset(Loader<List<Track>> arg0) {

    }
  }

  /**
   * handling dialog loading and error alert dialog for youtube matching
   */
  private class HandlerCallbackTrack implements Handler.Callback{

    /**
     * Code 2 shows the progress dialog, code 1 dismisses it, and codes 3 and 4 dismiss it and show
     * an error alert. Any other code returns false and is left unhandled. Show and dismiss use the
     * same "progressDialog" tag.
     */
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case 2:
        DialogUtils.showProgressDialog(getActivity(), "progressDialog");
        return true;
      case 1:
        DialogUtils.dismissDialogFragment(getActivity(), "progressDialog");
        return true;
      case 3:
      case 4:
        DialogUtils.dismissDialogFragment(getActivity(), "progressDialog");
        DialogUtils.showAlertDialog(getActivity(), "alertDialog", "Error matching with youtube", "There's problem matching with youtube, please try again later !!!");
        return true;
      default:
        return false;
      }
    }

  }

}
