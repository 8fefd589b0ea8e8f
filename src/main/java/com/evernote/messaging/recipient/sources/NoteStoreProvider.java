/*
 * Suggests recipients by asking the Evernote service for contacts that match the query. On a
 * background thread, loadRecipients opens a session and sync connection for the account and calls
 * findContacts. It then closes the connection and turns each usable contact into a RecipientItem.
 * When the task finishes, the list is delivered through the filter cast to
 * RecipientSuggestionAdapter.
 */
package com.evernote.messaging.recipient.sources;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncConnection;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.RecipientSuggestionAdapter;
import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 *         Class which handles to provide an adapters with items
 */
public class NoteStoreProvider implements RecipientProvider {

    protected static final TaggedLogger log = TextHelpers.createWithMarker(NoteStoreProvider.class.getSimpleName(), "tag", NoteStoreProvider.class.getSimpleName(), null);

    @Override
    public String getName() {
        return ProviderType.NoteStore.name();
    }

    @Override
    public boolean isRemovable(RecipientItem item) {
        return false;
    }

    @Override
    public boolean acceptsItem(RecipientItem item, RecipientField.Listener listener) {
        return false;
    }

    @Override
    public void loadRecipients(final Context context, final AbstractAccount account, final String query, final RecipientFilter filter) {
        new GenericAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws Exception {
                final long start = System.currentTimeMillis();
                List<RecipientItem> items = null;

                // A session and connection are obtained on every load; nothing is cached between
                // calls.
                BaseSession session = EvernoteService.getSession2(context, account.getSessionInfo());
                SyncConnection connection = session.getSyncConnection();
                List<Contact> contacts = null;
                // The finally block closes the connection even when findContacts throws.
                try {
                    contacts = session.findContacts(connection, query);
                }
                finally {
                    connection.close();
                }
                // If contacts is null, items stays null and the adapter is not called; the timing
                // is logged only on the non-null path.
                if (contacts != null) {
                    items = new ArrayList<RecipientItem>(contacts.size());
                    for (Contact contact : contacts) {
                        // Contacts lacking a name or an id are dropped, as are EVERNOTE-type
                        // contacts, so this source yields only other contact types.
                        if (contact.getName() != null && contact.getId() != null && contact.getType() != ContactType.EVERNOTE) {
                            RecipientItem item = new RecipientItem(NoteStoreProvider.this, contact.getName(), contact.getId(), contact.getType());
                            item.avatarUrl = contact.getPhotoUrl();
                            items.add(item);
                        }
                    }
                    log.debug("Time to query NoteStoreProvider=" + (System.currentTimeMillis() - start), null);
                }
                return items;
            }

            @Override
            public void onPostExecute(Exception e, Object result) {
                List<RecipientItem> itemList = (List<RecipientItem>) result;
                if (e != null) {
                    log.error("error fetching NoteStore contacts", e);
                }
                // Errors are only logged; the adapter hears back only when a non-null list was
                // produced.
                if (itemList != null) {
                    ((RecipientSuggestionAdapter) filter).onResultsFetched(NoteStoreProvider.this, query, itemList);
                }
            }
        }).start(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
