/*
 * Builds the notes-overview sort order from two stored preferences: the order type index and a
 * reverse flag. An index past the last order type falls back to the first one.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.AppPrefs;

public class GroupOrderProvider {

    public MessageAttachmentGroupOrder getGroupOrder() {
        int order = AppPrefs.messageNotesOverviewSortByNew.value();
        boolean reverse = AppPrefs.sharedWithMeReverseSortBy.value();
        if (order >= MessageAttachmentGroup.OrderType.values().length) {
            order = 0;
        }
        return new MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.values()[order], reverse);
    }
}
