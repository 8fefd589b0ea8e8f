/*
 * Suggests recipients from people the account has already exchanged messages with, read from the
 * account's local SQLite database. loadRecipients runs a background query that joins identities to
 * message thread participants and messages. Each identity comes back once, ordered by its newest
 * message, and every row with a contact id becomes a RecipientItem. A non-empty query filters by
 * name or contact id with LIKE patterns, while an empty one lists every such identity. The list is
 * delivered through the filter cast to RecipientSuggestionAdapter, together with the null-safe
 * query string.
 */
package com.evernote.messaging.recipient.sources;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.account.ContactType;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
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
public class IdentityProvider implements RecipientProvider {
    protected static final TaggedLogger log = TextHelpers.createWithMarker(IdentityProvider.class.getSimpleName(), "tag", IdentityProvider.class.getSimpleName(), null);


    @Override
    public String getName() {
        return ProviderType.Identities.name();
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
    public void loadRecipients(final Context context, final AbstractAccount account, String query, final RecipientFilter filter) {
        // A null query is treated as empty, so both the choice of SQL and the callback see a
        // non-null string.
        final String finalQuery;
        if (query == null) {
            finalQuery = "";
        }
        else {
            finalQuery = query;
        }
        // Bind values for the filtered statement: the query wrapped in % once for name and once
        // for contact_id, then the user id. For "ann" these become "%ann%", "%ann%" and the
        // account's user id.
        final String[] args = {
                TextHelpers.concatThree("%", finalQuery, "%"),
                TextHelpers.concatThree("%", finalQuery, "%"),
                null
        };

        new GenericAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws Exception {
                final long start = System.currentTimeMillis();
                List<RecipientItem> items = new ArrayList<RecipientItem>();

                Cursor cursor = null;
                try {
                    // The third bind value is filled in only here, on the background thread, just
                    // before the database is opened.
                    args[2] = String.valueOf(account.getUserId());
                    final SQLiteDatabase db = account.getDatabase().getReadableDatabase();
                    // An empty query uses the unfiltered statement, which binds only the user id,
                    // so args is not used on that path.
                    if (TextUtils.isEmpty(finalQuery)) {
                        // The user_id condition keeps the current user's own identity out while
                        // still allowing identities with no user id. GROUP BY collapses the many
                        // message rows of one identity into a single row.
                        cursor = db.rawQuery("SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, identities.user_id, message_thread_participants.participant_id, message_thread_participants.message_thread_id, messages.message_thread_id, messages.sent_at FROM identities, message_thread_participants, messages WHERE message_thread_participants.message_thread_id = messages.message_thread_id AND message_thread_participants.participant_id = identities.identity_id AND ((identities.user_id IS NULL) OR (identities.user_id != ?)) GROUP BY identities.identity_id ORDER BY messages.sent_at DESC",
                                new String[]{String.valueOf(account.getUserId())});
                    }
                    else {
                        cursor = db.rawQuery("SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, identities.user_id, message_thread_participants.participant_id, message_thread_participants.message_thread_id, messages.message_thread_id, messages.sent_at FROM identities, message_thread_participants, messages WHERE message_thread_participants.message_thread_id = messages.message_thread_id AND message_thread_participants.participant_id = identities.identity_id AND ((identities.name LIKE ?) OR (identities.contact_id LIKE ?)) AND ((identities.user_id IS NULL) OR (identities.user_id != ?)) GROUP BY identities.identity_id ORDER BY messages.sent_at DESC",
                                args);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Only columns 1 to 5 are read; the participant and message columns
                            // serve the join and the ordering.
                            String name = cursor.getString(1);
                            String photoUrl = cursor.getString(2);
                            // The stored integer is mapped back to a ContactType.
                            ContactType type = ContactType.findByValue(cursor.getInt(3));
                            String id = cursor.getString(4);
                            String userId = cursor.getString(5);

                            // Rows without a contact id are skipped, since that id is the
                            // recipient address. A missing name falls back to the id, and a
                            // missing photo falls back to the messaging provider's default avatar.
                            if (id != null) {
                                if (name == null) {
                                    name = id;
                                }
                                if (photoUrl == null) {
                                    photoUrl = account.getMessagingProvider().getAvatarUri();
                                }
                                RecipientItem item = new RecipientItem(IdentityProvider.this, name, id, type);
                                item.avatarUrl = photoUrl;
                                // When the identity has a user id, it is parsed as an int and
                                // stored as photoId.
                                if (userId != null) {
                                    item.photoId = Integer.parseInt(userId);
                                }
                                items.add(item);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
                finally {
                    // The finally block closes the cursor and logs the elapsed time whether or not
                    // the query succeeded.
                    if (cursor != null) {
                        cursor.close();
                    }
                    log.debug("Time to query IdentityProvider=" + (System.currentTimeMillis() - start), null);
                }
                return items;
            }

            @Override
            public void onPostExecute(Exception e, Object result) {
                List<RecipientItem> itemList = (List<RecipientItem>) result;
                if (e != null) {
                    log.error("error retrieving Identity contacts", e);
                }
                // The callback is given finalQuery, so a null query is reported as "".
                if (itemList != null) {
                    ((RecipientSuggestionAdapter) filter).onResultsFetched(IdentityProvider.this, finalQuery, itemList);
                }
            }
        }).start(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
