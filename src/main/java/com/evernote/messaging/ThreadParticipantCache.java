package com.evernote.messaging;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.sync.query.Query;

/**
 * How many people take part in the account's message threads, as last counted; like
 * MessageAttachmentLoader, the state is static and shared across accounts. countChanged tells
 * whether the last refresh found another number than the refresh before it.
 */
public class ThreadParticipantCache {

    public static boolean initialized = false;
    public static boolean countChanged = false;
    private static int participantCount = -1;

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ThreadParticipantCache.class);

    /** Counts the thread participants again; a failed count leaves the last state as it was. */
    public static synchronized void refreshParticipants(AbstractAccount account) {
        int count;
        try {
            count = Query.forUri(NoteProviderUris.MessageThreadParticipants.messageThreadParticipants)
                    .execute(Evernote.getAppContext().getContentResolver()).count();
        } catch (Exception e) {
            LOG.error("couldn't count the thread participants of account " + account.getUserId(), e);
            return;
        }
        countChanged = initialized && count != participantCount;
        participantCount = count;
        initialized = true;
    }
}
