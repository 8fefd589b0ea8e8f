/*
 * Suggests people related to the account by searching the account's linked provider for contacts
 * and for a linked notebook that match the query. loadRecipients runs the search on a background
 * thread and drops the current user. It then appends the matching linked notebook's owner as an
 * Evernote contact and passes the list to the filter cast to RecipientSuggestionAdapter. An empty
 * or null query runs no search and produces no callback. Unlike the other sources, isRemovable
 * reports these items as removable.
 */
package com.evernote.messaging.recipient.sources;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.client.UserProfileCache;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.RecipientSuggestionAdapter;
import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatedPeopleProvider implements RecipientProvider {
    protected static final TaggedLogger log = TextHelpers.createWithMarker(RelatedPeopleProvider.class.getSimpleName(), "tag", RelatedPeopleProvider.class.getSimpleName(), null);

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
                // For an empty query, items stays null, so onPostExecute skips the adapter.
                if (!TextUtils.isEmpty(query)) {
                    List<Contact> contacts = account.getLinkedProvider().searchContacts(query);
                    // A null list from searchContacts yields an empty result that is still delivered
                    // to the adapter. An empty list still goes through the linked notebook
                    // lookup.
                    if (contacts == null) {
                        log.warn("doInBackground - contacts is null; returning empty list", null);
                        items = Collections.emptyList();
                    } else {
                        items = new ArrayList<RecipientItem>(contacts.size());
                        for (Contact contact : contacts) {
                            // A contact is kept only if it has a name, its id differs from the
                            // account user id in string form, and its name differs from the
                            // session username when that username is non-null. For example, user
                            // id 42 drops a contact whose id is "42".
                            if (contact.getName() != null
                                    // exclude the current user from the results
                                    && !(String.valueOf(account.getUserId()).equals(contact.getId()))
                                    && !(account.getSessionInfo().getUsername() != null && account.getSessionInfo().getUsername().equals(contact.getName()))) {
                                RecipientItem item = new RecipientItem(RelatedPeopleProvider.this, contact.getName(), contact.getId(), contact.getType());
                                // Only Evernote-type contacts get a photo URL; other types keep
                                // none.
                                if (contact.getType() == ContactType.EVERNOTE) {
                                    item.avatarUrl = contact.getPhotoUrl();
                                }
                                items.add(item);
                            }
                        }
                        //add any linkednotebook that matches
                        LinkedNotebookRecord record = account.getLinkedProvider().findLinkedNotebook(query);
                        if (record != null) {
                            String idStr = String.valueOf(record.userId);
                            RecipientItem item = new RecipientItem(RelatedPeopleProvider.this, record.userName, idStr, ContactType.EVERNOTE);
                            item.photoId = record.userId;
                            item.avatarUrl = UserProfileCache.getInstance().getPhotoUrl(account, item.photoId);
                            items.add(item);

                        }
                        // The timing is logged only when the search returned a non-null list.
                        log.debug("Time to query RelatedPeopleProvider=" + (System.currentTimeMillis() - start), null);
                    }
                }
                return items;
            }

            @Override
            public void onPostExecute(Exception e, Object result) {
                List<RecipientItem> itemList = (List<RecipientItem>) result;
                // Errors from doInBackground are logged here. They also suppress the callback.
                if (e != null) {
                    log.warn("onPostExecute - failed to load recipients", e);
                }
                if (itemList != null) {
                    ((RecipientSuggestionAdapter) filter).onResultsFetched(RelatedPeopleProvider.this, query, itemList);
                }
            }
        }).start(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public String getName() {
        return ProviderType.RelatedPeople.name();
    }

    @Override
    public boolean isRemovable(RecipientItem item) {
        return true;
    }

    @Override
    public boolean acceptsItem(RecipientItem item, RecipientField.Listener listener) {
        return false;
    }
}
