package com.evernote.messaging.recipient.sources;

import android.content.Context;

import com.evernote.client.AbstractAccount;
import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

/**
 * A source of message recipients. The suggestion list asks it for the recipients matching a query
 * (queryRecipients); it loads them off the main thread and hands them to the filter. The contact
 * and identity sources load through loadRecipients, the thread participant and user profile
 * sources through fetchSuggestions.
 */
public interface RecipientProvider {

    /** The name of this source's {@link ProviderType}. */
    String getName();

    default void queryRecipients(Context context, AbstractAccount account, String query, RecipientFilter filter) {
        loadRecipients(context, account, query, filter);
    }

    default void loadRecipients(Context context, AbstractAccount account, String query, RecipientFilter filter) {
        fetchSuggestions(context, account, query, filter);
    }

    default void fetchSuggestions(Context context, AbstractAccount account, String query, RecipientFilter filter) {
    }

    /** Whether the source has matched the item to the query already, so the list keeps it as is. */
    default boolean isPreFiltered(RecipientItem item) {
        return false;
    }

    default boolean isSelectable(RecipientItem item) {
        return false;
    }

    default boolean isRemovable(RecipientItem item) {
        return false;
    }

    default boolean isRemovable(RecipientItem item, RecipientField.Configuration configuration) {
        return isRemovable(item);
    }

    default boolean acceptsItem(RecipientItem item, RecipientField.Listener listener) {
        return false;
    }
}
