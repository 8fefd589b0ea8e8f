/*
 * Looks up stored user profiles through the account's notebook provider and turns each row into an
 * Evernote recipient item. fetchSuggestions runs a substring search on name or email on a pool
 * thread, or lists every profile when the query is empty, and always leaves out the signed-in
 * user; the list then goes to the filter, which is cast to RecipientSuggestionAdapter. findProfile
 * reads the first row for one user id on the calling thread. loadProfile runs that lookup in the
 * background and reports the item and the same-business flag to a RecognizerSettings listener. All
 * queries share one projection, and buildRecipientItem reads its columns by position, so the two
 * must stay in step.
 */
package com.evernote.messaging.recipient.sources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.text.TextHelpers;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.account.ContactType;
import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.RecognizerSettings;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.RecipientSuggestionAdapter;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests from all accessed user profiles
 */
public class UserProfileSuggester implements RecipientProvider {

    protected static final TaggedLogger log;
    /**
     * Column order matters: index 0 is read as the user id, 1 as name, 2 as email, 3 as photo URL
     * and 4 as the same-business flag.
     */
    protected static final String[] projection;

    static {
        String simpleName = UserProfileSuggester.class.getSimpleName();
        log = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
        projection = new String[]{
                "user_id",
                "name",
                "email",
                "photo_url",
                "same_business"
        };
    }

    @Override
    public void fetchSuggestions(Context ctx, final AbstractAccount account, final String query, final RecipientFilter filter) {
        @SuppressLint("StaticFieldLeak") final GenericAsyncTask userProfileTask = new GenericAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground() {
                long start = System.currentTimeMillis();
                List<RecipientItem> recipients = new ArrayList<>();
                // The signed-in user's id is turned into a string so it can be bound as the
                // excluded user_id in both queries.
                final String userId = String.valueOf(account.getUserId());
                Cursor cursor = null;
                try {
                    // A null or empty query lists every other profile, sorted by name, with no
                    // filtering.
                    if (TextUtils.isEmpty(query)) {
                        cursor = account.getNotebookProvider().query(
                                NoteProviderUris.UserProfiles.uri,
                                projection,
                                "user_id!= ?",
                                new String[]{userId},
                                "name");
                    } else {
                        // Wrapping the query in % makes LIKE match it anywhere in the name or
                        // email, so query "ann" matches the name "Joanna".
                        cursor = account.getNotebookProvider().query(
                                NoteProviderUris.UserProfiles.uri,
                                projection,
                                "(name LIKE ? OR email LIKE ?) AND user_id!= ?",
                                new String[]{"%" + query + "%", "%" + query + "%", userId},
                                "name");
                    }
                    // moveToFirst returns false for an empty cursor, so no rows gives an empty
                    // list; rows that buildRecipientItem rejects are skipped.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final RecipientItem item = buildRecipientItem(cursor, account.getSessionInfo());
                            if (item != null) {
                                recipients.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // The cursor is closed on every path, including when building an item throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                log.debug("Time to query UserProfileProvider=" + (System.currentTimeMillis() - start), null);
                return recipients;
            }

            @Override
            public void onPostExecute(Exception exception, Object data) {
                // An error is logged and nothing is delivered; a successful list, even an empty
                // one, goes to the filter cast to RecipientSuggestionAdapter.
                @SuppressWarnings("unchecked") List<RecipientItem> recipients = (List<RecipientItem>)data;
                if (exception != null) {
                    log.error("error retrieving UserProfile contacts", exception);
                } else if (recipients != null) {
                    ((RecipientSuggestionAdapter) filter).onResultsFetched(UserProfileSuggester.this, query, recipients);
                }
            }
        });

        userProfileTask.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pairs the built recipient item with whether the row's same_business column was 1.
     */
    public static class UserProfileResult {
        public RecipientItem item;
        public boolean sameBusiness;
    }

    /**
     * Blocks on the provider query in the calling thread, and loadProfile wraps it in a pool task.
     * It returns null when no row matches. The item can be null when the row has neither a name
     * nor an email, while sameBusiness is still filled in.
     */
    public UserProfileResult findProfile(AbstractAccount account, String userId) {
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(NoteProviderUris.UserProfiles.uri, projection,
                    "user_id== ?",
                    new String[]{userId}, "name");

            if (cursor != null && cursor.moveToFirst()) {
                RecipientItem item = buildRecipientItem(cursor, account.getSessionInfo());
                UserProfileResult result = new UserProfileResult();
                result.item = item;
                result.sameBusiness = cursor.getInt(4) == 1;
                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The listener is called only when a profile row was found and no exception happened;
     * otherwise it hears nothing.
     */
    public void loadProfile(final AbstractAccount account, final String userId, final RecognizerSettings listener) {
        @SuppressLint("StaticFieldLeak") final GenericAsyncTask userProfileTask = new GenericAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                return findProfile(account, userId);
            }

            @Override
            public void onPostExecute(Exception exception, Object data) {
                UserProfileResult result = (UserProfileResult)data;
                if (exception != null) {
                    log.error("error retrieving UserProfile", exception);
                } else if (result != null) {
                    listener.onProfile(result.item, result.sameBusiness);
                }
            }
        });

        userProfileTask.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds an Evernote-type item from the cursor's current row. The label is the name column, or
     * the email when the name is empty, and null is returned when both are empty. The extra line
     * shows the account's business name when the row is flagged same-business and session info is
     * present, and otherwise the email column.
     */
    @Nullable
    protected RecipientItem buildRecipientItem(Cursor cursor, AppAccountInfo info) {
        String name = cursor.getString(1);
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(2);
            if (!TextUtils.isEmpty(name)) {
                // fall back to the email column
            } else {
                return null;
            }
        }
        final String extra;
        // same_business is read as an int, and only the value 1 counts as the same business.
        final int sameBusiness = cursor.getInt(4);
        if (sameBusiness == 1 && info != null) {
            extra = info.getBusinessName();
        } else if (!TextUtils.isEmpty(name)) {
            extra = cursor.getString(2);
        } else {
            extra = null;
        }
        final String id = cursor.getString(0);
        final RecipientItem item = new RecipientItem(this, name, id, ContactType.EVERNOTE);
        item.extra = extra;
        try {
            // A numeric user id doubles as the photo id: for id "1234", photoId becomes 1234,
            // while a non-numeric or null id leaves photoId unchanged.
            item.photoId = Integer.parseInt(id);
        } catch (Exception ignore) {
        }
        item.avatarUrl = cursor.getString(3);
        return item;
    }

    /**
     * Profile suggestions can't be selected or removed from the field.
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
        return ProviderType.UserProfiles.name();
    }
}
