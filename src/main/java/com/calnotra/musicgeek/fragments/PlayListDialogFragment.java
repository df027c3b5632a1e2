/*
 * Dialog that lists saved playlists so one can be picked for a track. Selecting a row passes the
 * track and the chosen PlayList to the OnAddToPlayList callback, if one was set, and closes the
 * dialog. onActivityCreated starts loader 0, a PlayListLoader holding a Messenger back to this
 * fragment's Handler. Messages posted through it reach handleMessage, which toggles the loading,
 * error and empty views. The result is copied into the adapter by onLoadFinished before the loader
 * is destroyed. The track comes in through newInstance, and the callback through
 * setOnAddToPlayList.
 */
package com.calnotra.musicgeek.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.adapters.PlayListAdapter;
import com.calnotra.musicgeek.loader.PlayListLoader;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.onAction.OnAddToPlayList;
import com.calnotra.musicgeek.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayListDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks<List<PlayList>>, AdapterView.OnItemClickListener,
        Handler.Callback {

    private static final String TAG = "PlayListFragment";

    private PlayListAdapter itemAdapter;
    private AdapterView<PlayListAdapter> adapterView;

    private View loadingIndicator;
    private View errorIndicator;
    private TextView emptyListMessage;

    /**
     * Handed to the callback on selection. It is set only through the private constructor that
     * newInstance uses, so the public no-arg constructor leaves it null.
     */
    private Track track;
    private OnAddToPlayList onAddToPlaylist;

    // DialogFragment subclasses should always define a public no-arg
    // constructor.
    // Empty constrcutor is used by default FragmentManager when recovering
    // dialog after config change
    public PlayListDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static PlayListDialogFragment newInstance(Track track) {
        return new PlayListDialogFragment(track);
    }

    private PlayListDialogFragment(Track track) {
        this.track = track;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.playlist_fragment, container,
                false);
        initResources(root);

        // null goes where PlayListFragment supplies its more-actions handler.
        itemAdapter = new PlayListAdapter(getActivity(),
                new ArrayList<PlayList>(), null);
        adapterView = (AdapterView<PlayListAdapter>) root
                .findViewById(R.id.playlist_list);

        adapterView.setAdapter(itemAdapter);
        adapterView.setOnItemClickListener(this);

        getDialog().setTitle("Playlists");

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // by default load the saved playlists
        callLoader(0, new Bundle(), this);
    }

    protected void initResources(View root) {
        loadingIndicator = root.findViewById(R.id.loadingpagination_loading);
        errorIndicator = root.findViewById(R.id.loadingpagination_error);

        emptyListMessage = (TextView) root.findViewById(R.id.empty_message);
        emptyListMessage.setText(getString(R.string.playlist_empty));
    }

    /**
     * Restarts loader id if it still exists, and otherwise creates it. Since onLoadFinished
     * destroys the loader, later calls normally create a new one.
     */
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

    public void setOnAddToPlayList(OnAddToPlayList onAddToPlaylist) {
        this.onAddToPlaylist = onAddToPlaylist;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        PlayList playList = itemAdapter.getItem(position);
        // Without a callback set, a tap just closes the dialog.
        if (onAddToPlaylist != null) {
            onAddToPlaylist.onAddToPlaylist(track, playList);
        }

        getDialog().dismiss();
    }

    @Override
    public Loader<List<PlayList>> onCreateLoader(int loaderId, Bundle params) {
        // The Messenger lets the loader send state codes to handleMessage, through a Handler
        // created on the thread running this callback.
        return new PlayListLoader(getActivity(), new Messenger(new Handler(
                this)));
    }

    @Override
    public void onLoadFinished(Loader<List<PlayList>> loader,
            List<PlayList> playLists) {
        // The adapter is not emptied in onCreateLoader here, so a result rejected by
        // Utils.isListValid leaves any earlier rows shown. Notification is off during the adds, so
        // the list redraws once.
        if (Utils.isListValid(playLists)) {
            itemAdapter.setNotifyOnChange(false);
            itemAdapter.clear();
            for (PlayList item : playLists) {
                itemAdapter.add(item);
            }

            itemAdapter.notifyDataSetChanged();
        }

        destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<List<PlayList>> loader) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the fragment has lost its activity touch no view and are
        // reported unhandled.
        boolean status = false;
        Activity activity = getActivity();
        if (activity != null) {
            status = true;
            // loader states: 1 ready, 2 loading, 3 error, 4 empty
            switch (msg.what) {
            // Ready hides both indicators but leaves the empty message as it was, and error does
            // the same. So a 4 followed by a 3 shows both the empty message and the error view.
            case 1:
                errorIndicator.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
                break;

            case 2:
                errorIndicator.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                emptyListMessage.setVisibility(View.GONE);
                break;

            case 3:
                loadingIndicator.setVisibility(View.GONE);
                errorIndicator.setVisibility(View.VISIBLE);
                break;

            case 4:
                errorIndicator.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
                emptyListMessage.setVisibility(View.VISIBLE);
                break;

            default:
                // Unknown codes return false so the Handler reports them as unhandled.
                status = false;
                break;
            }
        }

        return status;
    }
}
