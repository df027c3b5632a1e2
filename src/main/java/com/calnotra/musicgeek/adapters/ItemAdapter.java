/*
 * Renders a mixed list of Item objects (albums, tracks or other kinds) into rows of the item
 * layout, recycling rows through a holder kept in the view tag under the layout id. The thumbnail
 * is shown only when the item has a non-empty image, and the subtitle comes from the artist name
 * of albums and tracks. The more-actions icon appears only when an OnMoreActions listener is
 * present and its type equals the item's type, and a tap on it reports the row position to that
 * listener.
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
import com.calnotra.musicgeek.models.Album;
import com.calnotra.musicgeek.models.Item;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.onAction.OnMoreActions;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {
    private static final String TAG = ItemAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    /**
     * Same list given to the superclass; getView reads rows from it by position.
     */
    private List<Item> items;
    /**
     * May be null, in which case every row hides the more-actions icon.
     */
    private OnMoreActions onItemClicked;

    public ItemAdapter(Context context, List<Item> objects, OnMoreActions onClickListener) {
        super(context, 0, objects);
        items = objects;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onItemClicked = onClickListener;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        final Item item = items.get(position);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item, parent, false);
            final Holder holder = new Holder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.item_thumb);
            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.subtitle = (TextView) view.findViewById(R.id.item_subtitle);
            holder.moreActions = (ImageView) view.findViewById(R.id.item_more_action);
            view.setTag(R.layout.item, holder);
        }


        final Holder holder = (Holder) view.getTag(R.layout.item);
        // Visibility is set in both branches because a recycled row may still carry the previous
        // item's state; GONE lets the text take the thumbnail's space.
        if (!TextUtils.isEmpty(item.getImage())) {
            SuperSuperImageLoader.getInstance(getContext()).
                    loadImage(item.getImage(), holder.thumbnail, R.drawable.music_placeholder, 100, 100);
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }
        holder.title.setText(item.getTitle());
        // isAlbum and isTrack decide which cast is used to reach the artist name; any other kind
        // gets an empty subtitle, so a recycled row's old subtitle is cleared.
        if(item.isAlbum()) {
            holder.subtitle.setText(((Album) item).getArtistName());
        }else if (item.isTrack()) {
            holder.subtitle.setText(((Track) item).getArtistName());
        }else {
            holder.subtitle.setText("");
        }

        // Only items whose type equals the listener's type get the action: with a listener whose
        // type matches tracks, album rows hide the icon.
        if (onItemClicked != null && item.getType().equals(onItemClicked.getType())) {
            // A new listener is attached on each bind so the captured position is the one of the
            // item now shown, replacing the one left by the recycled row's earlier item.
            holder.moreActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked.onClick(position);
                }
            });
            holder.moreActions.setVisibility(View.VISIBLE);
        } else {
            holder.moreActions.setVisibility(View.GONE);
        }
        return view;
    }

    private class Holder {
        public ImageView thumbnail;
        public TextView title;
        public TextView subtitle;
        public ImageView moreActions;
    }
}
