/*
 * Shows a dialog with an editable text field prefilled with a message, a title, and a confirm
 * button labelled with the action text. All three values are read from the fragment's arguments.
 * Pressing confirm passes the current text to the TwitterDialogResult registered through
 * setDialogResult, and cancel only dismisses the dialog. The caller must set the arguments before
 * the fragment is created, because newInstance sets none and onCreate reads them.
 */
package com.calnotra.musicgeek.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.calnotra.musicgeek.R;

public class SocialShareMessageDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    private static final String TAG = "LensFilterFragment";
    /**
     * Argument keys read in onCreate: the dialog title, the confirm button label and the initial
     * text of the field.
     */
    public static final String TITLE = "title";
    public static final String ACTION = "action";
    public static final String MESSAGE = "message";
    private String title;
    private String action;
    private String message;
    private TwitterDialogResult dialogResult;
    private EditText textContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // getArguments() must not be null here, so a fragment built by newInstance needs
        // setArguments before it is added.
        title = getArguments().getString(TITLE);
        message = getArguments().getString(MESSAGE);
        action = getArguments().getString(ACTION);
        setStyle(style, theme);
    }

    public static SocialShareMessageDialogFragment newInstance(){
        return new SocialShareMessageDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the AlertDialog built below becomes its
        // container through setView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.post_twitter, null, false);
        textContent = (EditText) view.findViewById(R.id.new_twitter_post);
        textContent.setText(message);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(title)
                .setPositiveButton(action, this)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismiss();
                        }
                    }
                )
                .create();
    }

    public void setDialogResult(final TwitterDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    public interface TwitterDialogResult {
        void finish(String result);
    }

    /**
     * The text is read at click time, so edits made in the field are included. setDialogResult
     * must have been called first, or dialogResult is null here.
     */
    public void onClick(DialogInterface dialog, int id) {
        String content = textContent.getText().toString();
        dialogResult.finish(content);
    }

}
