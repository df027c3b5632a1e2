/*
 * Shows PlayList entries as rows with a name, a track count and a more-actions icon. Rows come
 * from the playlist layout and cache their views in a holder stored in the view tag, keyed by that
 * layout id. When an OnMoreActions listener was given, a tap on the icon passes the row position
 * to it; otherwise the icon is hidden.
 */
package com.calnotra.musicgeek.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.models.PlayList;
import com.calnotra.musicgeek.onAction.OnMoreActions;

import java.util.List;

public class PlayListAdapter extends ArrayAdapter<PlayList> {
    private static final String TAG = PlayListAdapter.class.getSimpleName();
    /**
     * Same list passed to the superclass; rows are read from it by position.
     */
    private List<PlayList> playLists;
    private LayoutInflater layoutInflater;
    private OnMoreActions onMoreAction;

    public PlayListAdapter(Context context,
                           List<PlayList> objects, OnMoreActions onMoreAction) {
        super(context, 0, objects);
        playLists = objects;
        this.onMoreAction = onMoreAction;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        final PlayList item = playLists.get(position);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.playlist, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.playlist_title);
            viewHolder.no_of_tracks = (TextView) view.findViewById(R.id.playlist_no_of_tracks);
            viewHolder.more_actions = (ImageView) view.findViewById(R.id.playlist_more_action);
            view.setTag(R.layout.playlist, viewHolder);
        }

        final ViewHolder holder = (ViewHolder) view.getTag(R.layout.playlist);
        holder.title.setText(item.getName());
        // The count is joined with a fixed suffix, so a playlist reporting 12 tracks shows "12
        // tracks".
        holder.no_of_tracks.setText(item.getNumberOfTracks()+" tracks");

        // The listener is fixed at construction, so every row takes the same branch and a row
        // hidden by the else branch never needs to be shown again.
        if (onMoreAction != null) {
            // Re-attached on each bind so the captured position belongs to the row's current
            // playlist.
            holder.more_actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMoreAction.onClick(position);
                }
            });
        } else {
            holder.more_actions.setVisibility(View.GONE);
        }
        return view;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView no_of_tracks;
        public ImageView more_actions;
    }
}
