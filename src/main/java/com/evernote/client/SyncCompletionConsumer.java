/*
 * Handles a finished account sync: removes the account from SyncService's syncing set and posts an
 * AccountSyncCompleted event, both under SyncService.SYNC_LOCK.
 */
package com.evernote.client;

import io.reactivex.functions.Consumer;

class SyncCompletionConsumer implements Consumer {
    SyncCompletionConsumer(SyncService.AccountSyncFunction syncFunction) {
    }

    @Override
    public void accept(Object obj) throws Exception {
        AbstractAccount account = (AbstractAccount) obj;
        synchronized (SyncService.SYNC_LOCK) {
            SyncService.SYNCING_ACCOUNTS.remove(account);
            SyncService.postEvent(new SyncEvent.AccountSyncCompleted(account), false);
        }
    }
}
