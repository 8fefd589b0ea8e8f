/*
 * Wraps a Message awaiting delivery. It copies the message's fields and adds the outbound record
 * id, the number of send attempts so far and a failure kind. isPending and isPermFailed classify
 * the message by its age and failure state, and toString renders it for logs.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.contact.RecordKind;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;

import java.util.List;

public class PendingMessage extends Message {

    /**
     * Outbound record id, separate from the message id copied in by setId.
     */
    public long id;
    public int sendAttemptCount;

    /**
     * RecordKind.NONE means no recorded failure; any other value makes isPermFailed return true.
     */
    private RecordKind failType;

    public PendingMessage(Message m, long outboundId, int attemptCount) {
        this(m, outboundId, attemptCount, RecordKind.NONE);
    }

    public PendingMessage(Message msg, long outboundId, int attemptCount, @NonNull RecordKind failType) {
        setId(msg.getId());
        setSentAt(msg.getSentAt());
        setAttachments(msg.getAttachments());
        setBody(msg.getBody());
        setMessageThreadId(msg.getMessageThreadId());
        setSenderId(msg.getSenderId());
        setReshareMessage(msg.isReshareMessage());

        id = outboundId;
        sendAttemptCount = attemptCount;
        this.failType = failType;
    }

    public boolean isPending() {
        // True once sentAt is at least MessageSyncService.PENDING_THRESHOLD_MS in the past. A
        // sentAt in the future gives a negative age and false.
        long age = System.currentTimeMillis() - getSentAt();
        return age >= MessageSyncService.PENDING_THRESHOLD_MS;
    }

    public boolean isPermFailed() {
        // Permanent failure when a failure kind is set or after 20 attempts. For example, 19
        // attempts with NONE is not yet a permanent failure.
        return failType != RecordKind.NONE || sendAttemptCount >= 20;
    }

    @Override
    public String toString() {
        // Attachments may be null. The count is then printed as null and the per-attachment loop
        // is skipped.
        List<MessageAttachment> attachments = getAttachments();

        StringBuilder stringBuilder = new StringBuilder(new StringBuilder(
                "PendingMessage outboundId=")
                .append(id)
                .append(" {\n  messageId ")
                .append(getId())
                .append("  failType ")
                .append(failType.name())
                .append(" body: ")
                .append(getBody())
                .append("\n  attachments: ")
                .append(attachments == null ? null : attachments.size())
                .toString());

        if (attachments != null && attachments.size() > 0) {
            for (MessageAttachment a : attachments) {
                stringBuilder.append("    Attachment title: ")
                        .append(a.getTitle())
                        .append(" guid: ")
                        .append(a.getGuid())
                        .append("\n");
                stringBuilder.append(" snippet: ")
                        .append(a.getSnippet())
                        .append(" shardId: ")
                        .append(a.getShardId());
            }
        }

        return stringBuilder.toString();
    }
}
