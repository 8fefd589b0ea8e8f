/*
 * Reads every shared item through MessageUtil with an empty term and the default order, then keeps
 * one sender per owner user id.
 */
package com.evernote.messaging.notesoverview.filter;

import androidx.lifecycle.ViewModel;

import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.SharedWithMeItem;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The senders that the shared-with-me filter offers: everyone who shared something with this
 * user, the latest sender first.
 */
public class SharedWithMeFilterViewModel extends ViewModel {

    private final MessageUtil messageUtil;

    public SharedWithMeFilterViewModel(MessageUtil messageUtil) {
        this.messageUtil = messageUtil;
    }

    public List<AttachmentSender> loadSenders() {
        List<SharedWithMeItem> items = messageUtil.getSharedWithMeItems("", MessageAttachmentGroupOrder.defaultOrder(), -1, null);
        // LinkedHashMap keeps owners in the order they are first met, so the list follows the item
        // order returned by the query.
        Map<Integer, AttachmentSender> senders = new LinkedHashMap<>();
        for (SharedWithMeItem item : items) {
            // Each owner's first item decides the entry, so the name, photo and time come from
            // that item. For example, owners 7, 3, 7 give senders 7 then 3.
            if (!senders.containsKey(item.getOwnerUserId())) {
                senders.put(item.getOwnerUserId(), new AttachmentSender(item.getOwnerUserId(),
                        item.getContactPhotoUrl(), item.getContactName(), item.getSentAt()));
            }
        }
        return new ArrayList<>(senders.values());
    }
}
