/*
 * Sends a note by email off the UI thread, then reports back on the UI thread. The note GUID comes
 * from the launching intent, the session from the note's email permissions, and the subject and
 * body from the activity's inputs, trimmed. Any failure leaves a non-empty error message. The
 * finally block always posts a UI task that uses that message to pick the toast and the result,
 * and that task finishes the activity on success and failure alike unless it is already finishing.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.client.BaseSession;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

class EmailNoteRunnable
        implements Runnable {
    final EmailActivity activity;
    final ArrayList recipients;

    EmailNoteRunnable(EmailActivity activity, ArrayList recipients) {
        this.activity = activity;
        this.recipients = recipients;
    }

    @Override
    public void run() {
        // An empty string means success; any text stored here later means failure.
        String errorMessage = "";
        try {
            String guid = this.activity.getIntent().getStringExtra("GUID");
            BaseSession session = NotePermissions.sessionForNoteType(NotePermissions.getPermissions(this.activity.getAccount(), guid).emailSession, guid, this.activity.getAccount());
            // A null session is logged and stored as the message, so it is reported as a failure.
            if (session == null) {
                EmailActivity.LOGGER.error("Current user does not have permissions to share this note.", null);
                errorMessage = "Current user does not have permissions to share this note.";
            } else {
                // The GUID is read from the intent again rather than reusing the guid local above.
                session.emailNote(this.activity.getIntent().getStringExtra("GUID"), this.recipients, null, this.activity.subjectInput.getText().toString().trim(), this.activity.messageInput.getText().toString().trim());
            }
        } catch (AppFeedbackInfo | EdamNotFoundException | ContentDecodeException e) {
            EmailActivity.LOGGER.error("error=" + e.toString(), e);
            errorMessage = e.toString();
        } catch (Exception e) {
            EmailActivity.LOGGER.error("error=" + e.toString(), e);
            errorMessage = e.toString();
        } finally {
            // Copied into a final local so the anonymous Runnable can capture it.
            final String message = errorMessage;
            this.activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // Skips the toast and the result if the activity is already closing.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Toasts are shown unless the caller sets this extra to false, and the
                    // activity is finished with a result either way.
                    boolean showToast = activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                    if (!TextUtils.isEmpty(message)) {
                        if (showToast) {
                            ToastUtils.showText(activity.getResources().getString(R.string.email_failed) + "\n" + message, 0);
                        }
                        // Failure passes true as the first flag and false as the second; the
                        // success branch below swaps them.
                        activity.finishWithResult(new EmailActivityResult(true, false));
                    } else {
                        if (showToast) {
                            ToastUtils.showResource(R.string.email_success, 0, 0);
                        }
                        activity.finishWithResult(new EmailActivityResult(false, true));
                    }
                }
            });
        }
    }

}
