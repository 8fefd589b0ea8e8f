/*
 * Shows a dialog that asks the user to send diagnostic logs about a note that hit a content error,
 * with a privacy policy link in the message. Pressing send starts SendDataLossLogTask. The task
 * builds a support ticket from the note guid, linked flag, error code and parameter carried as
 * intent extras, and files it through the session client. On success it sets do_not_prompt_user
 * for that note in data_loss_reports. A static isShowing flag, cleared only by the instance that
 * set it, stops duplicate dialogs and is also read by UpsyncFailureDialogActivity.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.messages2.SupportTicket;
import com.evernote.client.AbstractAccount;
import com.evernote.client.ClientVersionGate;
import com.evernote.client.EvernoteService;
import com.evernote.messages.MessageCard;
import com.evernote.thrift.TException;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.evernote.weburl.WebUrls;
import com.obnevio.voicenote.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class SendDataLossLogActivity extends MaterialDialogActivity {

    /**
     * Static, so all instances in the process share it; UpsyncFailureDialogActivity also checks it
     * before keeping its own dialog open.
     */
    protected static boolean isShowing = false;

    /**
     * True when this instance is the one that set isShowing.
     */
    private boolean ownsShowingFlag = false;

    @Override
    public MessageCard.CardKey getMessageCardKey() {
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.error_found_send_logs_title);

        final TextView messageTextView = (TextView) findViewById(R.id.message);
        // Lets the privacy policy link in the HTML message respond to taps.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The privacy policy URL for the account's service URL is put into the format string, and
        // the result is parsed as HTML.
        setDialogMessage(Html.fromHtml(String.format(getString(
                R.string.error_found_send_logs_body_with_privacy_policy), WebUrls.getPrivacyPolicyUrl(getAccount().getSessionInfo().getServiceUrl()))));

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeDialog();
            }
        });

        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each press starts a new task; the dialog is closed when the task finishes, not
                // here.
                new SendDataLossLogTask(SendDataLossLogActivity.this).execute();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A second instance started while one is showing closes itself; the flag is set again
        // afterwards either way, but only the showing instance owns it.
        if (isShowing) {
            finish();
        } else {
            ownsShowingFlag = true;
        }
        isShowing = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop only by the instance that owns it, so a finished duplicate leaves it set.
        if (ownsShowingFlag) {
            ownsShowingFlag = false;
            isShowing = false;
        }
    }

    protected static class SendDataLossLogTask extends SendLogTask {

        /**
         * A weak reference, so a running task does not keep a closed activity alive; both steps
         * stop early if the activity is gone.
         */
        WeakReference<SendDataLossLogActivity> activityRef;

        /**
         * volatile makes the value written in doInBackgroundInternal visible when afterPostExecute
         * reads it later.
         */
        private volatile boolean ticketFiled = false;

        public SendDataLossLogTask(final SendDataLossLogActivity context) {
            super(context);
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void afterPostExecute(File localFile) {
            final SendDataLossLogActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The success toast appears only when filing succeeded; on failure the dialog closes
            // with no message.
            if (ticketFiled) {
                ToastUtils.showToast(R.string.logs_sent_successfully);
            }
            activity.closeDialog();
        }

        @Override
        protected File doInBackgroundInternal() {
            final SendDataLossLogActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            // All four values come from the extras written by IntentBuilder.build. Missing strings
            // are null and appear as the text null in the subject. For example, code
            // BAD_DATA_FORMAT with parameter P gives the subject "Note Report - BAD_DATA_FORMAT
            // P".
            final String noteGuid = getNoteGuid(activity);
            final boolean isLinked = activity.getIntent().getBooleanExtra("IS_LINKED_EXTRA", false);
            final String errorCode = activity.getIntent().getStringExtra("ERROR_CODE_EXTRA");
            final String errorParam = activity.getIntent().getStringExtra("ERROR_PARAM_EXTRA");
            SupportTicket ticket;
            try {
                ticket = DiagnosticsReporter.buildReport(
                        activity.getAccount(), context, noteGuid, isLinked);
                ticket.setSubject("Note Report - " + errorCode + " " + errorParam);
                ticket.setIssueDescription("Note Report for " + errorCode + " " + errorParam);
                ticket.addToTags("mute");
                ticket.addToTags("customer_content");
                ticket.addToTags("for_product_team");
                // Any exception from building or filing the ticket leaves ticketFiled false and is
                // only logged.
                EvernoteService.getSessionClient(Evernote.getAppContext(), activity.getAccount().getSessionInfo())
                        .fileSupportTicket(ticket);
                ticketFiled = true;
            } catch (Exception e) {
                SendLogTask.LOGGER.error(e, null);
            }

            // Runs only once the ticket was filed.
            if (ticketFiled) {
                activity.persistDoNotPromptRunnable.run();
            }

            // Always returns null, so afterPostExecute gets no file.
            return null;
        }
    }

    /**
     * The extra keys must match those read by the task and by getNoteGuid.
     * UpsyncFailureDialogActivity forwards its own extras through this builder.
     */
    public static class IntentBuilder {

        private String noteGuid;
        private String errorCode;
        private String errorParam;
        private boolean isLinked;

        public IntentBuilder setNoteGuid(final String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        public IntentBuilder setErrorCode(final String errorCode) {
            this.errorCode = errorCode;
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
            return new Intent(context, SendDataLossLogActivity.class).
                    putExtra("NOTE_GUID_EXTRA", noteGuid).
                    putExtra("IS_LINKED_EXTRA", isLinked).
                    putExtra("ERROR_CODE_EXTRA", errorCode).
                    putExtra("ERROR_PARAM_EXTRA", errorParam);
        }
    }

    /**
     * Returns null when the activity was started without a note guid.
     */
    static String getNoteGuid(final SendDataLossLogActivity activity) {
        return activity.getIntent().getStringExtra("NOTE_GUID_EXTRA");
    }

    /**
     * Runs on the task's background thread once a ticket is filed. It does nothing without a note
     * guid; otherwise it updates the existing report rows for that guid, so a note with no row is
     * left as is. Failures are logged.
     */
    protected Runnable persistDoNotPromptRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(getNoteGuid(SendDataLossLogActivity.this))) {
                return;
            }

            final AbstractAccount account = getAccount();
            SQLiteDatabase db;
            try {
                db = account.getDatabase().getWritableDatabase();
                ContentValues cv = new ContentValues();
                // A value of 1 makes UpsyncFailureDialogActivity skip the prompt for this note.
                cv.put("do_not_prompt_user", 1);
                db.update("data_loss_reports", cv, "guid=?", new String[] { getNoteGuid(SendDataLossLogActivity.this)});
            } catch (Exception e) {
                LOGGER.error("Failed to persist do not show flag", e);
            }
        }
    };
}
