/*
 * Lists the user's saved playlists and opens PlayListInfoActivity for a tapped one. An
 * always-shown action-bar item opens NewPlayListDialogFragment. Loader 0 is started in
 * onActivityCreated. onCreateLoader empties the adapter and builds a PlayListLoader with a
 * Messenger back to this fragment, and onLoadFinished refills the adapter and then destroys the
 * loader. Two inner classes rerun loader 0 to refresh the list: OnRemoveItem after deleting a
 * playlist from the more-actions dialog, and DialogResult, which is handed to the new-playlist
 * dialog. onResume casts the activity to MainActivity, so only that activity can host this
 * fragment.
 */
package com.calnotra.musicgeek.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnotra.musicgeek.MainActivity;
import com.calnotra.musicgeek.PlayListInfoActivity;
import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.adapters.PlayListAdapter;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.loader.PlayListLoader;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.onAction.OnMoreActions;
import com.calnotra.musicgeek.onAction.OnRemoveAction;
import com.calnotra.musicgeek.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends LoaderFragment implements
        LoaderManager.LoaderCallbacks<List<PlayList>>, AdapterView.OnItemClickListener {

    private static final String TAG = "PlayListFragment";

    /**
     * Id of the new-playlist action item; onOptionsItemSelected matches on it.
     */
    private static final int NEWPLAYLIST_MENU_ITEM = 91;
    private static final String NEWPLAYLIST_MENU_ITEM_NAME = "NewPlayList";

    private PlayListAdapter itemAdapter;
    private AdapterView<PlayListAdapter> adapterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the new-playlist action never
        // appears.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryEvent.setSource("playlist");
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.playlist_fragment, container,
                false);
        initResources(root);

        itemAdapter = new PlayListAdapter(getActivity(),
                new ArrayList<PlayList>(), new OnMoreActionsClicked());
        adapterView = (AdapterView<PlayListAdapter>) root
                .findViewById(R.id.playlist_list);

        adapterView.setAdapter(itemAdapter);
        adapterView.setOnItemClickListener(this);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // by default load the saved playlists
        callLoader(0, new Bundle(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is always shown in the action bar with the new-item icon, and the name string
        // serves as its title.
        MenuItem filter = menu.add(Menu.NONE, NEWPLAYLIST_MENU_ITEM,
                Menu.NONE, NEWPLAYLIST_MENU_ITEM_NAME);
        filter.setIcon(R.drawable.ic_action_new);
        filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case NEWPLAYLIST_MENU_ITEM:
            try {
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                // A dialog already found by its tag is reused rather than shown again, so repeated
                // taps open at most one. The transaction is only committed, through show, when a
                // new dialog is created.
                NewPlayListDialogFragment fragment = (NewPlayListDialogFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag(
                                "NewPlayListDialogFragment");
                if (fragment == null) {
                    fragment = NewPlayListDialogFragment.newInstance();
                    fragment.show(ft, "NewPlayListDialogFragment");
                }
                
                // Set on a reused dialog as well as a new one, so either reports back to this
                // fragment's list.
                fragment.setDialogResult(new DialogResult());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            break;

        default:
        }

        // Returns the superclass result for every item, including the handled one.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void initResources(View root) {
        loadingIndicator = root.findViewById(R.id.loadingpagination_loading);
        errorIndicator = root.findViewById(R.id.loadingpagination_error);

        emptyListMessage = (TextView) root.findViewById(R.id.empty_message);
        emptyListMessage.setText(getString(R.string.playlist_empty));
    }

    private void callLoader(int id, Bundle bundle,
            LoaderManager.LoaderCallbacks<List<PlayList>> callback) {
        LoaderManager manager = getLoaderManager();
        if (manager.getLoader(id) != null) {
            manager.restartLoader(id, bundle, callback);
        } else {
            manager.initLoader(id, bundle, callback);
        }
    }

    private void destroyLoader(int loaderId) {
        getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        PlayList playList = itemAdapter.getItem(position);

        // The open event carries no playlist parameter, unlike the album event in MyMusicFragment.
        FlurryAnalytics.logEvent(FlurryEvent
                .createEvent(getActivity(), "my_playlist"));

        Intent intent = new Intent();
        intent.putExtra("playlist", playList);
        intent.setClass(getActivity(), PlayListInfoActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public Loader<List<PlayList>> onCreateLoader(int loaderId, Bundle params) {
        // Emptied first, as in MyMusicFragment, so a removed last playlist does not stay shown.
        itemAdapter.clear();
        // The Messenger gives the loader a route back to this fragment as the Handler's callback.
        return new PlayListLoader(getActivity(), new Messenger(new Handler(
                this)));
    }

    @Override
    public void onLoadFinished(Loader<List<PlayList>> loader,
            List<PlayList> playLists) {
        // Refilled only when Utils.isListValid accepts the list. Notification is off during the
        // adds, so the list redraws once.
        if (Utils.isListValid(playLists)) {
            itemAdapter.setNotifyOnChange(false);
            itemAdapter.clear();
            for (PlayList item : playLists) {
                itemAdapter.add(item);
            }

            itemAdapter.notifyDataSetChanged();
        }

        // Destroying the loader makes the next callLoader(0, ...) build a new PlayListLoader.
        destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<List<PlayList>> loader) {
    }

    public class OnRemoveItem implements OnRemoveAction {
        @Override
        public void onRemoveItemClicked(int position) {
            PlayList item = itemAdapter.getItem(position);
            // Deletes without any type check, then reruns loader 0 so the list rereads the saved
            // playlists.
            item.delete(getActivity());

            callLoader(0, new Bundle(),
                    PlayListFragment.this);
        }
    }

    public class OnMoreActionsClicked implements OnMoreActions {
        @Override
        public void onClick(int position) {
            // Shares the moreActionsPickerDialog tag with MyMusicFragment. A new dialog is shown
            // only when none with that tag is attached, so repeated taps do not stack them.
            MoreActionDialogFragment fragment = (MoreActionDialogFragment) getFragmentManager()
                    .findFragmentByTag("moreActionsPickerDialog");
            if (fragment == null) {
                fragment = MoreActionDialogFragment.newInstance(
                        MoreActionDialogFragment.TYPE_REMOVE_ITEM, new OnRemoveItem(),
                        position);
                fragment.show(getFragmentManager(), "moreActionsPickerDialog");
            }
        }

        @Override
        public String getType() {
            return "Playlist";
        }
    }
    
    public class DialogResult {
        public void onResult() {
            // Reruns loader 0 so the list rereads the saved playlists after the new-playlist
            // dialog reports a result.
            callLoader(0, new Bundle(),
                    PlayListFragment.this);
        }
    }
}
