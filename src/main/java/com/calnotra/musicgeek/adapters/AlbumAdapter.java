/*
 * Binds a list of Album objects to list rows, inflating the album_item layout only when no
 * recycled row is offered and caching its three child views in a holder stored as a view tag keyed
 * by that layout id. Each getView call takes the album at the given position and asks the shared
 * image loader to fill the thumbnail at 100 by 100 with a placeholder. It then writes the title
 * and artist text into the holder's views.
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
import com.calnotra.musicgeek.cache.SuperSuperImageLoader;
import com.calnotra.musicgeek.models.Album;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter<Album> {
    private static final String TAG = "ChannelAdapter";
    /**
     * Same list reference handed to the superclass; getView reads rows from it directly by
     * position.
     */
    private final List<Album> albumList;
    private LayoutInflater mLayoutInflater;

    public AlbumAdapter(Context context, List<Album> objects) {
        super(context, 0, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        albumList = objects;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View vi = convertView;
        final Album item = albumList.get(position);
        if (convertView == null) {
            vi = mLayoutInflater.inflate(R.layout.album_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) vi.findViewById(R.id.album_thumb);
            viewHolder.title = (TextView) vi.findViewById(R.id.album_name);
            viewHolder.artist = (TextView) vi.findViewById(R.id.album_artist_name);
            // The tag is keyed by the layout id so the holder can be found again when this row
            // comes back as convertView, which skips the block above and relies on the tag being
            // present.
            vi.setTag(R.layout.album_item, viewHolder);
        }

        final ViewHolder holder = (ViewHolder) vi.getTag(R.layout.album_item);
        SuperSuperImageLoader.getInstance(getContext()).loadImage(item.getImageThumb(), holder.thumb,
                R.drawable.music_placeholder, 100, 100);
        holder.title.setText(item.getTitle());
        // A null artist name is written as an empty string, so every bind sets the artist text one
        // way or the other.
        if (item.getArtistName() != null) {
            holder.artist.setText(item.getArtistName());
        } else {
            holder.artist.setText("");
        }
        return vi;
    }

    private static class ViewHolder {
        public ImageView thumb;
        public TextView title;
        public TextView artist;
    }
}
