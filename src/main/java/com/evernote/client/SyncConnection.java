package com.evernote.client;

import com.evernote.sharing2.NoteStoreClient;

/**
 * A connection to a note store for the calls of one sync or one request; the caller releases it
 * when done, which closes its transport.
 */
public class SyncConnection extends ClientHolder<NoteStoreClient> {

    public SyncConnection(NoteStoreClient client) {
        super(client);
    }

    public NoteStoreClient noteStore() {
        return getClient();
    }

    public NoteStoreClient getNoteStore() {
        return getClient();
    }

    public NoteStoreClient getNoteStoreClient() {
        return getClient();
    }

    public void close() {
        release();
    }
}
