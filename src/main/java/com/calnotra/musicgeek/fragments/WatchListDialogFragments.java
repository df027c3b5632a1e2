/*
 * Shows a titleless list dialog of YouTube video titles using the framework DialogFragment, which
 * needs Honeycomb or later. newInstance stores the videos in the arguments, and onCreate reads
 * them back when the fragment is created or recreated. Tapping a row passes its index to the
 * OnSongSelected listener registered through setOnSongSelected, if one is set.
 */
package com.calnotra.musicgeek.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.calnotra.musicgeek.models.YoutubeVideo;
import com.calnotra.musicgeek.onAction.OnSongSelected;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WatchListDialogFragments extends DialogFragment{
    private static final String TAG = "WatchListDialogFragment"; 
	private static final String VIDEOS = "videos";
	private List<YoutubeVideo> videos;
    private OnSongSelected onSongSelected;
	
	/**
	 * videoIds must be an ArrayList, because the cast needed by putParcelableArrayList fails for
	 * any other List.
	 */
	public static WatchListDialogFragments newInstance(List<YoutubeVideo> videoIds){
		WatchListDialogFragments f = new WatchListDialogFragments();
		Bundle args = new Bundle();
		args.putParcelableArrayList(VIDEOS, (ArrayList<? extends Parcelable>) videoIds);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
		// Reading the list from the arguments lets the dialog rebuild its rows after recreation
		// without calling newInstance again.
		videos = getArguments().getParcelableArrayList(VIDEOS);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Row i shows the title of videos.get(i), so the index a tap reports is a position in the
		// list given to newInstance.
		CharSequence[] items = new CharSequence[videos.size()];
    	for (int i = 0; i< items.length; i++) {
    		items[i] = videos.get(i).getTitle();
    	}
    	
        return new AlertDialog.Builder(getActivity())        	           	       
        	       .setItems(items, 
        	    		   new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
                                // The listener does not survive recreation, because it is only
                                // held in a field; this check skips the callback until it is set
                                // again.
                                if (onSongSelected != null) {
								    onSongSelected.onSelect(which);
                                }
							}
        	    		   })
                   .setCancelable(true)
                   .create();
    }
    
    public void setOnSongSelected(OnSongSelected onSongSelected){
        this.onSongSelected = onSongSelected;
    }
}
