package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Shows one standard dialog over the caller and finishes with it; the intent names the dialog
 * (EXTRA_DIALOG_ID) and gives its title and message. The listeners beside this class are its
 * buttons.
 */
public class StandardDialogActivity extends Activity {

    public static final String EXTRA_DIALOG_ID = "EXTRA_DIALOG_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /** A message with OK and Cancel. */
    public static final int DIALOG_MESSAGE = 0;
    /** A question that is confirmed or declined. */
    public static final int DIALOG_CONFIRM = 1;
    /** Asks to update the app. */
    public static final int DIALOG_APP_UPDATE = 2;
    /** Brings the intro cards back when confirmed. */
    public static final int DIALOG_REINTRODUCE_CARDS = 3;

    static final String PREFS = "standard_dialogs";
    static final String CLOSED_PREFIX = "closed_";

    private AlertDialog dialog;

    public static Intent intent(Context context, int dialogId, CharSequence title, CharSequence message) {
        return new Intent(context, StandardDialogActivity.class)
                .putExtra(EXTRA_DIALOG_ID, dialogId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message);
    }

    /** Remembers when this dialog was last closed by the user. */
    static void recordDialogClosed(StandardDialogActivity activity) {
        prefs(activity).edit()
                .putLong(CLOSED_PREFIX + activity.getDialogId(), System.currentTimeMillis())
                .apply();
    }

    /** When the dialog was last closed by the user, 0 if never. */
    public static long lastClosed(Context context, int dialogId) {
        return prefs(context).getLong(CLOSED_PREFIX + dialogId, 0L);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    int getDialogId() {
        return getIntent().getIntExtra(EXTRA_DIALOG_ID, DIALOG_MESSAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(intent.getCharSequenceExtra(EXTRA_TITLE))
                .setMessage(intent.getCharSequenceExtra(EXTRA_MESSAGE));
        switch (getDialogId()) {
            case DIALOG_CONFIRM:
                builder.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, this))
                        .setNegativeButton(android.R.string.cancel, new StandardDialogClickListener(this, this))
                        .setOnCancelListener(new StandardDialogCancelListener(this, this));
                break;
            case DIALOG_APP_UPDATE:
                builder.setPositiveButton(android.R.string.ok, new UpdateAppOnClickListener(this, this))
                        .setNegativeButton(android.R.string.cancel, new FinishActivityOnClickListener(this, this))
                        .setOnCancelListener(new FinishActivityOnCancelListener(this, this));
                break;
            case DIALOG_REINTRODUCE_CARDS:
                // The buttons are set below, once shown, so that they take view listeners.
                builder.setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setOnCancelListener(new DialogCancelFinishListener(this));
                break;
            default:
                builder.setPositiveButton(android.R.string.ok, new StandardDialogClickListener(this, this))
                        .setOnCancelListener(new StandardDialogCancelListener(this, this));
                break;
        }
        dialog = builder.create();
        dialog.show();
        if (getDialogId() == DIALOG_REINTRODUCE_CARDS) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new StandardDialogConfirmClickListener(this));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new DialogCloseClickListener(this));
        }
    }

    /**
     * Ends the dialog: records the close when asked, gives the caller OK or cancelled, and finishes
     * the given activity.
     */
    void finishWithResult(Activity activity, boolean recordClose, boolean ok) {
        if (recordClose) {
            recordDialogClosed(this);
        }
        activity.setResult(ok ? RESULT_OK : RESULT_CANCELED);
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
