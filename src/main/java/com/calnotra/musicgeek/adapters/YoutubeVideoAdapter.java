/*
 * Fills list rows from a list of YoutubeVideo items, recycling row views and loading each
 * thumbnail through the shared image loader.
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
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.utils.TimeUtils;

import java.util.List;

/**
 * Video rows: thumbnail, title and length.
 */
public class YoutubeVideoAdapter extends ArrayAdapter<YoutubeVideo> {
	private final LayoutInflater layoutInflater;

	public YoutubeVideoAdapter(Context context, List<YoutubeVideo> videos) {
		// The resource id is 0 because getView below inflates the row itself.
		super(context, 0, videos);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text and image until the lines below overwrite them, so
		// every field must be set on each call.
		View view = convertView != null ? convertView
				: layoutInflater.inflate(R.layout.youtube_video_item, parent, false);
		YoutubeVideo video = getItem(position);
		((TextView) view.findViewById(R.id.youtube_video_title)).setText(video.getTitle());
		((TextView) view.findViewById(R.id.youtube_video_length)).setText(TimeUtils.getTimeTextFromSec(video.getDuration()));
		// The thumbnail is asked for again on every bind, so a reused row gets the image of its
		// new video rather than the old one.
		SuperSuperImageLoader.getInstance(getContext()).loadImage(video.getThumbnail(),
				(ImageView) view.findViewById(R.id.youtube_video_thumb), R.drawable.music_placeholder, 96, 54);
		return view;
	}
}
