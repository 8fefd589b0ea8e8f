package com.evernote.ui.notebook;

import com.evernote.sharing2.NoteStoreClient;
import com.evernote.sharing2.ShareRestrictions;

/**
 * The share calls for one notebook on the note store, made with the token of the session that
 * handed it out (NotebookSyncSession.getClient()).
 */
public class NotebookShareClient {
    private final NoteStoreClient client;
    private final String authenticationToken;
    private final String notebookGuid;

    NotebookShareClient(NoteStoreClient client, String authenticationToken, String notebookGuid) {
        this.client = client;
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
    }

    /** Which privileges the user may not give the people invited to this notebook. */
    public ShareRestrictions getInvitationRestrictions() throws Exception {
        return client.getInvitationRestrictions(authenticationToken, notebookGuid);
    }
}
