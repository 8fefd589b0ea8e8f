/*
 * Warns a signed-out account, one day after it was found signed out, that its auth token is no
 * longer valid. scheduleJob first cancels the account's pending job, then schedules a new one only
 * for a signed-out account, storing the account in the job extras. At start, check keeps a
 * signed-out account's existing job rather than restarting its wait. When the job runs, onRunJob
 * reads the account back from the extras and picks a notification from its stored auth error, or
 * cancels itself if the account is missing or signed in again.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.NotificationHelper;
import com.evernote.util.TimeUtils;

import java.util.Set;

public class RevokedAuthTokenService extends Job {
    protected static final TaggedLogger LOG =
            new TaggedLogger(RevokedAuthTokenService.class.getSimpleName(), null);
    /**
     * One day in milliseconds, used as an exact delay.
     */
    private static final long delayMs = TimeUtils.daysToMillis(1);

    public static void scheduleJob(@NonNull AbstractAccount account) {
        // Cancelling first means a signed-in account ends with no job, and a signed-out one
        // restarts its one-day wait.
        cancelJob(account);
        if (account.isLoggedIn()) {
            return;
        }
        JobRequest.Builder builder = new JobRequest.Builder("RevokedAuthTokenJob")
                .setExact(delayMs);
        AccountManager accountManager = AppLocator.accountManager();

        PersistableBundleCompat persistableBundle = new PersistableBundleCompat();
        // The job is later matched to its account by reading the account back from these extras
        // and comparing with equals.
        accountManager.putAccountToJobExtras(persistableBundle, account);
        builder.setExtras(persistableBundle);

        builder.build().schedule();
        LOG.debug("Init RevokedAuthTokenService: " + delayMs + "ms", null);
    }

    /**
     * At start: a signed-out account keeps its pending warning, or gets one when it has none; a
     * signed-in account loses it.
     */
    public static void check(@NonNull AbstractAccount account) {
        // A signed-in account skips the search and goes to scheduleJob, which cancels its job and
        // returns without scheduling.
        if (!account.isLoggedIn()) {
            for (JobRequest jobRequest : JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob")) {
                if (account.equals(AppLocator.accountManager().getAccountFromJobExtras(jobRequest.getExtras()))) {
                    return;
                }
            }
        }
        scheduleJob(account);
    }

    public static void cancelJob(@NonNull AbstractAccount account) {
        Set<JobRequest> allRequests = JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob");
        for (JobRequest jobRequest : allRequests) {
            AbstractAccount jobAccount = AppLocator.accountManager().getAccountFromJobExtras(jobRequest.getExtras());
            if (account.equals(jobAccount)) {
                // Only the first matching request is cancelled before returning.
                JobManager.instance().cancel(jobRequest.getJobId());
                LOG.info("RevokedAuthTokenService:cancelJob", null);
                return;
            }
        }
    }

    @Override
    protected @NonNull
    Result onRunJob(Params params) {
        AccountManager accountManager = AppLocator.accountManager();
        // The result may be null when the extras no longer map to an account; that case falls
        // through to the self-cancel below.
        AbstractAccount account = accountManager.getAccountFromJobExtras(params.getExtras());

        // Check if this is the account whose job is being run, and that is not logged in. If so we can show the notification
        if (account != null && !account.isLoggedIn()) {
            LOG.debug("RevokedAuthTokenService: showing notification", null);

            String errorCode = account.getSessionInfo().getAuthError();
            // An empty error gives the generic auth-error notification, any other code gives the
            // revoked-from-server one, and "clientOutdated" (ignoring case) gives none; all three
            // return SUCCESS.
            if (TextUtils.isEmpty(errorCode)) {
                NotificationHelper.notifyAuthError(getContext(), account);
            } else if (!errorCode.equalsIgnoreCase("clientOutdated")) {
                LOG.error("RevokedAuthTokenService: showing notification with Error: " + errorCode, null);
                NotificationHelper.notifyAuthRevokedFromServer(getContext(), account);
            }
            return Result.SUCCESS;
        }
        // Reached when the account is missing or signed in: the job cancels its own request and
        // reports FAILURE.
        LOG.debug("RevokedAuthTokenService: user is logged in", null);

        /**
         * User is logged in, cancel the pending job.
         */
        JobManager.instance().cancel(params.getId());
        return Result.FAILURE;
    }

}
