/*
 * A background job that TierSuccessConfirmationActivity starts on a new thread when the account's
 * service level differs from the purchased one. It forces a sync refresh of the activity's
 * account, rereads the session's service level and logs whether it now matches the purchased
 * level. If asked, it then sends the confirmation analytics. All of this runs off the UI thread.
 */
package com.evernote.ui.tiers;

import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

class RefreshSubscriptionTask implements Runnable {

    final TierSuccessConfirmationActivity activity;
    final ServiceLevel serviceLevel;
    final ServiceLevel currentLevel;
    final boolean refreshAfter;

    RefreshSubscriptionTask(final TierSuccessConfirmationActivity activity,
                                   final ServiceLevel serviceLevel,
                                   final ServiceLevel currentLevel,
                                   final boolean refreshAfter) {
        this.activity = activity;
        this.serviceLevel = serviceLevel;
        this.currentLevel = currentLevel;
        this.refreshAfter = refreshAfter;
    }

    @Override
    public void run() {
        try {
            final AbstractAccount account = activity.account;
            // The refresh runs before the level is read, so the comparison uses the refreshed
            // session info.
            SyncService.forceRefresh(account);
            final ServiceLevel level = account.getSessionInfo().getServiceLevel();
            // A mismatch only logs a warning; analytics are still sent when refreshAfter is set.
            if (serviceLevel.equals(level)) {
                TierSuccessConfirmationActivity.LOG.debug("refreshSubscriptionInfo - subscription info successfully updated", null);
            } else {
                // The log prints the refreshed level.
                TierSuccessConfirmationActivity.LOG.warn("refreshSubscriptionInfo - after force refresh; user level is still "
                        + "mistaching " +
                        "-> serviceLevelOfConfirmation = " + serviceLevel + " != userCurrentLevel" +
                        " = " +
                        level, null);
            }

            // send the confirmation analytics once the refresh is done
            if (refreshAfter) activity.sendConfirmationAnalytics();
        } catch (Exception e) {
            // Any exception from the refresh or the analytics call ends here, so if forceRefresh
            // throws, no analytics are sent.
            TierSuccessConfirmationActivity.LOG.error("refreshSubscriptionInfo - exception thrown: ", e);
        }
    }

}
