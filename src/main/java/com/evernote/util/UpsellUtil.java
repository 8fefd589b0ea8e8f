/*
 * Decides whether an account may be shown a desktop-client upsell, and sends or schedules desktop
 * login emails. Several entry points refresh the account session's canUpsellDesktop flag by asking
 * the utility store whether the user already uses the Mac or Windows client. They throttle that
 * remote call with stored check times, and they return early without storing anything when the
 * call fails, so the next call tries again. Emails go out on an UpsellEmailThread, either right
 * away or through FollowupEmailJob, which is scheduled at most once at a time per account and
 * three times in total.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.messages2.CrossPromotionInfo;
import com.evernote.messages2.UtilityStoreClient;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.messages.InAppMessageUtils;
import com.evernote.thrift.TException;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.UserSetupActivity;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UpsellUtil {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(UpsellUtil.class);

    /**
     * The amount of time that needs to pass between checks of the user's upsell state.
     */
    private static final long UPSELL_CHECK_INTERVAL;

    static {
        Evernote.isInternal();
        // Fifteen minutes, which is 900,000 ms; used by shouldCheckUpsell.
        UPSELL_CHECK_INTERVAL = TimeUtils.minutesToMillis(15);
    }

    /**
     * Acts only for open premium accounts. It rechecks desktop use when the last check is more
     * than 3 days old and the app's last launch is more than 7 days old. Any exception is logged
     * and swallowed.
     */
    public static void checkUpsell2(@NonNull AbstractAccount account) {
        try {
            if (!account.isOpen()) {
                LOG.debug("checkUpsell(): account info is null, returning", null);
                return;
            }
            if (!account.getSessionInfo().isPremium()) {
                return;
            }
            // check if it's time to check on the user's upsell state
            if (TimeUtils.isOlderThan(account.getSessionInfo().getDesktopUpsellCheckTime(), TimeUnit.DAYS.toMillis(3))
                    && AppPrefs.lastLaunchTime.hasElapsed(TimeUnit.DAYS.toMillis(7))) {
                LOG.debug("checkUpsell(): a certain time has elapsed, check if user is using desktop now", null);
                if (isUserUsingDesktop(account)) {
                    LOG.debug("checkUpsell(): user is using desktop, setting canUpsellDesktop to false", null);
                    account.getSessionInfo().setCanUpsellDesktop(false);
                }
                // The check time is stored whether or not desktop use was found. If
                // isUserUsingDesktop throws, control skips to the catch before this line, so the
                // check is repeated on a later call.
                account.getSessionInfo().setDesktopUpsellCheckTime(System.currentTimeMillis());
                LOG.debug("checkUpsell(): updated account info's desktop upsell states", null);
            }
        } catch (Exception e) {
            LOG.error("error checking upsell...", e);
        }
    }

    /**
     * Builds a utility store client from the session's API URL, auth token and shard. The account
     * file is passed as null when its path cannot be resolved. The caller owns the returned client
     * and must close it.
     */
    public static UtilityStoreClient fetchUserPromotion(AbstractAccount account) throws TException {
        File configFileLong = null;
        try {
            configFileLong = new File(AppLocator.file().getAccountFile(account.getUserId()));
        } catch (IOException e1) {
            // go on without the account file
        }
        AppAccountInfo info = account.getSessionInfo();
        return EvernoteStoreUtils.createUtilityStoreClient(info.getUtilityApiUrl(), info.getAuthToken(), info.getShardId(), null, configFileLong);
    }

    /**
     * True once 15 minutes have passed on the docSearchGlobalCoolDownTime timer; resetUpsellTimer
     * restarts that wait.
     */
    public static boolean shouldCheckUpsell() {
        return AppPrefs.docSearchGlobalCoolDownTime.hasElapsed(UPSELL_CHECK_INTERVAL);
    }

    /**
     * Makes a network call for the user's cross-promotion info. A Mac or Windows field counts only
     * when it is both set and true. The client is closed on success and on failure, and any
     * failure is rethrown to the caller.
     */
    public static boolean isUserUsingDesktop(@NonNull AbstractAccount account) throws Exception {
        boolean usingDesktop = false;
        UtilityStoreClient message = null;
        try {
            message = fetchUserPromotion(account);
            CrossPromotionInfo status = message.getCrossPromotionInfo(account.getSessionInfo().getAuthToken());
            LOG.debug("user promotion info: " + status, null);
            // A Mac or Windows field counts as desktop use only when it is set and true.
            usingDesktop = (status.isSetUsesEvernoteMac() && status.isUsesEvernoteMac())
                    || (status.isSetUsesEvernoteWindows() && status.isUsesEvernoteWindows());
            if (usingDesktop) {
                LOG.debug("user uses mac or windows, not upselling...", null);
            }
        } catch (Throwable t) {
            // The client can still be null here when fetchUserPromotion itself threw.
            if (message != null) {
                EvernoteStoreUtils.closeQuietly(message);
            }
            throw t;
        }
        EvernoteStoreUtils.closeQuietly(message);
        return usingDesktop;
    }

    /**
     * Refreshes canUpsellDesktop for an open account when it has never been checked or its last
     * check is more than three days old.
     */
    public static void refreshDesktopUpsellState(@NonNull AbstractAccount account) {
        if (!account.isOpen()) {
            LOG.warn("refreshCanShowDesktopUpsell - account not logged in; aborting!", null);
            return;
        }

        // the number of days to wait before trying another desktop upsell
        final long daysToCheck = 3L;

        // check if upsell check has never been done; returns true
        final boolean upsellCheckNeverDone = !account.getSessionInfo().isDesktopUpsellChecked();

        // check if it's time to check on the user's upsell state
        final int days = 24 * 60 * 60 * 1000;
        // days is 86,400,000 ms, which fits in an int. Multiplying it by the long 3 gives
        // 259,200,000 ms as the age limit.
        final boolean upsellCheckTooOld = TimeUtils.isOlderThan(account.getSessionInfo().getDesktopUpsellCheckTime(),
                daysToCheck * days);

        if (!(upsellCheckNeverDone || upsellCheckTooOld)) {
            // checks were done recently
            return;
        }

        // check on state
        boolean usingDesktop = false;
        try {
            usingDesktop = UpsellUtil.isUserUsingDesktop(account);
        } catch (Exception e) {
            LOG.error("refreshCanShowDesktopUpsell - exception thrown calling isUserUsingDesktop: ", e);
            // Returning here leaves the checked flag and check time unchanged, so the next call
            // retries the remote check.
            return;
        }

        // store the values
        account.getSessionInfo().setDesktopUpsellChecked(true);
        account.getSessionInfo().setDesktopUpsellCheckTime(System.currentTimeMillis());
        account.getSessionInfo().setCanUpsellDesktop(!usingDesktop);
    }

    /**
     * Schedules a follow-up email job unless one is already pending for this account or three have
     * already been scheduled for it.
     */
    public static void scheduleFollowupDesktopLoginEmail(AbstractAccount account, String caller) {

        LOG.debug("scheduleFollowupDesktopLoginEmail - called; caller = " + caller, null);

        // find a pending job that's a desktop education job, tied to this account
        final Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(FollowupEmailJob.TAG);
        boolean emailAlreadyScheduled = false;
        for (JobRequest request : requests) {
            // The account stored in each pending job's extras is compared with this account, so
            // jobs for other accounts do not block this one.
            if (account.equals(AppLocator.accountManager().getAccountFromJobExtras(request.getExtras()))) {
                emailAlreadyScheduled = true;
                break;
            }
        }

        // make sure there isn't an email already scheduled
        if (emailAlreadyScheduled) {
            LOG.warn("scheduleFollowupDesktopLoginEmail - an email is already scheduled; aborting", null);
            return;
        }

        // make sure we don't send too many emails to the user
        final int originalCount = account.settings().desktopEducationFollowupEmailSentCount.get();
        // The count goes up when a job is scheduled, not when an email is sent, so a job that
        // later skips its email still uses one of the three slots.
        if (originalCount >= 3) {
            LOG.warn("scheduleFollowupDesktopLoginEmail - too many emails already scheduled; aborting", null);
            return;
        }

        // schedule the event
        FollowupEmailJob.scheduleFollowupJob(account);

        // update email count store
        account.settings().desktopEducationFollowupEmailSentCount.increment(1);

        // log
        LOG.debug("scheduleFollowupDesktopLoginEmail - email scheduled to be sent completed", null);


    }

    // send desktop login email NOW
    public static void sendDesktopEmail2(@Nullable Activity activity, @Nullable AbstractAccount account, final boolean skipForcedPassword) {
        // validate params
        if (activity == null) {
            LOG.warn("sendDesktopEmail - activity param is null; aborting", null);
            return;
        }
        if (account == null || !account.isOpen()) {
            LOG.warn("sendDesktopEmail - account param is null; aborting", null);
            return;
        }
        // Unless skipForcedPassword is set, an account that has a one-click password URL is sent
        // to UserSetupActivity with the SendDesktopEmail extra, instead of getting the email here.
        if (!skipForcedPassword && (account.getSessionInfo().getOneClickPasswordUrl() != null)) {
            LOG.debug("sendDesktopEmail(): starting UserSetupActivity because !skipForcedPassword and no one click password URL found", null);
            // user needs to set their password; start the user setup activity
            Intent intent = new Intent(activity, UserSetupActivity.class);
            intent.putExtra("SendDesktopEmail", true);
            activity.startActivity(intent);
            return;
        }
        // The send runs on its own thread, so this method returns before the email is sent and
        // never sees whether it failed.
        new UpsellEmailThread(account).start();
    }

    /**
     * Restarts the cooldown timer that shouldCheckUpsell measures against.
     */
    public static void resetUpsellTimer() {
        AppPrefs.docSearchGlobalCoolDownTime.reset();
    }

    /**
     * Does the first desktop-use check for an open account. It does nothing once a check has been
     * recorded, and it postpones the check while Wi-Fi is not connected.
     */
    public static void updateDesktopUpsell(@NonNull AbstractAccount account) {

        if (!account.isOpen()) {
            return;
        }

        Context ctx = Evernote.getAppContext();

        if (!account.getSessionInfo().isDesktopUpsellChecked()) {
            LOG.debug("UpsellUtil:upsell check not done", null);
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result, on devices without Wi-Fi, is treated as not connected.
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni == null || !ni.isConnected()) {
                LOG.info("UpsellUtil:wifi is not connected, cannot upsell deskstop client at this time", null);
                return;
            }
            boolean canUpsell = true;
            try {
                // canUpsell stays true only if the remote call succeeds and reports no desktop
                // use. On an exception the method returns before anything is stored.
                canUpsell = !isUserUsingDesktop(account);
            } catch (Exception e) {
                LOG.error("error checking if user is using desktop, will try again later.", e);
                return;
            }
            account.getSessionInfo().setDesktopUpsellChecked(true);
            account.getSessionInfo().setDesktopUpsellCheckTime(System.currentTimeMillis());

            LOG.debug("UpsellUtil:setting desktop upsell to: " + (canUpsell ? "true" : "false"), null);

            // should we upsell?
            account.getSessionInfo().setCanUpsellDesktop(canUpsell);
        }
    }

    /**
     * Job that runs once, 24 to 30 hours after scheduling, and sends the follow-up email unless
     * the user has started using a desktop client by then.
     */
    public static final class FollowupEmailJob extends Job {

        public static final String TAG = "DesktopEducationCardFollowupJob";

        public static void scheduleFollowupJob(@NonNull AbstractAccount account) {

            // note: this job will not be started if one is already scheduled
            // you won't be able to reach here if one's already scheduled
            // see within scheduleFollowupDesktopLoginEmail for the TAG check to see if it's scheduled

            JobRequest.Builder builder = new JobRequest.Builder(TAG);
            // The job may run at any time between 24 and 30 hours after it is scheduled.
            builder.setExecutionWindow(TimeUnit.HOURS.toMillis(24), TimeUnit.HOURS.toMillis(30));
            // The account is stored in the job extras, so onRunJob and
            // scheduleFollowupDesktopLoginEmail can read it back from the request.
            final PersistableBundleCompat extras = AppLocator.accountManager().putAccountExtras(new PersistableBundleCompat(), account);
            builder.setExtras(extras);
            JobRequest request = builder.build();
            request.schedule();
        }

        @Override
        @NonNull
        protected Job.Result onRunJob(final Job.Params params) {
            // A null account here means the extras no longer resolve to an account, so the job
            // fails without sending.
            final AbstractAccount account = AppLocator.accountManager().getAccountFromJobExtras(params.getExtras());
            if (account == null) {
                UpsellUtil.LOG.error("no account in job", null);
                return Job.Result.FAILURE;
            }

            // if this throws, too bad; no email will be sent
            try {
                final boolean isUserUsingDesktop = UpsellUtil.isUserUsingDesktop(account);
                if (isUserUsingDesktop) {
                    UpsellUtil.LOG.debug("onReceive - isUserUsingDesktop returned true; not sending the followup email", null);
                    // Finding desktop use counts as success, so the job ends without sending an
                    // email.
                    return Result.SUCCESS;
                }

                Context context = getContext();
                if (context == null) {
                    LOG.warn("sendDesktopEmail - context is null; aborting", null);
                } else {
                    // The email thread runs asynchronously, so SUCCESS below means the send was
                    // started, not that the email was delivered; the event is tracked even when
                    // context is null.
                    new UpsellEmailThread(account).start();
                }
                InAppMessageUtils.trackEvent("triggered_backup_email ");

                UpsellUtil.LOG.debug("onReceive - sendDesktopEmail called!", null);
                return Result.SUCCESS;
            } catch (Exception e) {
                UpsellUtil.LOG.error("onReceive - exception thrown: ", e);
                return Result.FAILURE;
            }
        }
    }
}
