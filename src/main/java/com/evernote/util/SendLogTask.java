/*
 * Runs a log report in two steps: doInBackground runs doInBackgroundInternal on a worker thread,
 * then onPostExecute hands its File to afterPostExecute on the main thread. Both entry points are
 * final, so subclasses change the work only through these two hooks. The default path always
 * returns null, and only the sendFailed flag carries its outcome to the second step.
 */
package com.evernote.util;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages2.SupportTicket;
import com.obnevio.voicenote.R;

import java.io.File;

/**
 * Sends the logs in the background: by default a support ticket for the current account with the
 * logs of all accounts attached, then a toast. Subclasses file their own report.
 */
public class SendLogTask extends AsyncTask<Void, Void, File> {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(SendLogTask.class);

    protected final Context context;

    /**
     * Volatile because the worker thread sets it and the main thread reads it in afterPostExecute.
     */
    private volatile boolean sendFailed;

    public SendLogTask(Context context) {
        this.context = context;
    }

    @Override
    protected final File doInBackground(Void... params) {
        return doInBackgroundInternal();
    }

    @Override
    protected final void onPostExecute(File file) {
        afterPostExecute(file);
    }

    protected File doInBackgroundInternal() {
        try {
            AbstractAccount account = AppLocator.accountManager().getAccount();
            SupportTicket ticket = DiagnosticsReporter.buildReport(account, context, null, false);
            EvernoteService.getSessionClient(context, account.getSessionInfo()).fileSupportTicket(ticket);
        } catch (Exception e) {
            LOGGER.error(e, null);
            sendFailed = true;
        }
        return null;
    }

    protected void afterPostExecute(File file) {
        if (sendFailed) {
            return;
        }
        ToastUtils.show(R.string.logs_sent_successfully);
    }
}
