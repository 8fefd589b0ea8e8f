/*
 * Saves a web article off the UI thread and reports the outcome with a toast posted to the
 * activity's handler. It gets a session for the current account; when saveToNotebook is set, it
 * uses a linked notebook session and takes the notebook GUID from the linked provider instead. It
 * then imports the clip URL as ENEX and requests a sync. Any exception leaves failed true, which
 * posts the error toast instead.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.obnevio.voicenote.R;

class WebArticleSaveRunnable
        implements Runnable {
    final WebActivity activity;
    final boolean saveToNotebook;
    final String notebookGuid;
    final String title;

    WebArticleSaveRunnable(WebActivity activity, boolean saveToNotebook, String notebookGuid, String title) {
        this.activity = activity;
        this.saveToNotebook = saveToNotebook;
        this.notebookGuid = notebookGuid;
        this.title = title;
    }

    @Override
    public void run() {
        // Starts true and is cleared only after every step, including posting the success toast,
        // has run.
        boolean failed = true;
        try {
            AbstractAccount account = this.activity.getAccount();
            EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getSessionInfo());
            BaseSession targetSession = session;
            String targetNotebookGuid = this.notebookGuid;
            if (this.saveToNotebook) {
                targetSession = session.getLinkedNotebookSession(this.notebookGuid);
                // For linked notebooks, the passed GUID is translated by the linked provider
                // before import; otherwise it is used as given.
                targetNotebookGuid = account.getLinkedProvider().getNotebookGuid(this.notebookGuid);
            }
            targetSession.importNotesFromEnex(this.activity.clipUrl, targetNotebookGuid, true, true, false);
            SyncService.requestSync(Evernote.getAppContext(), null, "After save article to notebook: " + this.title);
            WebActivity activity = this.activity;
            // The title is inserted into the localized saved_into format string.
            String message = String.format(this.activity.getString(R.string.saved_into), this.title);
            activity.handler.post(new ToastRunnable(activity, message, 0));
            failed = false;
        } catch (AppFeedbackInfo e) {
            // Each error type logs its own details, and all of them fall through to the single
            // failure toast below.
            WebActivity.LOGGER.error("saveArticle() error=" + e.toString() + "\nparameter=" + e.getParameter(), e);
        } catch (EdamNotFoundException e) {
            WebActivity.LOGGER.error("saveArticle() error=" + e.toString() + "\nidentifier=" + e.getIdentifier() + "\nkey=" + e.getKey(), e);
        } catch (Exception e) {
            WebActivity.LOGGER.error("saveArticle() error=" + e.toString(), e);
        }
        if (failed) {
            WebActivity activity = this.activity;
            String message = activity.getString(R.string.error_while_saving_the_article);
            activity.handler.post(new ToastRunnable(activity, message, 0));
        }
    }

}
