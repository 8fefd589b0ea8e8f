/*
 * Callable that removes the account from the pending-sync set under SYNC_LOCK, then runs
 * syncAccount outside the lock. It passes the sync function's service and parameters, plus the
 * intent's messages extra, which defaults to true when absent. It returns the account.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

class SyncRemovalTask implements Callable {
    final AbstractAccount account;
    final SyncService.AccountSyncFunction syncFunction;

    SyncRemovalTask(SyncService.AccountSyncFunction syncFunction, AbstractAccount account) {
        this.syncFunction = syncFunction;
        this.account = account;
    }

    @Override
    public Object call() throws Exception {
        synchronized (SyncService.SYNC_LOCK) {
            SyncService.PENDING_SYNC_ACCOUNTS.remove(this.account);
        }
        SyncService.AccountSyncFunction syncFunction = this.syncFunction;
        SyncService.syncAccount(syncFunction.service, this.account, syncFunction.syncParams, syncFunction.intent.getBooleanExtra("messages", true));
        return this.account;
    }
}
