/*
 * Shows an alert dialog with a text field; OK trims the name, saves a new PlayList with it, and
 * calls back only when the save succeeded. The callback is set separately by the caller after
 * newInstance.
 */
package com.calnotra.musicgeek.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnotra.musicgeek.R;
import com.calnotra.musicgeek.models.PlayList;

/**
 * Asks for a name and saves a new playlist with it, then tells the playlist tab to reload. In the
 * free build PlayList.save opens the upgrade screen instead once 3 playlists exist.
 */
public class NewPlayListDialogFragment extends DialogFragment {
	/**
	 * May be null; then the playlist is still saved, but no one is told.
	 */
	private PlayListFragment.DialogResult dialogResult;

	public static NewPlayListDialogFragment newInstance() {
		return new NewPlayListDialogFragment();
	}

	public void setDialogResult(PlayListFragment.DialogResult dialogResult) {
		this.dialogResult = dialogResult;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The root is null because the AlertDialog gives the view its parent.
		View view = getActivity().getLayoutInflater().inflate(R.layout.new_playlist, null);
		final EditText name = (EditText) view.findViewById(R.id.new_playlist_edit);
		return new AlertDialog.Builder(getActivity())
				.setTitle("New playlist")
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A name of only spaces trims to "" and nothing is saved.
						String playListName = name.getText().toString().trim();
						// Short-circuit order: save runs only for a non-empty name, and onResult
						// only when save returned true.
						if (!TextUtils.isEmpty(playListName)
								&& new PlayList(playListName).save(getActivity()) && dialogResult != null) {
							dialogResult.onResult();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
