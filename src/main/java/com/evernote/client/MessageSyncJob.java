/*
 * Background job that resolves an account from its extras, falling back to the active or default
 * account when that lookup yields null. It then asks MessageSyncService to run the send-message
 * action for that account. It always returns SUCCESS.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

/**
 * Starts sending pending messages for the job's account.
 */
public class MessageSyncJob extends Job {

    static {
        TextHelpers.newCheckedInstance("MessageSyncJob", "tag", "MessageSyncJob", null);
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        AbstractAccount account = AppLocator.accountManager().getAccountFromJobExtras(params.getExtras());

        // use default account if passed account isn't valid
        if (account == null) {
            account = AppLocator.accountManager().getActiveOrDefaultAccount();
        }

        MessageSyncService.runAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);

        return Job.Result.SUCCESS;
    }
}
