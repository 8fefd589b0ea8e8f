/*
 * A scheduled job that runs only while the app is visible, and then passes an account to its
 * owning SyncScheduler's scheduleForegroundSync, which may reschedule another task of this type.
 */
package com.evernote.client;

import com.evernote.util.AppLocator;
import com.evernote.util.TaskResults;

/**
 * Scheduled task that asks SyncScheduler for a foreground sync of its account
 */
class ForegroundSyncTask extends TaskResults.Result<AbstractAccount> {
    final SyncScheduler owner;

    ForegroundSyncTask(SyncScheduler owner, int jobId, AbstractAccount payload) {
        super(jobId, payload);
        this.owner = owner;
    }

    @Override
    public void run() {
        // When the app is hidden, the task ends here and schedules nothing further.
        if (!AppLocator.visibility().isVisible()) {
            return;
        }

        // With no payload, the account manager's current account is used.
        owner.scheduleForegroundSync(this.hasPayload() ? this.getPayload() : AppLocator.accountManager().getAccount());
    }
}
