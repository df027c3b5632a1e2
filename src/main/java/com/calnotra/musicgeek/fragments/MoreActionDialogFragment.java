/*
 * Builds a small action menu for one list row. Each newInstance overload stores the menu type and
 * row position in the arguments and sets one listener. The video-link listener is set separately
 * and must be set before the dialog is built, since onCreateDialog reads it to decide whether to
 * offer a second item. Type 1 offers Remove and type 2 Add To Playlist. Choosing the first item
 * passes the position to that type's listener, and the second item, when present, passes it to the
 * video listener.
 */
package com.calnotra.musicgeek.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calnotra.musicgeek.onAction.OnChooseYoutubeVideo;
import com.calnotra.musicgeek.onAction.OnOptionAddToPlayList;
import com.calnotra.musicgeek.onAction.OnRemoveAction;

public class MoreActionDialogFragment extends DialogFragment{
	private static final String TAG = "MoreActionDialogFragment";
	private static final String TYPE_PARAM="type";
	private static final String POSITION_PARAM="position";
	
	
	public static final int TYPE_REMOVE_ITEM=1, TYPE_ADD_TO_PLAYLIST=2;
	
	
	/**
	 * Pairs with TYPE_REMOVE_ITEM: only the remove listener is set, and the type-2 menu's first
	 * item calls the playlist listener instead.
	 */
	public static MoreActionDialogFragment newInstance(int type, OnRemoveAction onRemoveAction, int position){
		MoreActionDialogFragment instance = new MoreActionDialogFragment();
    	Bundle params = new Bundle();
    	params.putInt(TYPE_PARAM, type);
    	params.putInt(POSITION_PARAM, position);
    	instance.setArguments(params);
    	
    	instance.setOnRemoveAction(onRemoveAction);
    	return instance;
	}
	/**
	 * Pairs with TYPE_ADD_TO_PLAYLIST, the menu whose first item calls this listener.
	 */
	public static MoreActionDialogFragment newInstance(int type, OnOptionAddToPlayList onOptionAddToPlaylist, int position){
		MoreActionDialogFragment instance = new MoreActionDialogFragment();
    	Bundle params = new Bundle();
    	params.putInt(TYPE_PARAM, type);
    	params.putInt(POSITION_PARAM, position);
    	instance.setArguments(params);
    	
    	instance.setOnOptionAddToPlaylist(onOptionAddToPlaylist);
    	return instance;
	}
	
	private OnRemoveAction onRemoveItem;
    public void setOnRemoveAction(OnRemoveAction onRemoveAction){
    	onRemoveItem = onRemoveAction;
    }
    private OnOptionAddToPlayList onAddToPlayList;
    public void setOnOptionAddToPlaylist(OnOptionAddToPlayList onOptionAddToPlaylist){
    	onAddToPlayList = onOptionAddToPlaylist;
    }
    private OnChooseYoutubeVideo onChooseVideo;
    public void setOnChooseYoutubeVideo(OnChooseYoutubeVideo onChooseVideo){
    	this.onChooseVideo = onChooseVideo;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
        // The listeners are not kept when the fragment is rebuilt, as on a rotation, so a rebuilt
        // menu closes; the row's button opens a new one.
        if (savedInstanceState != null) {
        	dismiss();
        }
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Type and position come from the arguments, which the framework keeps across a rebuild,
		// unlike the listener fields.
		final int type = getArguments().getInt(TYPE_PARAM);
		final int position = getArguments().getInt(POSITION_PARAM);
		switch(type){
		case TYPE_REMOVE_ITEM:
			CharSequence[] remove_items;
			// The array length sets which indices the click handler can receive, so index 1
			// reaches onChooseVideo only when it is non-null.
			if(onChooseVideo != null){
				remove_items = new CharSequence[]{
						"Remove",
						"Link With Another Video"
				};
			}else{
				remove_items = new CharSequence[]{
						"Remove"
				};
			}
			
			return new AlertDialog.Builder(getActivity())
			.setItems(remove_items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						onRemoveItem.onRemoveItemClicked(position);
						break;
					case 1:
						onChooseVideo.onChooseVideo(position);
						break;
					}
					
				}
			}).setCancelable(true).create();
		case TYPE_ADD_TO_PLAYLIST:
			CharSequence[] add_playlist_items;
			if(onChooseVideo != null){
				add_playlist_items = new CharSequence[]{
						"Add To Playlist",
						"Link With Another Video"
				};
			}else{
				add_playlist_items = new CharSequence[]{
						"Add To Playlist"
				};
			}
			return new AlertDialog.Builder(getActivity())
			.setItems(add_playlist_items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						onAddToPlayList.onAddToPlayList(position);
						break;
					case 1:
						onChooseVideo.onChooseVideo(position);
						break;
					}
				}
			})
				.setCancelable(true)
				.create();
		}
		// Any type other than the two constants ends here with no dialog.
		return null;
	}

}
