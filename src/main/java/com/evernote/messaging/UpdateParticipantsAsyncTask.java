/*
 * Sends one participant change for a message thread to the message store off the main thread, then
 * triggers a message sync for the account. Callers construct the task and set the add and remove
 * lists before execute, because doInBackground reads those fields. The background step stores
 * either the server result or the exception. onPostExecute then passes both to the callback on the
 * main thread. The store connection is released on every path, and any error from releasing it is
 * swallowed.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.AbstractAccount;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.message.MessageStoreClient;
import com.evernote.message.UpdateParticipantsResult;
import com.evernote.message.UpdateParticipantsSpec;
import com.evernote.account.Contact;

import java.util.List;

public class UpdateParticipantsAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Both lists stay null unless their setter is called, and null is passed through unchanged
     * into the spec.
     */
    private List<Contact> participantsToAdd = null;
    private List<Long> participantsToRemove = null;

    /**
     * Written by doInBackground and read by onPostExecute. AsyncTask runs these in order, so no
     * extra synchronisation is used.
     */
    private UpdateParticipantsResult result = null;
    private Exception exception = null;

    private AbstractAccount account;
    private long threadId;
    private AsyncCallback callback;
    private Context context = Evernote.getAppContext();

    public UpdateParticipantsAsyncTask(AbstractAccount account, long threadId, AsyncCallback cb) {
        this.account = account;
        this.threadId = threadId;
        this.callback = cb;
    }

    /**
     * Set the participants that we need to add.
     */
    public void setParticipantsToAdd(List<Contact> participantsToAdd) {
        this.participantsToAdd = participantsToAdd;
    }

    /**
     * Set the participants that we need to remove.
     */
    public void setParticipantsToRemove(List<Long> participantsToRemove) {
        this.participantsToRemove = participantsToRemove;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        UpdateParticipantsSpec spec = new UpdateParticipantsSpec();
        spec.setThreadId(threadId);
        spec.setParticipantsToAdd(participantsToAdd);
        spec.setParticipantsToRemove(participantsToRemove);

        ClientHolder<MessageStoreClient> connection = null;

        try {
            // Session lookup, the update call and the sync all sit in one try block. A failure in
            // any of them ends the remaining steps and is reported through the callback.
            EvernoteSession session = EvernoteService.getSession2(context, account.getSessionInfo());
            connection = session.getMessageStoreSyncConnection();

            // Send the participant changes, then sync messages for this account
            result = connection.getClient().updateParticipants(session.getAuthenticationToken(), spec);
            MessageSyncService.syncMessages(account);
        } catch (Exception e) {
            // If updateParticipants succeeded but syncMessages then threw, the callback receives
            // both a non-null result and a non-null exception.
            exception = e;
        } finally {
            // Release runs only if a connection was obtained. Its own failure is ignored so that
            // it cannot replace the exception recorded above.
            try {
                if (connection != null) {
                    connection.release();
                }
            } catch (Exception e) {
                // no op
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        // With no callback the outcome is dropped; any exception is not logged or rethrown.
        if (callback == null) {
            return;
        }

        callback.onResult(exception, result);
    }

}
