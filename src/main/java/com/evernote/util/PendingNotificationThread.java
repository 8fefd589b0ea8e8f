package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageCard.MessageType;
import com.evernote.messaging.MessageAttachmentLoader;
import com.evernote.messaging.ThreadParticipantCache;

/**
 * Runs the participant refresh and attachment sync for one account while holding
 * MultiUseReceiver.lock, so runs for different accounts never overlap.
 */
class PendingNotificationThread extends Thread {
    final AbstractAccount account;

    PendingNotificationThread(MultiUseReceiver multiUseReceiver, AbstractAccount abstractAccount) {
        this.account = abstractAccount;
    }

    public void run() {
        // Everything below stays inside the lock, so a slow refresh or sync holds up every other
        // thread waiting on it.
        synchronized (MultiUseReceiver.lock) {
            if (ThreadParticipantCache.initialized) {
                // The refresh runs whether or not the cache is initialized; the flag only decides
                // if countChanged is checked afterwards.
                ThreadParticipantCache.refreshParticipants(this.account);
                if (ThreadParticipantCache.countChanged) {
                    try {
                        MessageManager instance2 = MessageManager.getInstance2();
                        MessageType messageType = MessageType.MESSAGE_SEND_PENDING;
                        if (instance2 == null) {
                            // Throwing null raises a NullPointerException, which the catch below
                            // logs, so a missing manager costs only a debug line.
                            throw null;
                        }
                        instance2.showNotification(this.account, messageType);
                    } catch (Exception e) {
                        MultiUseReceiver.logger.debug("Failed to show notification:MESSAGE_SEND_PENDING-" + e.toString(), null);
                    }
                }
            } else {
                ThreadParticipantCache.refreshParticipants(this.account);
            }
            if (MessageAttachmentLoader.syncing) {
                // The sync runs on both branches; syncing only decides whether hasNewAttachments
                // is checked afterwards.
                MessageAttachmentLoader.checkForNewAttachments(this.account);
                if (MessageAttachmentLoader.hasNewAttachments) {
                    try {
                        MessageManager instance3 = MessageManager.getInstance2();
                        MessageType messageType2 = MessageType.MESSAGE_SEND_FAIL;
                        if (instance3 == null) {
                            throw null;
                        }
                        instance3.showNotification(this.account, messageType2);
                    } catch (Exception e) {
                        MultiUseReceiver.logger.debug("Failed to show notification:MESSAGE_SEND_FAIL-" + e.toString(), null);
                    }
                }
            } else {
                MessageAttachmentLoader.checkForNewAttachments(this.account);
            }
        }
    }
}
