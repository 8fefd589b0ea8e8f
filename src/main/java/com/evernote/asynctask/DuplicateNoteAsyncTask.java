/*
 * Runs the copy in doInBackground on a worker thread, then hands the outcome to the callback from
 * onPostExecute or onCancelled on the UI thread. The two public constructors differ only in which
 * account they use: the editor fragment's, or the account manager's active one. Both delegate to
 * the private constructor. doInBackground stores any exception in error, and onPostExecute reads
 * it afterwards.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.account.Note;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.AppLocator;

/**
 * Makes a copy of the note on the service, in the target notebook (or in the note's own notebook
 * when none is given), under the new title when one is given, then starts a sync so that the copy
 * shows. The callback gets the copy's guid, or the error.
 */
public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, String> {

    private static final TaggedLogger LOG = TaggedLogger.forClass(DuplicateNoteAsyncTask.class);

    private final AbstractAccount account;
    private final String noteGuid;
    private final String notebookGuid;
    private final boolean linked;
    private final String newTitle;
    private final boolean duplicateResources;
    private final String spaceGuid;
    private final String targetNotebookGuid;
    private final AsyncCallback<Object> callback;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute; it stays null when
     * the copy succeeds or when copyNote returns null.
     */
    private Exception error;

    /** A copy made from the note editor, under the editor's account. */
    public DuplicateNoteAsyncTask(NewNoteFragment<?> fragment, String noteGuid, String notebookGuid, boolean linked,
                                  String newTitle, boolean duplicateResources, String spaceGuid,
                                  String targetNotebookGuid, AsyncCallback<Object> callback) {
        this(fragment.getAccount(), noteGuid, notebookGuid, linked, newTitle, duplicateResources, spaceGuid,
                targetNotebookGuid, callback);
    }

    /** A copy made from another screen (a space's sync or share), under the active account. */
    public DuplicateNoteAsyncTask(Context context, String noteGuid, String notebookGuid, boolean linked,
                                  String newTitle, boolean duplicateResources, String spaceGuid,
                                  String targetNotebookGuid, AsyncCallback<Object> callback) {
        this(AppLocator.accountManager().getActiveAccount(), noteGuid, notebookGuid, linked, newTitle,
                duplicateResources, spaceGuid, targetNotebookGuid, callback);
    }

    private DuplicateNoteAsyncTask(AbstractAccount account, String noteGuid, String notebookGuid, boolean linked,
                                   String newTitle, boolean duplicateResources, String spaceGuid,
                                   String targetNotebookGuid, AsyncCallback<Object> callback) {
        this.account = account;
        this.noteGuid = noteGuid;
        this.notebookGuid = notebookGuid;
        this.linked = linked;
        this.newTitle = newTitle;
        this.duplicateResources = duplicateResources;
        this.spaceGuid = spaceGuid;
        this.targetNotebookGuid = targetNotebookGuid;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Declared outside the try so that finally can release it whether the copy succeeds,
        // returns early or throws.
        SyncConnection connection = null;
        try {
            EvernoteSession session = EvernoteService.getSession2(null, account.info());
            connection = session.getSyncConnection();
            // An empty or null target falls back to the note's own notebook: targetNotebookGuid ""
            // with notebookGuid "nb1" copies into "nb1".
            String target = !TextUtils.isEmpty(targetNotebookGuid) ? targetNotebookGuid : notebookGuid;
            Note copy = session.copyNote(connection, noteGuid, target);
            // A null copy returns null with error still null, so the callback then gets neither a
            // guid nor an error.
            if (copy == null) {
                return null;
            }
            // Retitling takes a second update call after the copy; an empty or null title keeps
            // the copied one.
            if (!TextUtils.isEmpty(newTitle)) {
                copy.setTitle(newTitle);
                session.updateNote(connection, copy);
            }
            LOG.debug("duplicated " + noteGuid + " (linked " + linked + ", resources " + duplicateResources
                    + ", space " + spaceGuid + ") as " + copy.getGuid(), null);
            // The sync is requested only after the copy and any retitle have succeeded.
            SyncService.requestSync(null, new SyncService.SyncOptions(), "DuplicateNoteAsyncTask");
            return copy.getGuid();
        } catch (Exception e) {
            LOG.error("duplicate " + noteGuid, e);
            error = e;
            return null;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    @Override
    protected void onPostExecute(String guid) {
        // Both callbacks are skipped when no callback was given.
        if (callback != null) {
            callback.onResult(error, guid);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
