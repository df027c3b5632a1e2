/*
 * Shows the user's saved albums in a list filled by MyAlbumLoader, and opens AlbumInfoActivity for
 * a tapped album. onActivityCreated starts loader 0. onCreateLoader empties the adapter and builds
 * the loader with a Messenger wrapping a Handler on this fragment. onLoadFinished copies the
 * albums into the adapter and then destroys the loader. A row's more-actions control opens a
 * remove dialog through OnMoreActionsClicked, and its OnRemoveItem deletes the album and reruns
 * loader 0 to refresh the list.
 */
package com.calnotra.musicgeek.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnotra.musicgeek.AlbumInfoActivity;
import com.calnotra.musicgeek.MainActivity;
import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.adapters.ItemAdapter;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.loader.MyAlbumLoader;
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Item;
import com.calnotra.musicgeek.onAction.OnMoreActions;
import com.calnotra.musicgeek.onAction.OnRemoveAction;
import com.calnotra.musicgeek.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MyMusicFragment extends LoaderFragment implements
        LoaderManager.LoaderCallbacks<List<Album>>, AdapterView.OnItemClickListener {

    private static final String TAG = "MyMusicFragment";

    private ItemAdapter itemAdapter;
    private AdapterView<ItemAdapter> adapterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Tags later analytics events with the my_music source and lets the sliding menu be swiped
        // open from anywhere on the screen. The cast requires the host activity to be a
        // MainActivity.
        super.onResume();
        FlurryEvent.setSource("my_music");
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.my_music_fragment, container,
                false);
        initResources(root);

        itemAdapter = new ItemAdapter(getActivity(), new ArrayList<Item>(),
                new OnMoreActionsClicked());
        adapterView = (AdapterView<ItemAdapter>) root
                .findViewById(R.id.item_list);

        adapterView.setAdapter(itemAdapter);
        adapterView.setOnItemClickListener(this);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // by default load my own music
        callLoader(0, new Bundle(), this);
    }

    /**
     * Fills the inherited loading, error and empty-message fields from this layout and sets the
     * empty text for this screen.
     */
    @Override
    protected void initResources(View root) {
        loadingIndicator = root.findViewById(R.id.loadingpagination_loading);
        errorIndicator = root.findViewById(R.id.loadingpagination_error);

        emptyListMessage = (TextView) root.findViewById(R.id.empty_message);
        emptyListMessage.setText(getString(R.string.my_music_empty));
    }

    /**
     * Restarts loader id if it still exists, and otherwise creates it. Because onLoadFinished
     * destroys the loader, a later call normally takes the initLoader branch. restartLoader covers
     * a call made while a load is still running.
     */
    private void callLoader(int id, Bundle bundle,
            LoaderManager.LoaderCallbacks<List<Album>> callback) {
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
        Item item = itemAdapter.getItem(position);

        FlurryAnalytics.logEvent(FlurryEvent.createEvent(getActivity(),
                "my_music").addParameters("album",
                item.getTitle()));
        Intent intent = new Intent();
        // Only albums get a target class: the album goes to AlbumInfoActivity with its save button
        // switched off.
        if (item.isAlbum()) {
            intent.putExtra("album", (Album) item);
            intent.putExtra("show_save_btn", false);
            intent.setClass(getActivity(), AlbumInfoActivity.class);
        }

        getActivity().startActivity(intent);
    }

    @Override
    public Loader<List<Album>> onCreateLoader(int loaderId, Bundle params) {
        // Emptying the list when a load begins matters when Utils.isListValid rejects the next
        // result. The list then stays empty instead of showing albums that were removed.
        itemAdapter.clear();
        return new MyAlbumLoader(getActivity(), new Messenger(
                new Handler(this)));
    }

    @Override
    public void onLoadFinished(Loader<List<Album>> loader, List<Album> albums) {
        if (Utils.isListValid(albums)) {
            // Notification is off while adding, so the list redraws once at notifyDataSetChanged
            // rather than on every add.
            itemAdapter.setNotifyOnChange(false);
            itemAdapter.clear();
            for (Item item : albums) {
                itemAdapter.add(item);
            }

            itemAdapter.notifyDataSetChanged();
        }

        // With the loader gone, the next callLoader(0, ...) builds a fresh MyAlbumLoader instead
        // of handing back this result.
        destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<List<Album>> loader) {
    }

    public class OnRemoveItem implements OnRemoveAction {
        @Override
        public void onRemoveItemClicked(int position) {
            Item item = itemAdapter.getItem(position);
            // Only album items are deleted. Rerunning loader 0 then rereads the saved albums so
            // the removed one disappears.
            if (item.isAlbum()) {
                ((Album) item).delete(getActivity());

                callLoader(0, new Bundle(),
                        MyMusicFragment.this);
            }
        }
    }

    public class OnMoreActionsClicked implements OnMoreActions {

        @Override
        public void onClick(int position) {
            // Looks up the dialog by tag and shows a new one only when none is attached, so
            // repeated taps do not stack dialogs. The row position is passed to the new dialog
            // together with an OnRemoveItem.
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
            return "Album";
        }
    }
}
