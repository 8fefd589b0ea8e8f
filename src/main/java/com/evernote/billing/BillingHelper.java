package com.evernote.billing;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.evernote.util.BillingHelper2;

/**
 * Billing work that runs in the background.
 */
public final class BillingHelper {

    private BillingHelper() {
    }

    /**
     * Runs when a billing cycle ends: the account named in the job's extras (else the active one)
     * gets its billing-cycle state reset.
     */
    public static class BillingAlarmJob extends Job {
        @Override
        @NonNull
        protected Job.Result onRunJob(@NonNull Job.Params params) {
            AbstractAccount account = AppLocator.accountManager().getAccountFromJobExtras(params.getExtras());
            if (account == null) {
                account = AppLocator.accountManager().getActiveOrDefaultAccount();
            }
            BillingHelper2.handleBillingCycleEnd(account);
            return Job.Result.SUCCESS;
        }
    }
}
