package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragment;

/**
 * A background task shown as a progress dialog over the fragment's screen for at least
 * minTaskTime; when it ends, a fragment that takes TaskCallbacks gets the result.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final TaggedLogger logger = TaggedLogger.forClass(ProgressAsyncTask.class);

    /** Told once the task is over, with its result and whether it was cancelled. */
    public interface TaskCallbacks {
        void onTaskComplete(Object result, boolean cancelled);
    }

    private final EvernoteFragment fragment;
    private final long minTaskTime;
    private final int messageResId;
    private ProgressDialog dialog;
    private long startTime;

    protected ProgressAsyncTask(EvernoteFragment fragment, long minTaskTime, int messageResId) {
        this.fragment = fragment;
        this.minTaskTime = minTaskTime;
        this.messageResId = messageResId;
    }

    /** Whether the progress dialog offers a cancel button. */
    protected boolean showCancelButton() {
        return false;
    }

    @Override
    protected void onPreExecute() {
        startTime = SystemClock.elapsedRealtime();
        Activity activity = fragment != null ? fragment.getActivity() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(messageResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (showCancelButton()) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                    (d, which) -> cancel(true));
        }
        dialog.show();
    }

    @Override
    protected void onPostExecute(final Result result) {
        // A quick task keeps the dialog up until minTaskTime has passed, so it does not flash.
        long remaining = minTaskTime - (SystemClock.elapsedRealtime() - startTime);
        if (remaining > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> finish(result, false), remaining);
        } else {
            finish(result, false);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        finish(result, true);
    }

    private void finish(Object result, boolean cancelled) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logger.warn("dismissing the progress dialog failed", e);
            }
        }
        dialog = null;
        if (fragment instanceof TaskCallbacks) {
            ((TaskCallbacks) fragment).onTaskComplete(result, cancelled);
        }
    }
}
