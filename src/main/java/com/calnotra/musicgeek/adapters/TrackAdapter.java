/*
 * Lists Track objects in rows of the track_item layout, reusing each row's views through a holder
 * kept in its view tag. The showDuration flag from the constructor decides the left slot: with the
 * flag set and a non-empty duration text, the row shows the duration and hides the thumbnail.
 * Otherwise it shows the first video's thumbnail at 160 by 90 when one exists. The same flag gates
 * a video-match icon that appears when the track's video list passes Utils.isListValid. A
 * more-actions icon forwards taps with the row position to the listener when one is given.
 */
package com.calnotra.musicgeek.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.cache.SuperSuperImageLoader;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.onAction.OnMoreActions;
import com.calnotra.musicgeek.utils.Utils;

import java.util.List;

public class TrackAdapter extends ArrayAdapter<Track> {
    private final static String TAG = TrackAdapter.class.getSimpleName();
    /**
     * Set from the constructor's showDetail argument; it gates both the duration text and the
     * video-match icon.
     */
    private boolean showDuration;
    private LayoutInflater layoutInflater;
    private OnMoreActions onMoreActionsClick;
    /**
     * Same list passed to the superclass; rows are read from it by position.
     */
    private List<Track> tracks;

    public TrackAdapter(Context context, List<Track> objects, OnMoreActions onMoreActionsClick, boolean showDetail) {
        super(context, 0, objects);
        tracks = objects;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onMoreActionsClick = onMoreActionsClick;
        showDuration = showDetail;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        final Track item = tracks.get(position);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.track_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.track_thumb);
            viewHolder.title = (TextView) view.findViewById(R.id.track_name);
            viewHolder.duration = (TextView) view.findViewById(R.id.track_duration);
            viewHolder.youtube_icon = (ImageView) view.findViewById(R.id.youtube_matched);
            viewHolder.more_actions = (ImageView) view.findViewById(R.id.track_more_action);
            view.setTag(R.layout.track_item, viewHolder);
        }


        final ViewHolder holder = (ViewHolder) view.getTag(R.layout.track_item);
        holder.title.setText(item.getName());
        // Duration and thumbnail visibility are set in both branches because a recycled row may
        // arrive in the other state; with showDuration false the duration stays hidden even when
        // text exists.
        if (!TextUtils.isEmpty(item.getDurationText()) && showDuration) {
            holder.duration.setText(item.getDurationText());
            holder.duration.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            // The checks run left to right, so get(0) is reached only on a non-null, non-empty
            // list.
            if (item.getVideos() == null || item.getVideos().isEmpty() || item.getVideos().get(0).getThumbnail() == null) {
                holder.thumbnail.setVisibility(View.GONE);
            } else {
                holder.thumbnail.setVisibility(View.VISIBLE);
                SuperSuperImageLoader.getInstance(getContext()).
                        loadImage(item.getVideos().get(0).getThumbnail(), holder.thumbnail, 0, 160, 90);
            }
            holder.duration.setVisibility(View.GONE);
        }
        // The icon needs both a list accepted by Utils.isListValid and showDuration set, so with
        // showDuration false it is hidden on every row.
        if (Utils.isListValid(item.getVideos()) && showDuration) {
            holder.youtube_icon.setVisibility(View.VISIBLE);
        } else {
            holder.youtube_icon.setVisibility(View.GONE);
        }
        // The listener is fixed at construction; a fresh click handler is attached on every bind
        // so the captured position matches the track now in the row.
        if (onMoreActionsClick != null) {
            holder.more_actions.setVisibility(View.VISIBLE);
            holder.more_actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMoreActionsClick.onClick(position);
                }
            });
        } else {
            holder.more_actions.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Built once per inflated row and reused for every track later bound to it.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView duration;
        public ImageView youtube_icon;
        public ImageView thumbnail;
        public ImageView more_actions;
    }
}
