package com.evernote.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.evernote.util.BillingHelper2;

/**
 * Billing work that runs in the background.
 */
public final class BillingHelper {

    private final AbstractAccount account;

    BillingHelper(AbstractAccount account) {
        this.account = account;
    }

    /** Schedules BillingAlarmJob for the end of the account's billing cycle, when that is still ahead. */
    public void setAlarm(Context context) {
        long delay = account.getSessionInfo().getBillingDate() - System.currentTimeMillis();
        if (delay <= 0) {
            return;
        }
        PersistableBundleCompat extras = new PersistableBundleCompat();
        AppLocator.accountManager().putAccountToJobExtras(extras, account);
        new JobRequest.Builder("BillingAlarmJob").setExact(delay).setExtras(extras).setUpdateCurrent(true)
                .build().schedule();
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
