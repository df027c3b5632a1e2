/*
 * Shows a list dialog without a title that offers share choices and passes the tapped choice to a
 * listener. newInstance stores the showOptionOnly flag in the arguments, and onCreateDialog reads
 * it back to build either a one-entry or a three-entry list. Each tap calls the listener with that
 * list and the tapped index, so setOnShareOptionSelected must be called before the user can tap.
 */
package com.calnotra.musicgeek.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.calnotra.musicgeek.youtube.YoutubePlayerActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareDialogFragment extends DialogFragment {

  private static final String TAG = "WatchListDialogFragment";
  public static final String SHOW_SHARE_OPTIONS_ONLY = "share_options_only";
  /**
   * Only a default; onCreateDialog replaces it from the arguments.
   */
  private boolean showOptionOnly = true;
  private YoutubePlayerActivity.OnShareOptionSelected onShareOptionSelected;

  public static ShareDialogFragment newInstance(boolean showOptionOnly){
    ShareDialogFragment dialog = new ShareDialogFragment();
    Bundle args = new Bundle();
    args.putBoolean(SHOW_SHARE_OPTIONS_ONLY, showOptionOnly);
    // Kept in the arguments so the flag is available again when the system recreates the fragment.
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int style = DialogFragment.STYLE_NO_TITLE;
    // Theme 0 leaves the theme choice to DialogFragment for the no-title style.
    int theme = 0;
    setStyle(style, theme);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    showOptionOnly = getArguments().getBoolean(SHOW_SHARE_OPTIONS_ONLY);
    // Final because the click listeners capture it.
    final CharSequence[] items;
    AlertDialog alertDialog;

    if (showOptionOnly){
     items = new CharSequence[]{"Share on Facebook Wall"};
     alertDialog =  new AlertDialog.Builder(getActivity())
                             .setItems(items, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                 // The index depends on which list is shown: "Share on Facebook
                                 // Wall" is index 0 here but index 1 in the full list, so the
                                 // items array is passed along with it.
                                 onShareOptionSelected.onShareOptionSelected(items, which);
                               }
                             })
                             .setCancelable(true)
                             .create();
    }
    else{
      items = new CharSequence[]{"Replay", "Share on Facebook Wall", "Exit"};
      alertDialog =  new AlertDialog.Builder(getActivity())
                              .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                  onShareOptionSelected.onShareOptionSelected(items, which);
                                }
                              })
                              .setCancelable(true)
                              .create();
    }

    return alertDialog;
  }

  public void setOnShareOptionSelected(YoutubePlayerActivity.OnShareOptionSelected onShareOptionSelected){
    this.onShareOptionSelected = onShareOptionSelected;
  }

}
