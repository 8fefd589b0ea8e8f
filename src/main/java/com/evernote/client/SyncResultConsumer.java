/*
 * Consumer that receives a RemoteNotebook and syncs it for a fixed account and session. It calls
 * syncNotebook on the stored service with the notebook's guid and true. Any exception from
 * syncNotebook propagates out of accept.
 */
package com.evernote.client;

import android.content.Context;

import com.evernote.database.type.RemoteNotebook;

import io.reactivex.functions.Consumer;

class SyncResultConsumer implements Consumer {
    final Context context;
    final AbstractAccount account;
    final EvernoteSession session;
    final SyncService service;

    SyncResultConsumer(SyncService notebookSyncService, Context context, AbstractAccount account, EvernoteSession evernoteSession) {
        this.service = notebookSyncService;
        this.context = context;
        this.account = account;
        this.session = evernoteSession;
    }

    @Override
    public void accept(Object obj) throws Exception {
        this.service.syncNotebook(this.context, this.account, this.session, ((RemoteNotebook) obj).getGuid(), true);
    }
}
