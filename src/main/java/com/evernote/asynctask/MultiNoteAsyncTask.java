package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.AbstractAccount;
import com.obnevio.voicenote.R;

/**
 * A background task over several notes of one account (expunging them, making home shortcuts for
 * them), started from a fragment: a progress dialog shows over the fragment's screen while it
 * runs; once it ends, the subclass may show a final dialog with the outcome.
 */
public abstract class MultiNoteAsyncTask extends AsyncTask<Void, Void, MultiNoteTaskResult> {

    /** What the task does to the notes. */
    public enum TaskType {
        CREATE_HOME_SHORTCUTS,
        DELETE,
        EXPUNGE
    }

    protected final Fragment fragment;
    protected final AbstractAccount account;

    /** The outcome, once the task has ended (or was cancelled). */
    protected MultiNoteTaskResult result;

    private ProgressDialog dialog;

    protected MultiNoteAsyncTask(Fragment fragment, AbstractAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    /** Whether the progress dialog offers Cancel; a cancel stops the task before its next note. */
    protected boolean showCancelButton() {
        return true;
    }

    /** Shown once the task has ended, while the fragment is still on screen. */
    protected void showFinalDialog(FragmentManager fragmentManager) {
    }

    @Override
    protected void onPreExecute() {
        Activity activity = fragment != null ? fragment.getActivity() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.processing));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (showCancelButton()) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                    (d, which) -> cancel(false));
        }
        dialog.show();
    }

    @Override
    protected void onPostExecute(MultiNoteTaskResult result) {
        finish(result);
    }

    @Override
    protected void onCancelled(MultiNoteTaskResult result) {
        finish(result);
    }

    private void finish(MultiNoteTaskResult result) {
        this.result = result;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (fragment != null && fragment.isAdded() && !fragment.isStateSaved()) {
            showFinalDialog(fragment.getParentFragmentManager());
        }
    }
}
