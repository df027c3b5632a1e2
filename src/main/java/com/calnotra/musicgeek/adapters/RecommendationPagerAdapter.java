/*
 * Feeds a looping pager of recommended tracks. The page count is the real track count plus one
 * stub page at each end, and getAbsolutePosition maps any pager position back into the track list
 * by shifting past the leading stub and wrapping modulo the list size. instantiateItem inflates a
 * featured_item page for the mapped track, fills its title, upper-cased artist and 300 by 300
 * image, tags the page with its Track and adds it to the CustomViewPager; destroyItem removes it
 * again. setTrackList replaces the contents and tells the pager to refresh.
 */
package com.calnotra.musicgeek.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.cache.SuperSuperImageLoader;
import com.calnotra.musicgeek.customviews.CustomViewPager;
import com.calnotra.musicgeek.models.Track;

import java.util.ArrayList;

public class RecommendationPagerAdapter extends CustomPagerAdapter {

    private static final String TAG = RecommendationPagerAdapter.class.getSimpleName();
    /**
     * Owned by the adapter: setTrackList copies the given items in rather than keeping the
     * caller's list.
     */
    private final ArrayList<Track> tracksList;
    private Context context;


    public void setTrackList(ArrayList<Track> newItemsList) {
        // Clearing first means a null argument leaves the adapter empty, so getCount then returns
        // 0.
        this.tracksList.clear();
        if (newItemsList != null) {
            this.tracksList.addAll(newItemsList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list stays at 0 so no stub pages appear; with 3 tracks the pager sees 5 pages,
        // numbered 0 to 4.
        int count = tracksList.size();
        if (count > 0) {
            // one extra stub on each side
            count += 2;
        }
        return count;
    }


    public RecommendationPagerAdapter(Context context, float mScaleHeight, float mScaleWidth) {
        super();
        this.context = context;
        tracksList = new ArrayList<>();

    }

    @Override
    public Object instantiateItem(View collection, int positionRaw) {
        // Stub pages map onto real tracks: with 3 tracks, page 0 shows the last track and page 4
        // shows the first.
        int position = getAbsolutePosition(positionRaw);
        Track trackItem = tracksList.get(position);

        View layout = View.inflate(context, R.layout.featured_item, null);

        final TextView title = (TextView) layout.findViewById(R.id.track_title);
        final TextView artist = (TextView) layout.findViewById(R.id.track_artist);
        final ImageView imageView = (ImageView) layout.findViewById(R.id.track_image);
        if (!TextUtils.isEmpty(trackItem.getTitle())) {
            title.setText(trackItem.getTitle());
        }


        if (!TextUtils.isEmpty(trackItem.getArtistName())) {
            artist.setText(trackItem.getArtistName().toUpperCase());
        }

        if (!TextUtils.isEmpty(trackItem.getImage())) {
            SuperSuperImageLoader.getInstance(context).loadImage(trackItem.getImage(),
                    imageView, R.drawable.music_placeholder, 300, 300);
        }

        // Tagging the page with its Track lets code holding the page view read back which track it
        // shows.
        layout.setTag(trackItem);
        ((CustomViewPager) collection).addView(layout);

        return layout;
    }


    /**
     * With 3 tracks, relative 0 gives shifted -1 and result 2, relative 1 gives 0, and relative 4
     * gives shifted 3, so 3 % 3 = 0; with no tracks every position maps to 0.
     */
    protected int getAbsolutePosition(int relative) {
        // shift past the leading stub and wrap around the real items
        final int shifted = relative - 1;
        final int realCount = tracksList.size();
        int absolute;
        if (realCount < 1) {
            absolute = 0;
        } else if (shifted >= 0) {
            absolute = shifted % realCount;
        } else {
            // Java's % keeps the sign of the dividend, so the shift is negated before taking the
            // remainder and then subtracted from the count; the outer % turns an offset of 0 into
            // 0 rather than realCount, e.g. shifted -3 with 3 tracks gives 0.
            int offset = -shifted % realCount;
            absolute = (realCount - offset) % realCount;
        }
        return absolute;
    }

    public String getFeaturedItemIdAt(int position) {
        // Returns an empty string rather than indexing into an empty list.
        return !tracksList.isEmpty() ? tracksList.get(getAbsolutePosition(position)).getMbid() : "";
    }

    public Track getFeaturedItemAt(int position) {
        // Returns null when there are no tracks.
        return !tracksList.isEmpty() ? tracksList.get(getAbsolutePosition(position))
                : null;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((CustomViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the inflated views themselves, so identity against the object returned by
        // instantiateItem is enough.
        return arg0 == ((View) arg1);
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across saves.
        return null;
    }
}
