/*
 * Prompts the user after a note failed to upload, based on the data_loss_reports row stored for
 * that note. postShowDialog hands a runnable to an executor, and the runnable reads the row.
 * Unless the row is marked do_not_prompt_user, it starts this activity on the UI thread with the
 * guid, linked flag, error name and parameter as extras. Pressing send forwards those extras to
 * SendDataLossLogActivity and closes this dialog. Its own static isShowing flag and
 * SendDataLossLogActivity's flag keep a second dialog from staying open.
 */
package com.evernote.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.evernote.edam.error.EdamErrorCode;
import com.evernote.messages.MessageCard;
import com.evernote.sync.query.Query;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.DiscardingExecutors;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

public class UpsyncFailureDialogActivity extends MaterialDialogActivity {

    /**
     * Shared by all instances; checked both when the runnable is built and in onStart.
     */
    protected static boolean isShowing = false;

    /**
     * Set only by the instance that set isShowing, so only that instance clears the flag in
     * onStop.
     */
    private boolean mSetShowing = false;

    public static class IntentBuilder {

        private String noteGuid;
        private String errorCode;
        private String errorParam;
        private boolean isLinked;

        public IntentBuilder setNoteGuid(final String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        /**
         * Stores the enum's name, not its number, so DATA_CONFLICT becomes the string
         * DATA_CONFLICT. A null code leaves the earlier value, null by default, in place.
         */
        public IntentBuilder setErrorCode(final EdamErrorCode errorCode) {
            if (errorCode != null) {
                this.errorCode = errorCode.name();
            }
            return this;
        }

        public IntentBuilder setErrorParam(final String errorParam) {
            this.errorParam = errorParam;
            return this;
        }

        public IntentBuilder setLinked(final boolean isLinked) {
            this.isLinked = isLinked;
            return this;
        }

        public Intent build(final Context context) {
            return new Intent(context, UpsyncFailureDialogActivity.class).
                    putExtra("NOTE_GUID_EXTRA", noteGuid).
                    putExtra("IS_LINKED_EXTRA", isLinked).
                    putExtra("ERROR_CODE_EXTRA", errorCode).
                    putExtra("ERROR_PARAM_EXTRA", errorParam);
        }
    }

    @Override
    public MessageCard.CardKey getMessageCardKey() {
        return null;
    }

    /**
     * Returns a no-op when the feature disables the dialog or one is already showing. isShowing is
     * read here, when the runnable is built, not when it runs.
     */
    public static Runnable getUpsyncRunnable(final EvernoteFragmentActivity activity, final String noteGuid,
                                             final boolean isLinked) {
        if (AppLocator.features().isSyncFailureDialogDisabled()) {
            return DeviceHelper.NO_OP;
        }

        if (isShowing) {
            return DeviceHelper.NO_OP;
        }

        return new Runnable() {
            @Override
            public void run() {
                Cursor cur = null;
                try {
                    final Query.SqliteQuery query = Query.forTable("data_loss_reports")
                            .setProjection("error_code", "param", "do_not_prompt_user")
                            .setSelection("guid=?");
                    cur = query.setSelectionArgs(noteGuid)
                            .query(activity.getAccount().getDatabase().getWritableDatabase());

                    // No row for the guid means no dialog; only the first row is used.
                    if (cur != null && (cur.moveToFirst())) {

                        final int notShowColIndex = cur.getColumnIndex("do_not_prompt_user");
                        final int doNotShow = cur.getInt(notShowColIndex);
                        // Set to 1 by SendDataLossLogActivity after a ticket is filed.
                        if (doNotShow == 1) {
                            return;
                        }

                        final int errorCodeIndex = cur.getColumnIndex("error_code");
                        final int errorCode = cur.getInt(errorCodeIndex);
                        final int errorParamIndex = cur.getColumnIndex("param");
                        final String errorParam = cur.getString(errorParamIndex);

                        final IntentBuilder intentBuilder = new IntentBuilder();
                        intentBuilder.setNoteGuid(noteGuid);
                        intentBuilder.setLinked(isLinked);
                        // The stored number is turned back into the enum. If findByValue finds no
                        // match and returns null, the builder leaves the error code null.
                        intentBuilder.setErrorCode(EdamErrorCode.findByValue(errorCode));
                        intentBuilder.setErrorParam(errorParam);
                        final Intent intent = intentBuilder.build(activity);

                        // The query runs on the executor's thread, so the activity launch is
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(intent);
                            }
                        });

                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to fetch sync error table", e);
                } finally {
                    // Runs on every path, including the early return for do_not_prompt_user, so
                    // the cursor is always closed.
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }
            }
        };
    }


    public static synchronized void postShowDialog(final EvernoteFragmentActivity activity, final String noteGuid,
                                                   final boolean isLinked) {
        try {
            // Errors from building or submitting the runnable are logged rather than thrown to the
            // caller.
            DiscardingExecutors.executor.execute(getUpsyncRunnable(activity, noteGuid, isLinked));
        } catch (Throwable t) {
            LOGGER.error(t, null);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.upsync_failure_dlg_title);
        setDialogMessageRes(R.string.upsync_failure_dlg_body);

        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Passes the error code on as its enum name, which then appears in the support
                // ticket's subject.
                startActivity(new SendDataLossLogActivity.IntentBuilder().
                        setErrorCode(getErrorCode(UpsyncFailureDialogActivity.this)).
                        setErrorParam(getIntent().getStringExtra("ERROR_PARAM_EXTRA")).
                        setLinked(getIntent().getBooleanExtra("IS_LINKED_EXTRA", false)).
                        setNoteGuid(getIntent().getStringExtra("NOTE_GUID_EXTRA")).
                        build(UpsyncFailureDialogActivity.this));

                // Finishing clears isShowing in onStop. The new dialog checks only its own flag in
                // onStart, so this dialog's flag does not stop it.
                finish();
            }
        });

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also gives way to an open SendDataLossLogActivity. Returning early leaves mSetShowing
        // false, so this instance never clears the shared flag.
        if (isShowing || SendDataLossLogActivity.isShowing) {
            finish();
            return;
        }

        isShowing = true;
        mSetShowing = true;

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mSetShowing) {
            isShowing = false;
            mSetShowing = false;
        }
    }

    /**
     * Returns the enum name stored by IntentBuilder, or null if none was set.
     */
    static String getErrorCode(final UpsyncFailureDialogActivity activity) {
        return activity.getIntent().getStringExtra("ERROR_CODE_EXTRA");
    }
}
