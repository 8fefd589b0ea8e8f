package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

/**
 * Starts a message polling sync for the job's account.
 */
public class MessagePollSyncJob extends Job {

    static {
        TextHelpers.newCheckedInstance("MessagePollSyncJob", "tag", "MessagePollSyncJob", null);
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        // params.getExtras() holds the job extras; a missing or unknown account yields null.
        AbstractAccount account = AppLocator.accountManager().getAccountFromJobExtras(params.getExtras());

        // use default account if passed account isn't valid
        if (account == null) {
            account = AppLocator.accountManager().getActiveOrDefaultAccount();
        }

        // Result is SUCCESS regardless of how the action goes, so the job is never retried.
        MessageSyncService.runAction(account, "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION", null);

        return Job.Result.SUCCESS;
    }
}
