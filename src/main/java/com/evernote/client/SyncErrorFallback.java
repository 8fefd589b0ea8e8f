/*
 * Error-mapping function for syncing: it logs the throwable and returns the stored account, so a
 * failed sync yields the account as an ordinary value.
 */
package com.evernote.client;

import io.reactivex.functions.Function;

class SyncErrorFallback implements Function {
    final AbstractAccount account;

    SyncErrorFallback(SyncService.AccountSyncFunction syncFunction, AbstractAccount account) {
        this.account = account;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        SyncService.LOGGER.error("Sync error", th);
        return this.account;
    }
}
