/*
 * Decides whether an account should be prompted to confirm or verify its email address, and builds
 * the system notification that offers this. wantToShow applies the rollout and restricted-device
 * gates and then calls shouldSendEmail. That method reads the last-confirmed timestamp from the
 * account's session info, refreshing it first from the cached user and otherwise from the server
 * through updateAccountInfoWithEmailConfirm. buildNotification produces a notification whose
 * actions all open EmailConfirmActivity, told apart by a data URI, while
 * launchEmailVerificationIfNecessary starts the verify screen directly for an unconfirmed account.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.Evernote;
import com.evernote.account.User;
import com.evernote.account.UserAttributes;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.NotificationProducer;
import com.evernote.messages.MessageCard.CardStatusEvent;
import com.evernote.messages.MessageCard.MessageType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

public class EmailConfirmationUtil implements NotificationProducer {
    public static final long ACCEPTABLE_TIME_SINCE_SERVER_CHECK = 345600000;
    public static final long DAY = 86400000;
    public static final long DAYS_BETWEEN_NOTIFICATIONS = 1209600000;
    /**
     * 183 days in milliseconds (183 × DAY); shouldSendEmail stays quiet while the last
     * confirmation is at most this old.
     */
    public static final long DAYS_SINCE_CONFIRMATION = 15811200000L;
    /**
     * Two days in milliseconds; when delays are applied, no prompt is sent within this window
     * after the last login.
     */
    public static final long DELAY_FROM_LOGIN = 172800000;
    public static final long DELAY_FROM_REGISTRATION = 172800000;
    public static final long DELAY_IF_ERROR = 604800000;
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(EmailConfirmationUtil.class);
    /**
     * These data URIs are set on the action intents so EmailConfirmActivity can tell confirm,
     * verify and update apart. Differing data also keeps the PendingIntents distinct even though
     * all of them use request code 0.
     */
    public static final Uri URI_CONFIRM = Uri.parse("confirm");
    public static final Uri URI_UPDATE = Uri.parse("update");
    public static final Uri URI_VERIFY = Uri.parse("verify");

    /**
     * Uses source 1 when the caller supplies none.
     */
    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, AbstractAccount abstractAccount) {
        return launchEmailVerificationIfNecessary(activity, abstractAccount, 1);
    }

    /**
     * Passes skipDelays as true, so callers of this overload, wantToShow included, never apply the
     * login and registration delays.
     */
    public static boolean shouldSendEmail(@NonNull AbstractAccount abstractAccount, boolean forceRefresh) {
        return shouldSendEmail(abstractAccount, forceRefresh, true);
    }

    /**
     * Returns false when there is no user or no attributes, which shouldSendEmail treats as the
     * cue to ask the server. If the attribute is set, the account is marked verified and the
     * timestamp is stored. Otherwise it is marked unverified and the stored timestamp is left
     * unchanged.
     */
    public static boolean updateAccountInfoWithEmailConfirm(AppAccountInfo appAccountInfo, User user) {
        if (user != null) {
            UserAttributes attributes = user.getAttributes();
            if (attributes != null) {
                if (attributes.isSetEmailAddressLastConfirmed()) {
                    appAccountInfo.setEmailVerifiedAndClearConfirm(true, false);
                    appAccountInfo.setLastEmailConfirm(attributes.getEmailAddressLastConfirmed());
                } else {
                    appAccountInfo.setEmailVerified(false);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void contentTapped(Context context, AbstractAccount abstractAccount, MessageType messageType) {
    }

    @Override
    public Notification buildNotification(Context context, AbstractAccount abstractAccount, MessageType messageType) {
        // The content intent carries the account, so tapping the notification body opens the
        // activity for the right user.
        Intent intent = new Intent(context, EmailConfirmActivity.class);
        AppLocator.accountManager().putAccountToIntent(intent, abstractAccount);
        String title;
        String email = abstractAccount.getSessionInfo().getEmail();
        ENNotificationsBuilder eNNotificationsBuilder = new ENNotificationsBuilder(context);
        eNNotificationsBuilder.setActivityIntent(intent);
        // An already confirmed address gets a confirm action with a check icon and the
        // confirmation title. An unconfirmed one gets a verify action with the verification title.
        // Each branch logs its own analytics event.
        if (abstractAccount.getSessionInfo().isEmailConfirmed()) {
            EventTracker2.trackEvent("email_check", "confirmation_notification", "show_email_notification", 0);
            title = context.getString(R.string.email_conf_notification_title);
            Intent confirmIntent = new Intent(context, EmailConfirmActivity.class);
            AppLocator.accountManager().putAccountToIntent(confirmIntent, abstractAccount);
            confirmIntent.setData(URI_CONFIRM);
            eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.check_icon, context.getString(R.string.email_conf_notification_confirm), PendingIntent.getActivity(context, 0, confirmIntent, 0)));
        } else {
            EventTracker2.trackEvent("email_check", "verification_notification", "show_email_notification", 0);
            title = context.getString(R.string.email_verify_notification_title);
            Intent verifyIntent = new Intent(context, EmailConfirmActivity.class);
            AppLocator.accountManager().putAccountToIntent(verifyIntent, abstractAccount);
            verifyIntent.setData(URI_VERIFY);
            eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_email, context.getString(R.string.email_conf_notification_verify), PendingIntent.getActivity(context, 0, verifyIntent, 0)));
        }
        // The update action is added in both branches, so the notification always shows exactly
        // two actions.
        Intent updateIntent = new Intent(context, EmailConfirmActivity.class);
        AppLocator.accountManager().putAccountToIntent(updateIntent, abstractAccount);
        updateIntent.setData(URI_UPDATE);
        eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_resend_email, context.getString(R.string.email_conf_notification_update), PendingIntent.getActivity(context, 0, updateIntent, 0)));
        return eNNotificationsBuilder.setContentTitle(title).setContentText(email).build();
    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount abstractAccount, CardStatusEvent cardStatusEvent, Context context) {
    }

    @Override
    public boolean wantToShow(Context context, AbstractAccount abstractAccount, MessageType messageType) {
        // Rollout eligibility and device restrictions are checked first, so no session refresh
        // happens for accounts that would never see the prompt.
        if (!PhasedRollout.EMAIL_CONFIRMATION.eligibleToProceed(context, abstractAccount) || DeviceHelper.isRestricted(context)) {
            return false;
        }
        return shouldSendEmail(abstractAccount, false);
    }

    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, AbstractAccount abstractAccount, int source) {
        // A null account, or one already confirmed, launches nothing and returns false; true means
        // the verify screen was started.
        if (abstractAccount == null || abstractAccount.getSessionInfo().isEmailConfirmed()) {
            return false;
        }
        activity.startActivity(EmailConfirmActivity.createVerifyIntent(source));
        return true;
    }

    private static void delayBecauseOfError(AppAccountInfo appAccountInfo) {
    }

    /**
     * With forceRefresh true the confirmation date is always refreshed; with skipDelays true the login and
     * registration delays are skipped.
     */
    public static boolean shouldSendEmail(@NonNull AbstractAccount abstractAccount, boolean forceRefresh, boolean skipDelays) {
        // Closed accounts never get the prompt.
        if (!abstractAccount.isOpen()) {
            return false;
        }
        AppAccountInfo sessionInfo = abstractAccount.getSessionInfo();
        // A negative timestamp means the confirmation date is unknown. The cached user is tried
        // first, and the server is asked via refreshUser only when the cache yields nothing
        // usable. Any failure is logged and the method continues with whatever the session already
        // holds.
        if (forceRefresh || sessionInfo.getLastEmailConfirm() < 0) {
            try {
                if (!updateAccountInfoWithEmailConfirm(sessionInfo, EvernoteSession.getCachedUser(abstractAccount.getUserId()))) {
                    updateAccountInfoWithEmailConfirm(sessionInfo, EvernoteService.getSession2(Evernote.getAppContext(), sessionInfo).refreshUser());
                }
            } catch (Exception e) {
                LOGGER.error("failed to retrieve last email confirm date", e);
                delayBecauseOfError(sessionInfo);
            }
        }
        // An unknown or recent confirmation means no prompt. For example, a confirmation 100 days
        // ago is about 8.6e9 ms old, under the 183-day limit, so the result is false; one 200 days
        // ago passes this check.
        if (sessionInfo.getLastEmailConfirm() < 0 || System.currentTimeMillis() - sessionInfo.getLastEmailConfirm() <= DAYS_SINCE_CONFIRMATION) {
            return false;
        }
        if (skipDelays) {
            return true;
        }
        long lastLoginTime = sessionInfo.getLoginDate();
        long registrationTime = sessionInfo.getAccountCreatedDate();
        // Each condition is false only when its event is more than two days old. For example, a
        // login one day ago puts now minus two days before the login time, so the prompt is held
        // back.
        if (System.currentTimeMillis() - DELAY_FROM_LOGIN <= lastLoginTime || System.currentTimeMillis() - DELAY_FROM_REGISTRATION <= registrationTime) {
            return false;
        }
        return true;
    }
}
