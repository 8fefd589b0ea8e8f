/*
 * Base task that shows a cancelable, indeterminate please-wait dialog over the given activity
 * while it runs. onPreExecute shows the dialog, cancelling the dialog cancels the task, and
 * onCancelled or onPostExecute dismisses the dialog.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public abstract class EvernoteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
  protected static final TaggedLogger LOGGER;
  private ProgressDialog mDialog;
  protected Activity mActivity;

  static {
    String simpleName = EvernoteAsyncTask.class.getSimpleName();
    LOGGER = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
  }

  public EvernoteAsyncTask(Activity activity) {
    mActivity = activity;
  }

  protected ProgressDialog createProgressDialog() {
    ProgressDialog ret = new ProgressDialog(mActivity);
    ret.setMessage(mActivity.getString(R.string.please_wait));
    ret.setIndeterminate(true);
    ret.setCancelable(true);

    return ret;
  }

  /**
   * True once the task is cancelled or the activity is finishing; onPostExecute then returns early
   * without touching the dialog.
   */
  protected boolean isCanceledOrFinishing() {
    return isCancelled() || mActivity.isFinishing();
  }

  @Override
  protected void onCancelled() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
      mDialog = null;
    }
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(Result result) {
    if (isCanceledOrFinishing()) {
      return;
    }

    // A failing dismiss is logged rather than thrown, so super.onPostExecute still runs.
    try {
      if (mDialog != null && mDialog.isShowing()) {
        mDialog.dismiss();
        mDialog = null;
      }
    } catch (Exception ex) {
      LOGGER.error("onPostExecute::error", ex);
    }
    super.onPostExecute(result);
  }

  @Override
  protected void onPreExecute() {
    mDialog = createProgressDialog();
    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Passing true lets a running doInBackground be interrupted, and onCancelled then runs
        // instead of onPostExecute.
        EvernoteAsyncTask.this.cancel(true);
      }
    });
    mDialog.show();
    super.onPreExecute();
  }

}
