/*
 * Finds message threads matching the query on a pool thread, gathers the participants of those
 * threads and turns them into recipient suggestions. Participants are reduced to one item per
 * name, ignoring case, and anyone whose name equals the query is dropped. The finished list is
 * handed to the filter in onPostExecute, and the filter must be a RecipientSuggestionAdapter
 * because it is cast to that type. Items name this provider as their source, and the provider
 * reports them as neither selectable nor removable.
 */
package com.evernote.messaging.recipient.sources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.text.TextHelpers;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.account.ContactType;
import com.evernote.messaging.ThreadInfo;
import com.evernote.messaging.ThreadParticipant;
import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.RecipientSuggestionAdapter;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Thread Participants contact source for recipient modal looks for
 * anyone you've had a previous conversation with
 */
public class ThreadParticipantsSuggester implements RecipientProvider {

    /**
     * Shared logger, built once in the static block from the class's simple name.
     */
    protected static final TaggedLogger log;

    static {
        String simpleName = ThreadParticipantsSuggester.class.getSimpleName();
        log = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Collects the participants of the threads matching the query and passes them to the filter.
     *
     * @param ctx     common application context
     * @param account the sync account
     */
    @Override
    public void fetchSuggestions(Context ctx, final AbstractAccount account, final String query, final RecipientFilter filter) {
        @SuppressLint("StaticFieldLeak") final GenericAsyncTask threadsTask = new GenericAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            // The lookup runs entirely in doInBackground, and its result or exception reaches
            // onPostExecute; onPreExecute does nothing.
            @Override
            public Object doInBackground() throws Exception {
                long start = System.currentTimeMillis();
                List<ThreadInfo> threads = account.getMessageUtil().findThreads(query);
                // A null result from either lookup gives an empty list rather than an error, so
                // onPostExecute still passes zero results on to the filter.
                if (threads == null) {
                    log.warn("fetchSuggestionsFor/doInBackground - threads is null; returning empty list", null);
                    return Collections.emptyList();
                }
                // Thread ids are gathered first so the participants of all matching threads can be
                // fetched in a single getParticipants call.
                ArrayList<Long> ids = new ArrayList<>(threads.size());
                for (ThreadInfo thread : threads) {
                    ids.add(thread.id);
                }
                HashMap<Long, List<ThreadParticipant>> participants = account.getMessageUtil().getParticipants(ids);
                
                if (participants == null) {
                    log.warn("fetchSuggestionsFor/doInBackground - participantMap is null; returning empty list", null);
                    return Collections.emptyList();
                }
                List<RecipientItem> items = new ArrayList<>();
                // Participants from every thread are merged into one list; HashMap iteration order
                // is unspecified, so the order of items across threads is not fixed.
                for (List<ThreadParticipant> parts : participants.values()) {
                    for (ThreadParticipant participant : parts) {
                        // A participant with no name is shown by its id; the assignment changes
                        // the ThreadParticipant object itself, so the later comparisons and the
                        // item label both use the id.
                        if (TextUtils.isEmpty(participant.name)) {
                            participant.name = participant.id;
                        }
                        // A participant whose name equals the typed query, ignoring case, is
                        // skipped: for query "Ann", a participant named "ann" is left out.
                        if (participant.name.equalsIgnoreCase(query)) {
                            continue;
                        }
                        // A linear scan over the items built so far keeps only the first
                        // participant for each name, ignoring case, so "Bob" in one thread and
                        // "BOB" in another give one item.
                        boolean found = false;
                        for (RecipientItem item : items) {
                            if (item.name.equalsIgnoreCase(participant.name)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            continue;
                        }
                        // The ContactType comes from the participant's raw type value, and the
                        // participant's photo URL becomes the avatar.
                        final RecipientItem item = new RecipientItem(ThreadParticipantsSuggester.this,
                                participant.name,
                                participant.id,
                                ContactType.findByValue(participant.type));
                        item.avatarUrl = participant.photoUrl;
                        items.add(item);
                    }
                }

                log.debug("Time to query ThreadParticipantsProvider=" + (System.currentTimeMillis() - start), null);
                return items;
            }

            @Override
            public void onPostExecute(Exception exception, Object data) {
                // An exception is only logged, and the filter gets nothing; otherwise the list,
                // even an empty one, is passed on together with the query.
                @SuppressWarnings("unchecked") List<RecipientItem> items = (List<RecipientItem>)data;
                if (exception != null) {
                    log.debug("ThreadParticipantsProvider errored:", exception);
                } else if (items != null) {
                    ((RecipientSuggestionAdapter) filter).onResultsFetched(ThreadParticipantsSuggester.this, query, items);
                }
            }
        });

        threadsTask.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Items from this source can't be selected or removed, whatever the item or the field
     * configuration.
     */
    @Override
    public boolean isSelectable(RecipientItem item) {
        return false;
    }

    @Override
    public boolean isRemovable(RecipientItem item, RecipientField.Configuration configuration) {
        return false;
    }

    @Override
    public String getName() {
        return ProviderType.ThreadParticipants.name();
    }
}
