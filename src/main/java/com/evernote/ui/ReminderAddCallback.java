/*
 * Callback for adding a reminder from the note list. Cancellation and result both do nothing when
 * the fragment is detached. Otherwise each refreshes the fragment with onWindowFocusChanged(false)
 * and then reports the outcome. Cancel or error shows a failure toast. Success logs reminderTime,
 * shows an optional confirmation toast and starts the reminder service.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

class ReminderAddCallback implements AsyncCallback {


    final NoteListFragment fragment;
    final long reminderTime;
    final boolean showToast;


    ReminderAddCallback(NoteListFragment fragment, long reminderTime, boolean showToast) {
        this.fragment = fragment;
        this.reminderTime = reminderTime;
        this.showToast = showToast;
    }


    @Override // com.evernote.asynctask.AsyncCallback
    public void onCancelled() {
        // A detached fragment has no activity, so no UI work is done for it.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.onWindowFocusChanged(false);
        ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0);
    }


    @Override // com.evernote.asynctask.AsyncCallback
    public void onResult(Exception exc, Object obj) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.onWindowFocusChanged(false);
        Evernote.getAppContext();
        // A non-null exception means the add failed. It is logged along with the toast, and the
        // reminder service is not started.
        if (exc != null) {
            ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0);
            NoteListFragment.LOG5.error("reminder: could not be added", exc);
            return;
        }
        TaggedLogger taggedLogger = NoteListFragment.LOG5;
        TextHelpers.appendLongAndLogError(TextHelpers.newBuilderWith("reminder:"), reminderTime, taggedLogger, null);
        // showToast is fixed at construction and lets the caller turn off the confirmation toast.
        if (showToast) {
            ToastUtils.show(R.string.reminder_added, Toast.LENGTH_LONG, 0);
        }
        ReminderUtil.startReminderService();
    }
}
