/*
 * Forwards a home-screen widget's intent to the activity that handles it. The OCR action goes to
 * the voice main activity with an OCR flag set; any other action goes to the new-note activity.
 * When the intent names a notebook, a background task first swaps in the notebook's current GUID
 * if the stored one has no entry, while a cancelable spinner shows; the launch then happens when
 * the task completes. The activity finishes itself after launching, or when the spinner is
 * cancelled.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.permission.PermissionHelper;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.widget.SpinnerProgressDialog;
import com.evernote.util.AccountUpdateGuids;
import com.evernote.util.AppLocator;
import com.evernote.util.WidgetUtils;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;

/**
 * Re-routes intents from home-screen new note widgets to the activity that handles them.
 */
public class WidgetNewNoteReroutingActivity extends Activity {

    protected static final TaggedLogger log = TaggedLogger.forClass(WidgetNewNoteReroutingActivity.class);

    protected SpinnerProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // The same action string is checked again in onPostExecute, where only OCR launches are
        // tracked.
        if ("com.obnevio.voicenote.widget.action.WIDGET_OCR".equals(intent.getAction())) {
            intent.setClass(this, VoiceMainActivity.class);
            intent.putExtra("extra_from_widget_ocr", true);
        } else {
            intent.setClass(this, WidgetNewNoteActivity.class);
        }

        // NEW_TASK with CLEAR_TASK makes the target the root of a fresh task, clearing the task it
        // would otherwise join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This runs before any lookup or launch. If that call finished the activity, nothing below
        // runs.
        WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this);
        if (isFinishing()) {
            return;
        }

        // Intents without a notebook extra are launched at once, with no spinner or lookup.
        if (intent.hasExtra("NOTEBOOK_GUID")) {
            final String notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");

            GenericAsyncTask task = new GenericAsyncTask<>(new AsyncTaskCallback<Object>() {

                @Override
                public Object doInBackground() throws Exception {
                    // The intent's account is used first, and the default account when the intent
                    // does not resolve one.
                    AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(intent);
                    if (account == null) {
                        log.warn("WidgetNewNoteReroutingActivity: null account from intent", null);
                        account = AppLocator.accountManager().getDefaultAccount();
                    }
                    if (!account.getLinkedProvider().hasNotebookEntry(notebookGuid, false)) {
                        // Notebook not found under this GUID: look up its current GUID.
                        String newNotebookGuid = AccountUpdateGuids.getInstance().getUpdateGuid(account, notebookGuid);
                        // This overwrites the extra on the same intent object that onPostExecute
                        // later launches.
                        intent.putExtra("NOTEBOOK_GUID", newNotebookGuid);
                    }
                    return null;
                }

                @Override
                public void onCancelled() {
                    // Once the activity is finishing, the spinner is left alone; otherwise it is
                    // dismissed.
                    if (isFinishing()) {
                        return;
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onPostExecute(Exception exception, Object object) {
                    // This stops a cancelled or closed activity from still starting the target
                    // when the lookup ends.
                    if (isFinishing()) {
                        log.debug("WidgetNewNoteReroutingActivity:Activity has finished before async task", null);
                        return;
                    }

                    if ("com.obnevio.voicenote.widget.action.WIDGET_OCR".equals(intent.getAction())) {
                        String widgetA = WidgetActionsSettingsActivity.WidgetAction.OCR.getTrackerAction();
                        String organization = intent.getStringExtra("WIDGET_TYPE");
                        // A missing widget type is tracked as "other".
                        if (organization == null) {
                            organization = "other";
                        }
                        EventTracker2.trackEvent("new_note", widgetA, organization);
                    }

                    // The exception argument is not consulted here, so the launch uses whatever
                    // GUID the intent holds at this point.
                    startActivity(intent);
                    finish();
                    progressDialog.dismiss();
                }
            });

            // The dialog is assigned before task.start, so the callbacks that dismiss it see it
            // set.
            progressDialog = new SpinnerProgressDialog(this);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(true);
            // Cancelling the spinner only finishes the activity; the running task then sees
            // isFinishing and skips the launch.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            progressDialog.show();

            task.start(null);
        } else {
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the shared PermissionHelper before the default handling.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
