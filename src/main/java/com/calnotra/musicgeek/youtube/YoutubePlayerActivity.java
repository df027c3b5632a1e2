/*
 * Plays a list of YouTube videos passed in through the launch intent in a full-screen player,
 * going through them in plain or shuffled order, with repeat, a playlist picker, a next-song
 * button and Facebook sharing in the action bar. onCreate reads the list, builds one shuffled copy
 * and restores the repeat and shuffle flags from shared preferences. watchedVideoIds then points
 * at either the plain list or the shuffled one, and position indexes into it. The player listener
 * moves on through playNextVideo when a video ends, and the menu, playlist dialog and share dialog
 * lead back into playVideo or playNextVideo. ActionBarPaddedFrameLayout keeps the player below the
 * see-through action bar except in full screen.
 */
package com.calnotra.musicgeek.youtube;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.facebook.FacebookStatusCallbackAction;
import com.calnotra.musicgeek.facebook.FacebookUtils;
import com.calnotra.musicgeek.fragments.ShareDialogFragment;
import com.calnotra.musicgeek.fragments.WatchListDialogFragments;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.onAction.OnSongSelected;
import com.calnotra.musicgeek.utils.Utils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays a list of YouTube videos with repeat, shuffle, playlist and Facebook
 * sharing options.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class YoutubePlayerActivity extends YouTubeFailureRecoveryActivity implements
                                                                         YouTubePlayer.OnFullscreenListener {
    /**
     * Extra key read by getVideoId; the extra must hold a parcelable ArrayList of YoutubeVideo.
     */
    public final static String VIDEO_ID = "video_ids";
    private static final String TAG = "YoutubePlayerActivity";
    /**
     * The publish permission that is checked against the session's granted list before each
     * Facebook post; a publish permission request is started when it is missing.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Share dialog labels; SHARE_ON_FACEBOOK_WALL, REPLAY and EXIT are matched by equals against
     * the chosen item text in OnShareOptionSelected, so the dialog must use these exact strings.
     */
    public final static String PUBLISH_TO_TIMELINE = "Publish to Facebook Timeline";
    public final static  String SHARE_ON_FACEBOOK_WALL = "Share on Facebook Wall";
    public final static  String REPLAY = "Replay";
    public final static  String EXIT = "Exit";
    /**
     * Names of two separate preference files; each stores one boolean under the matching menu item
     * name as its key, read in initFlags and written by switchRepeat and switchShuffle.
     */
    private static final String REPEAT_PREFERENCE = "repeat";
    private static final String SHUFFLE_PREFERENCE = "shuffle";
    private static final String SHUFFLE_MENU_ITEM_NAME = "Shuffle";
    private static final String REPEAT_MENU_ITEM_NAME = "Repeat";
    private static final String PLAYLIST_MENU_ITEM_NAME = "Playlist";
    private static final String NEXTSONG_MENU_ITEM_NAME = "Next Song";
    private static final String SHARE_MENU_ITEM_NAME = "Share";
    /**
     * Menu item ids, used both when adding items in onCreateOptionsMenu and for dispatch in
     * onOptionsItemSelected, so they must stay distinct.
     */
    private static final int SHUFFLE_MENU_ITEM = 82;
    private static final int REPEAT_MENU_ITEM = 81;
    private static final int PLAYLIST_MENU_ITEM = 83;
    private static final int NEXTSONG_MENU_ITEM = 84;
    private static final int SHARE_MENU_ITEM = 85;

    /**
     * Null until the player initializes, and set back to null after an unexpected service
     * disconnection; playVideo initializes the fragment again while this is null.
     */
    private YouTubePlayer player;
    private YouTubePlayerFragment playerFragment;
    private MyPlayerStateChangeListener playerStateChangeListener = new MyPlayerStateChangeListener();

    /**
     * videoIds keeps launch order and shuffleVideoIds is a shuffled copy of it; watchedVideoIds is
     * another reference to one of the two, picked by shuffleFlag, and is the only list that
     * position indexes.
     */
    private List<YoutubeVideo> videoIds;
    private List<YoutubeVideo> watchedVideoIds;
    private List<YoutubeVideo> shuffleVideoIds;
    /**
     * The video last cued by playVideo; the Facebook posts read its title, id and thumbnail, so
     * sharing depends on a video having been cued first.
     */
    private YoutubeVideo currentWatchedVideo;

    /**
     * Index into watchedVideoIds of the current video; set to -1 by a shuffle toggle so that the
     * next step lands on index 0.
     */
    private int position = 0;
    private boolean repeatFlag = false;
    private boolean  shuffleFlag = false;
    private ActionBarPaddedFrameLayout viewContainer;
    private ActionBar actionBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.youtubefragment_view);

        viewContainer = (ActionBarPaddedFrameLayout) findViewById(R.id.view_container);

        // Initialization reports back later through onInitializationSuccess, after initFlags has
        // chosen watchedVideoIds, and the player then starts at position 0 of that list.
        playerFragment =
                (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.player_fragment);
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);

        // Styles the platform action bar and gives it to the container, which pads the player by
        // the bar's height.
        viewContainer.setActionBar(getSherlockActionBar());
        getVideoId();
        // A launch without the video list has finished, so nothing more is set up.
        if (isFinishing()) {
            return;
        }

        // prepareShuffle has to run before initFlags, because initFlags may point watchedVideoIds
        // at the shuffled copy.
        prepareShuffle();
        initFlags();

        // Values are sent as strings; a five-video list with repeat on and shuffle off logs "5",
        // "true" and "false".
        FlurryAnalytics.logEvent(FlurryEvent.createEvent(this, "play_video")
                                         .addParameters("source", FlurryEvent.getSource())
                                         .addParameters("number_of_videos", watchedVideoIds.size()+"")
                                         .addParameters("repeat", repeatFlag+"")
                                         .addParameters("shuffle", shuffleFlag+""));

    }

    @Override
    public void onStart() {
        super.onStart();
        onStartAnalytics();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopAnalytics();
    }

    /**
     * Forwards every activity result, including results from Facebook login and permission
     * screens, to the active Facebook session. If no session is active, the call throws a
     * NullPointerException, which is caught here and shown as a login error toast like any other
     * exception.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }catch (Exception ex){
            Toast.makeText(this,"Error logging in Facebook. Please try again later", Toast.LENGTH_SHORT).show();
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Copies videoIds so the launch-order list stays as it is, then shuffles the copy once; that
     * order then holds for the life of the activity, through any number of shuffle toggles.
     */
    private void prepareShuffle(){
        shuffleVideoIds = new ArrayList<YoutubeVideo>(videoIds);
        // using nano time as a seed for randomizing
        long nanoSeconds = System.nanoTime();

        // creating a random number generator
        Random random  = new Random(nanoSeconds);

        // letting Collections do the work
        Collections.shuffle(shuffleVideoIds, random);

    }

    /**
     * Mode 0 is MODE_PRIVATE, and a missing key reads as false, so a first launch plays in order
     * without repeat.
     */
    private void initFlags(){
        repeatFlag = getSharedPreferences(REPEAT_PREFERENCE,0).getBoolean(REPEAT_MENU_ITEM_NAME,false);
        shuffleFlag = getSharedPreferences(SHUFFLE_PREFERENCE,0).getBoolean(SHUFFLE_MENU_ITEM_NAME,false);

        if (shuffleFlag){
            watchedVideoIds = shuffleVideoIds;
        }
        else{
            watchedVideoIds = videoIds;
        }
    }

    /**
     * Finishes when the extra is missing or the list is empty. finish only marks the activity, so
     * onCreate has to test isFinishing afterwards and return.
     */
    private void getVideoId(){
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(VIDEO_ID)){
            videoIds = getIntent().getExtras().getParcelableArrayList(VIDEO_ID);
            if (videoIds.isEmpty()){
                finish();
            }
        }
        else{
            finish();
        }
    }

    /**
     * The custom-layout flag sends full-screen layout changes to onFullscreen. Only a player that
     * was not restored cues position, and after playVideo initializes the player again wasRestored
     * is false, so the stored index is played. Full screen is then switched on and its button
     * hidden.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        player.setOnFullscreenListener(this);


        this.player = player;
        this.player.setPlayerStateChangeListener(playerStateChangeListener);

        if (!wasRestored) {
            playVideo(position);
        }

        player.setFullscreen(true);
        player.setShowFullscreenButton(false);
    }

    /**
     * Sets up the platform action bar and keeps it in actionBar, which playVideo titles later;
     * 0xAA000000 is black at about two-thirds opacity, so the video shows through the bar.
     */
    protected ActionBar getSherlockActionBar() {
        actionBar = getActionBar();
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(0xAA000000));

        return actionBar;
    }

    /**
     * Repeat and shuffle icons follow the flags read in initFlags; Share is shown only if there is
     * room, and the other four items are always shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem repeat = menu.add(0,REPEAT_MENU_ITEM, 0, REPEAT_MENU_ITEM_NAME);
        if (repeatFlag){
            repeat.setIcon(R.drawable.ic_action_repeat_on);
        }
        else{
            repeat.setIcon(R.drawable.ic_action_repeat);
        }
        repeat.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem shuffle = menu.add(0,SHUFFLE_MENU_ITEM, 0, SHUFFLE_MENU_ITEM_NAME);
        if (shuffleFlag){
            shuffle.setIcon(R.drawable.ic_action_shuffle_on);
        }
        else{
            shuffle.setIcon(R.drawable.ic_action_shuffle);
        }
        shuffle.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem playlist = menu.add(0,PLAYLIST_MENU_ITEM, 0, PLAYLIST_MENU_ITEM_NAME);
        playlist.setIcon(R.drawable.ic_action_playlist);
        playlist.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem nextsong = menu.add(0,NEXTSONG_MENU_ITEM, 0, NEXTSONG_MENU_ITEM_NAME);
        nextsong.setIcon(R.drawable.ic_action_nextsong);
        nextsong.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem share = menu.add(0,SHARE_MENU_ITEM, 0, SHARE_MENU_ITEM_NAME);
        share.setIcon(R.drawable.ic_action_share);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    /**
     * Repeat and shuffle flip their flag and swap the icon on the tapped item itself; any id not
     * handled here goes to the superclass and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case REPEAT_MENU_ITEM:
                switchRepeat();
                if (repeatFlag){
                    item.setIcon(R.drawable.ic_action_repeat_on);
                }
                else{
                    item.setIcon(R.drawable.ic_action_repeat);
                }
                break;
            case SHUFFLE_MENU_ITEM:
                switchShuffle();
                if (shuffleFlag){
                    item.setIcon(R.drawable.ic_action_shuffle_on);
                }
                else{
                    item.setIcon(R.drawable.ic_action_shuffle);
                }
                break;
            case PLAYLIST_MENU_ITEM:
                FlurryAnalytics.logEvent(FlurryEvent.createEvent(this, "song_list_tapped"));
                // The playlist dialog is built from the list now in play, so the index it sends
                // back to OnWatchListSongSelected refers to the same order.
                WatchListDialogFragments watchListDialog = WatchListDialogFragments.newInstance(watchedVideoIds);
                watchListDialog.setOnSongSelected(new OnWatchListSongSelected());
                watchListDialog.setCancelable(true);
                watchListDialog.show(getFragmentManager(), "WatchListDialogFragment");
                break;

            case NEXTSONG_MENU_ITEM:
                FlurryAnalytics.logEvent(FlurryEvent.createEvent(this, "next_song_tapped"));
                playNextVideo();
                break;
            case SHARE_MENU_ITEM:
                // Opened with true, while the end-of-list prompt in playNextVideo passes false;
                // OnShareOptionSelected tells the two apart by how many items it receives.
                ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(true);
                shareDialog.setCancelable(true);
                shareDialog.setOnShareOptionSelected(new OnShareOptionSelected());
                shareDialog.show(getFragmentManager(), "ShareDialogFragment");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * commit writes synchronously, so the new value is already stored when initFlags reads it on
     * the next launch.
     */
    private void switchRepeat(){
        if (!repeatFlag){
            repeatFlag = true;
        }
        else{
            repeatFlag = false;
        }
        // save state to preferences
        SharedPreferences settings = getSharedPreferences(REPEAT_PREFERENCE,0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REPEAT_MENU_ITEM_NAME,repeatFlag);
        editor.commit();
    }

    /**
     * Swaps which list is in play but leaves the current video playing. position is set to -1 so
     * that the next step moves to index 0 of the new list. For example, at index 3 of five in
     * launch order, turning shuffle on and tapping Next Song plays shuffled index 0.
     */
    private void switchShuffle(){
        if (!shuffleFlag){
            shuffleFlag = true;
            watchedVideoIds = shuffleVideoIds;
            position = -1;
        }
        else{
            shuffleFlag = false;
            watchedVideoIds = videoIds;
            position = -1;
        }
        // save state to preferences
        SharedPreferences settings = getSharedPreferences(SHUFFLE_PREFERENCE,0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHUFFLE_MENU_ITEM_NAME,shuffleFlag);
        editor.commit();
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.player_fragment);
    }

    /**
     * Keeps a text label of the last player event and drives playback: a loaded video is started,
     * and an ended one moves on.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading() {
            playerState = "LOADING";
        }

        @Override
        public void onLoaded(String videoId) {
            playerState = String.format("LOADED %s", videoId);
            // cueVideo in playVideo loads without starting playback, so play is issued here once
            // the video has loaded.
            player.play();
        }

        @Override
        public void onAdStarted() {
            playerState = "AD_STARTED";
        }

        @Override
        public void onVideoStarted() {
            playerState = "VIDEO_STARTED";
        }

        @Override
        public void onVideoEnded() {
            playerState = "VIDEO_ENDED";
            // Pauses first, then playNextVideo chooses the next index, the end-of-list share
            // prompt, or finishing.
            player.pause();
            playNextVideo();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            playerState = "ERROR (" + reason + ")";
            if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                // When this error occurs the player is released and can no longer be used; the
                // next video starts a new one.
                player = null;
            }
        }
    }

    /**
     * At the last index, repeat wraps to 0; without repeat, a one-video list opens the
     * end-of-video share dialog and a longer list finishes. Any other index moves up by one. With
     * three videos: at index 1 it plays 2; at index 2 it plays 0 with repeat on and finishes with
     * it off.
     */
    private void playNextVideo() {
        // If the current video is the last one in the list.
        if (position==watchedVideoIds.size()-1){
            if (repeatFlag){
                position =0 ;
            }
            else{
                if (watchedVideoIds.size()==1){
                    ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(false);
                    shareDialogFragment.setCancelable(true);
                    shareDialogFragment.setOnShareOptionSelected(new OnShareOptionSelected());
                    shareDialogFragment.show(getFragmentManager(), "ShareDialogFragment");
                    return;
                }
                else{
                    finish();
                    return;
                }

            }
        }
        else{
            position+=1;
        }
        // Any index outside watchedVideoIds ends the activity instead of being passed to
        // playVideo.
        if (position>=0 && position<watchedVideoIds.size()){
            playVideo(position);
        }
        else{
            finish();
        }
    }

    private void playVideo(int position){

        // Stored before the player check, so a player that is initialized again finds the index
        // through onInitializationSuccess.
        this.position = position;
        // position must lie in 0..size-1 of watchedVideoIds. Callers either bound-check it first
        // or pass an index from the dialog that lists this same list.
        // A player lost with its service is started again, and plays this position once ready.
        if (player == null) {
            playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
            return;
        }
        // currentWatchedVideo becomes the subject of any later Facebook share, and the title is
        // shown both as a toast and as the action bar title.
        currentWatchedVideo = watchedVideoIds.get(position);
        player.cueVideo(currentWatchedVideo.getVideoId());
        Toast.makeText(this, watchedVideoIds.get(position).getTitle(),Toast.LENGTH_LONG).show();
        actionBar.setTitle(watchedVideoIds.get(position).getTitle());
    }

    /**
     * Entering full screen turns off the container's action-bar padding and stretches the player
     * to fill the parent; leaving it brings the padding back and sets width 0 with a wrapped
     * height. The layout params are changed in place, and any exception, such as a null fragment
     * view, is only logged.
     */
    @Override
    public void onFullscreen(boolean isFullScreen) {
        try {
            viewContainer.setEnablePadding(!isFullScreen);
            ViewGroup.LayoutParams playerParams = playerFragment.getView().getLayoutParams();
            if (isFullScreen) {
                playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                playerParams.width = 0;
                playerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        catch (Exception ex){
            Log.i(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Frame layout whose top padding equals the action bar height while padding is enabled and the
     * bar is showing, so content sits below the bar rather than under it; the padding is worked
     * out again on every measure.
     */
    public static final class ActionBarPaddedFrameLayout extends FrameLayout {
        private ActionBar actionBar;
        private boolean paddingEnabled = true;

        public ActionBarPaddedFrameLayout(Context context) {
            this(context, null);
        }

        public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        /**
         * Both setters request a layout so that onMeasure applies the new value.
         */
        public void setActionBar(ActionBar actionBar) {
            this.actionBar = actionBar;
            requestLayout();
        }

        public void setEnablePadding(boolean enable) {
            this.paddingEnabled = enable;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a showing 56-pixel bar with padding enabled gives a top padding of 56;
            // a hidden bar, no bar yet, or full screen gives 0.
            setPadding(0, paddingEnabled && actionBar != null && actionBar.isShowing()
                    ? actionBar.getHeight() : 0, 0, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Analytics exceptions are logged instead of passing out of onStart and onStop.
     */
    private void onStartAnalytics(){
        try{
            FlurryAnalytics.startSession(this);
        }
        catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }

    }

    private void onStopAnalytics(){
        try{
            FlurryAnalytics.endSession(this);
        }
        catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Handles the option picked in either share dialog. A one-item list is logged as coming from
     * the Share button and any other list as coming from the end-of-video popup. Wall sharing
     * posts right away when the active session already has publish_actions; otherwise it goes
     * through the FacebookUtils login flow first. Replay plays the stored index again, and Exit
     * finishes.
     */
    public class OnShareOptionSelected{
        public  void onShareOptionSelected(CharSequence[] items, int position){
            if (items.length==1){
                FlurryAnalytics.logEvent(FlurryEvent.createEvent(YoutubePlayerActivity.this, "video_share_on_fb")
                                                 .addParameters("source", "from_share_btn"));
            }
            else{
                FlurryAnalytics.logEvent(FlurryEvent.createEvent(YoutubePlayerActivity.this, "video_share_on_fb")
                                                 .addParameters("source", "from_end_video_popup"));
            }
            if (items[position].equals(SHARE_ON_FACEBOOK_WALL)){
                if (Session.getActiveSession()!=null && FacebookUtils.hasPermissions(Session.getActiveSession(), "publish_actions")){
                    postToFacebookWall();
                }
                else{
                    // The callback chain posts only once an open session and the publish
                    // permission are both confirmed; if the permission is refused, nothing is
                    // posted.
                    FacebookUtils.performFacebookAction(YoutubePlayerActivity.this, new FacebookStatusCallbackAction(){
                        @Override
                        public void onSessionOpened(Session session) {
                            // Post right away if publishing is allowed, otherwise ask for it first.
                            if (session.isOpened() && FacebookUtils.hasPermissions(session, "publish_actions")) {
                                postToFacebookWall();
                            }
                            else{
                                FacebookUtils.askForPublishPermission(YoutubePlayerActivity.this, session, new FacebookStatusCallbackAction() {
                                    @Override
                                    public void onSessionOpened(Session session) {
                                        if (session.isOpened() && FacebookUtils.hasPermissions(session, "publish_actions")) {
                                            postToFacebookWall();
                                        }
                                    }
                                }, "publish_actions");
                            }
                        }
                    });

                }
            }
            else if (items[position].equals(REPLAY)){
                // Plays the stored index again, such as the only video of a one-item list after it
                // has ended.
                playVideo(YoutubePlayerActivity.this.position);
            }
            else if (items[position].equals(EXIT)){
                YoutubePlayerActivity.this.finish();
            }
        }
    }

    /**
     * Sends a video.watches action for the current video, with its short youtu.be link, to the
     * me/video.watches Graph path; if there is no active session nothing is sent, and any
     * exception is logged.
     */
    private void publishToTimeline() {
        try {
            Session session = Session.getActiveSession();
            if (session != null) {

                Bundle postParams = new Bundle();
                postParams.putString("video", "http://youtu.be/" + currentWatchedVideo.getVideoId());

                List<String> permissions = session.getPermissions();
                // If any entry of PERMISSIONS is missing from the session, a publish permission
                // request is started on this activity, and its result comes back through
                // onActivityResult.
                if (!Utils.isSubsetOf(PERMISSIONS, permissions)) {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session
                            .NewPermissionsRequest(this, PERMISSIONS);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }

                // On error the SDK's message is shown as a toast; on success the success event is
                // logged and a confirmation toast appears. Exceptions inside the callback are
                // logged.
                Request.Callback callback = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();
                        try {
                            if (error != null) {
                                Toast.makeText(YoutubePlayerActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                FlurryAnalytics.logEvent(FlurryEvent.createEvent(YoutubePlayerActivity.this, "video_share_on_fb_success")
                                                                 .addParameters("source", "video_share_on_fb"));
                                Toast.makeText(YoutubePlayerActivity.this, getString(R.string.wall_post_completed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                };

                Request request = new Request(session, "me/video.watches", postParams, HttpMethod.POST, callback);

                // RequestAsyncTask sends the request off the main thread and delivers the callback
                // afterwards.
                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds a link post for currentWatchedVideo, with the title as name, the short youtu.be link
     * and the thumbnail as picture, and posts it to me/feed without blocking. Without an active
     * session nothing is sent, and any exception while building is logged.
     */
    private void postToFacebookWall() {
        try {

            Session session = Session.getActiveSession();
            if (session != null) {
                Bundle postParams = new Bundle();
                postParams.putString("name", currentWatchedVideo.getTitle());
                postParams.putString("caption", "Watch on MusicGeek - HD Music Video");
                postParams.putString("link", "http://youtu.be/" + currentWatchedVideo.getVideoId());
                postParams.putString("picture", currentWatchedVideo.getThumbnail());

                List<String> permissions = session.getPermissions();
                // Same permission step as in publishToTimeline: a missing publish permission
                // starts a request whose result comes back through onActivityResult.
                if (!Utils.isSubsetOf(PERMISSIONS, permissions)) {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session
                            .NewPermissionsRequest(this, PERMISSIONS);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }

                Request.Callback callback = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();
                        try {
                            if (error != null) {
                                Toast.makeText(YoutubePlayerActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                FlurryAnalytics.logEvent(FlurryEvent.createEvent(YoutubePlayerActivity.this, "video_share_on_fb_success")
                                                                 .addParameters("source", "video_share_on_fb"));
                                Toast.makeText(YoutubePlayerActivity.this, getString(R.string.wall_post_completed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                };

                Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shows the Facebook app-requests web dialog with the invite message from resources, tied to
     * the active session. The completion listener turns each outcome into a toast.
     */
    private void prepareFacebookRequestDialog() {

        Bundle params = new Bundle();
        String message = getString(R.string.facebook_invite_msg);
        params.putString("message", message);

        WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(YoutubePlayerActivity.this,
                                                    Session.getActiveSession(),
                                                    params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // Cancellation is reported as a cancelled request; any other exception is
                        // reported as a network error, and both are logged.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(YoutubePlayerActivity.this,
                                               "Request cancelled",
                                               Toast.LENGTH_SHORT).show();
                                Log.e(TAG, error.getMessage(), error);
                            } else {
                                Toast.makeText(YoutubePlayerActivity.this,
                                               "Network Error",
                                               Toast.LENGTH_SHORT).show();
                                Log.e(TAG, error.getMessage(), error);
                            }
                        } else {
                            // With no error, a request id means the request was sent, while a
                            // missing id means the dialog was closed without sending and is
                            // reported as cancelled.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(YoutubePlayerActivity.this,
                                               "Request sent",
                                               Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(YoutubePlayerActivity.this,
                                               "Request cancelled",
                                               Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                })
                .build();
        requestsDialog.show();
    }


    /**
     * Playlist dialog callback; the index refers to watchedVideoIds, the list the dialog was built
     * from.
     */
    public class OnWatchListSongSelected implements OnSongSelected{

        @Override
        public void onSelect(final int position) {
            playVideo(position);
        }
    }
}
