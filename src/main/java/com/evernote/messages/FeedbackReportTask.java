/*
 * Gathers the feedback text and six ratings from the ratings dialog, wraps them with device, OS
 * and carrier details into a ticket and an app feedback object, and sends the result through the
 * default account's service session. Any failure along the way is logged and dropped, so run never
 * throws.
 */
package com.evernote.messages;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evernote.client.EvernoteService;
import com.evernote.messages2.AppFeedback;
import com.evernote.messages2.SupportTicket;
import com.evernote.util.AppLocator;

/**
 * Submits the feedback results to the backend.
 */
class FeedbackReportTask implements Runnable {
    /**
     * Read in run for its feedback text field, its system services and its ratings, so it must
     * stay usable until the task runs.
     */
    final RatingsFullscreenDialogActivity activity;

    FeedbackReportTask(RatingsFullscreenDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Pull the feedback information into a support ticket.
            SupportTicket ticket = new SupportTicket();
            ticket.setApplicationVersion("1.0.17");
            ticket.setOsInfo(Build.VERSION.RELEASE);
            ticket.setDeviceInfo(Build.DEVICE);

            TelephonyManager telMgr = (TelephonyManager)
                    activity.getSystemService(Context.TELEPHONY_SERVICE);

            String carrierInfo = telMgr.getNetworkOperatorName();
            // Carrier stays unset when the operator name is null or empty.
            if (!TextUtils.isEmpty(carrierInfo)) {
                ticket.setCarrierInfo(carrierInfo);
            }

            ticket.setSubject("App feedback");
            ticket.setIssueDescription(activity.feedbackText.getText().toString());

            // Set the combined result.
            AppFeedback appFeedback = new AppFeedback();
            appFeedback.setFeedback(ticket);
            // Rating indexes 0 to 5 map in order to overall, ease of use, features, performance,
            // stability and translation.
            appFeedback.setRating(activity.getRating(0));
            appFeedback.setRatingEaseOfUse(activity.getRating(1));
            appFeedback.setRatingFeatures(activity.getRating(2));
            appFeedback.setRatingPerformance(activity.getRating(3));
            appFeedback.setRatingStability(activity.getRating(4));
            appFeedback.setRatingTranslation(activity.getRating(5));

            // send the AppFeedback to server.
            EvernoteService.getSession2(activity, AppLocator.defaultAccount().getInfo()).sendAppFeedback(appFeedback);

        } catch (Exception e) {
            RatingsFullscreenDialogActivity.LOG.error("reportResultToServer() error:", e);
        }
    }
}
