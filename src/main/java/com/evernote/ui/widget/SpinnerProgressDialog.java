package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * An indefinite progress dialog similar to the generic framework's implementation,
 * except it provides a {@link MaterialProgressSpinner}.
 *
 */

public class SpinnerProgressDialog extends AlertDialog {

    private TextView messageView;
    /**
     * The constructor's context is kept for inflating the layout in onCreate.
     */
    private Context context;

    /**
     * Holds the text set before onCreate, when messageView is still null.
     */
    private CharSequence pendingMessage;


    /**
     * @see android.app.AlertDialog#AlertDialog(Context)
     */

    public SpinnerProgressDialog(Context context) {
      super(context, R.style.Theme_ProgressDialog);
      this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View view = inflater.inflate(R.layout.en_progress, null);
      messageView = (TextView) view.findViewById(R.id.message);
      MaterialProgressSpinner progressSpinner = (MaterialProgressSpinner) view.findViewById(R.id.progress);
      progressSpinner.setRepeat(true);
      progressSpinner.start();

      // The view must be set before super.onCreate, which builds the dialog content.
      setView(view);

      // need to set the pending message, if we have one, since we cannot set it properly until this call
      if (pendingMessage != null) {
        messageView.setText(pendingMessage);
      }
      super.onCreate(savedInstanceState);
    }

    /**
     * Changes the message for the dialog at any time.
     *
     * @param message The new message to display for the dialog.
     */

    @Override
    public void setMessage(CharSequence message) {
      // Before onCreate the message is only stored, and a later call replaces the stored text.
      if (messageView != null) {
        messageView.setText(message);
      } else {
        pendingMessage = message;
      }
    }

  }
