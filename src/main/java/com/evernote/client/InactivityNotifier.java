/*
 * Decides whether the inactivity notification for an account may be sent right now. Business-only
 * and restricted accounts are skipped, as are users without a registration app version and users
 * who were already notified. Otherwise it waits until at least two days have passed since the last
 * launch, then allows sending only on a weekday between 7:00 and 11:59 local time. Development and
 * CI builds can shorten the wait or take a test path that marks the notification as sent. Any
 * exception counts as "don't send".
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.NotificationHelper;
import com.evernote.util.TimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class InactivityNotifier {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(InactivityNotifier.class);

    /**
     * Honoured only in development or CI builds: a file named "testInactive" in the app's root
     * directory turns on the test path. A failure while checking for the file is logged and reads
     * as false.
     */
    private static boolean isTestInactiveFlagSet() {
        boolean isFileExsits = false;
        if (ReleaseProperties.getInstance(Evernote.getAppContext()).isDevelopment() || ReleaseProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration()) {
            try {
                isFileExsits = (new File(AppLocator.file().getRootDir() + "/testInactive")).exists();
                if (isFileExsits) {
                    return true;
                }
            } catch (Exception e) {
                LOG.error("InactivityReceiver:error in reading devbuild time", e);
            }
        }
        return false;
    }

    /**
     * Decides whether the "it's been two days" notification should be sent now.
     */
    static boolean shouldSendInactiveNotification(Context context, AbstractAccount account) {
        // Every check below runs inside this try, so an exception from any of them is logged and
        // the method returns false instead of throwing.
        try {
            boolean isMigratedToBOB = account.getSessionInfo().isMigratedToBob();
            if (isMigratedToBOB) {
                LOG.debug("User is BoB, skipping inactive notification", null);
                return false;
            }

            // Accounts that the feature checks treat as restricted never get the notification.
            if (AppLocator.features().isRestricted(account)) {
                LOG.debug("Skipping inactive notification", null);
                return false;
            }

            boolean shouldTestNotification = isTestInactiveFlagSet();

            // The test path restores notifications and stores the "sent" flag before the regular
            // checks run.
            if (shouldTestNotification) {
                LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded:" +
                        "testing generating notification for user", null);

                NotificationHelper.restoreNotifications();

                AppPrefs.userInactiveNotificationSent.setValue(true);
                LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded:" +
                        "testing notification sent", null);
            }
            // dont do this for existing users
            if (TextUtils.isEmpty(AppPrefs.registrationAppVersion.value())) {
                LOG.debug("not a new user, no registration app version", null);
                return false;
            }


            // make sure we haven't already sent this notification
            if (AppPrefs.userInactiveNotificationSent.value()) {
                LOG.debug("notification already sent", null);
                return false;
            } else {
                long now = System.currentTimeMillis();
                // With no launch time stored yet, the launch is recorded now, so timeSinceLaunch
                // is close to 0 and this call returns false. The two-day wait starts from this
                // point.
                if (!AppPrefs.lastLaunchTime.isSet()) {
                    Evernote.recordLaunchTime(context);
                }
                long timeSinceLaunch = now-AppPrefs.lastLaunchTime.value();

                // the number of milliseconds in 2 days
                long maxTimeFromLaunchMillis = TimeUtils.daysToMillis(2);

                // When the test preference is set in a CI or development build, the wait shrinks
                // from two days to one hour.
                if (AppPrefs.TestPrefs.syncInactivityThreshold.value() && (ReleaseProperties.getInstance(context).isContinuousIntegration() || ReleaseProperties.getInstance(context).isDevelopment())) {
                    maxTimeFromLaunchMillis = TimeUtils.hoursToMillis(1);
                    LOG.debug("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++", null);
                }
                // check if current app time minus last inactivity time is more than to days
                if (timeSinceLaunch < maxTimeFromLaunchMillis) {
                    LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded " +
                            "inactivity is NOT less than 2 days", null);
                    return false;
                } else {
                    // Both bounds are inclusive on HOUR_OF_DAY, so the window runs from 7:00 to
                    // 11:59. For example, 50 hours after launch on a Tuesday at 9:30, hour 9
                    // passes and the result is true. At 12:05 the hour is 12 and the result is
                    // false.
                    int minHour = 7;
                    int maxHour = 11;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int day = calendar.get(Calendar.DAY_OF_WEEK);

                    // Saturdays and Sundays are always refused, whatever the hour.
                    if (day == Calendar.SUNDAY ||
                    day == Calendar.SATURDAY) {
                        LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded " +
                                "inactivity occured on a weekend " + calendar.getTime(), null);

                        return false;
                    // ok now check if this time is between 7am and 11am
                    } else if (((hour >= minHour) && (hour <= maxHour))) {
                        LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded " +
                                "generating notification for user", null);
                        return true;
                    } else {
                        LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded " +
                                "inactivity occured on the wrong hour " + calendar.getTime(), null);

                        return false;
                    }

                }
            }
        } catch (Exception e) {
            LOG.error("Error in InactivityReceiver:", e);
        }
        return false;
    }
}
