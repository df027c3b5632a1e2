/*
 * Offers two actions for one YouTube video, Play and Select this Video. newInstance puts the video
 * and its track in the arguments as Parcelables, and onCreateDialog reads them back. Play wraps
 * the video in a one-element list under the "video_ids" extra and starts the player activity
 * chosen by MusicGeekApplication.isBeforeHoney(). Select passes the video to the listener from
 * setOnSelectVideo, which lives only in a field. Both choices dismiss the dialog.
 */
package com.calnotra.musicgeek.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import com.calnotra.musicgeek.MusicGeekApplication;
import com.calnotra.musicgeek.YoutubeVideoListActivity;
import com.calnotra.musicgeek.models.Track;
import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;
import com.calnotra.musicgeek.youtube.YoutubePlayerBeforeHoneyActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreYoutubeVideoOptionDialogFragment extends DialogFragment{
	private static final String TAG = "MoreYoutubeVideoOptionDialogFragment";
	private static final String VIDEO_PARAM = "video";
	private static final String TRACK_PARAM = "track";
	public static MoreYoutubeVideoOptionDialogFragment newInstance(Track track, YoutubeVideo video){
		MoreYoutubeVideoOptionDialogFragment instance = new MoreYoutubeVideoOptionDialogFragment();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(VIDEO_PARAM, video);
		bundle.putParcelable(TRACK_PARAM, track);
		instance.setArguments(bundle);
		
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
	}
	
	private YoutubeVideoListActivity.OnSelectVideo onSelectVideo;
	public void setOnSelectVideo(YoutubeVideoListActivity.OnSelectVideo onSelectVideo){
		this.onSelectVideo = onSelectVideo;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CharSequence[] video_options = new CharSequence[]{
				"Play",
				"Select this Video"
		};
		
		// get returns Object, so the casts rely on newInstance having stored these exact types
		// under these keys.
		final YoutubeVideo video = (YoutubeVideo)getArguments().get(VIDEO_PARAM);
		final Track track = (Track)getArguments().get(TRACK_PARAM);
		return new AlertDialog.Builder(getActivity())
		.setItems(video_options, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					switch(which){
					case 0:
						// The player takes a list, so a single video is sent as a list of one.
						List<YoutubeVideo> videoIds = new ArrayList<YoutubeVideo>();
						videoIds.add(video);
						Intent intent = new Intent();
				        // The cast holds because the list was created as an ArrayList.
				        intent.putParcelableArrayListExtra("video_ids", (ArrayList<? extends Parcelable>) videoIds);
				        
				        if(MusicGeekApplication.isBeforeHoney()){
				        	intent.setClass(getActivity(), YoutubePlayerBeforeHoneyActivity.class);
				        }else{
				        	intent.setClass(getActivity(), YoutubePlayerActivity.class);
				        }
				        startActivity(intent);
						dismiss();
						break;
					case 1:
						// The listener is not in the arguments, so it is null if it was never set
						// or after the fragment is rebuilt; Select then only dismisses.
						if(onSelectVideo != null){
							onSelectVideo.onSelect(video);
						}
						dismiss();
						break;
					}
				}
			}).setCancelable(true).create();
	}
}
