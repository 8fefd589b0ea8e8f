package com.evernote.publicinterface;

public class MessageAttachmentQuery {

    // Joins message attachments with their messages and the senders' identities
    public static final String joinClause = "message_attachments JOIN messages   ON "
            + "message_attachments.message_id" + "=" + "messages.message_id" + "   AND "
            + "message_attachments.message_thread_id" + "=" + "messages.message_thread_id" + " JOIN "
            + "identities" + "   ON " + "messages.sender_id" + "="
            + "identities" + "." + "user_id";
}
