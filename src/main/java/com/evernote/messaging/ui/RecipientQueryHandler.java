package com.evernote.messaging.ui;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

/**
 * Takes the query typed into the recipient field and shows the recipients that match it.
 */
public interface RecipientQueryHandler {
    /** Filters by the query; sourceItems, when given, are the recipients to pick from. */
    boolean setQuery(String query, boolean force, List<RecipientItem> sourceItems);

    /** Shows the last filtered results. */
    void notifyResults(boolean notify);
}
