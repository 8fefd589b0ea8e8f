package com.evernote.messages;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;

public class InAppMessageUtils {

    protected static final TaggedLogger logger = TaggedLogger.forClass(InAppMessageUtils.class);

    /**
     * @return <code>null</code> if the account's user email is empty
     */
    @Nullable
    public static String formatMessage(@NonNull AbstractAccount evernoteAccount, int stringResId) {
        String userEmail = evernoteAccount.getSessionInfo().getEmail();
        if (!TextUtils.isEmpty(userEmail)) {
            return String.format(Evernote.getAppContext().getString(stringResId), userEmail);
        } else {
            return null;
        }
    }

    /**
     * Empty or null actions are dropped with a warning. Every event carries the same fixed label.
     */
    public static void trackEvent(String action) {
        if (TextUtils.isEmpty(action)) {
            logger.warn("trackEvent - action param is empty; aborting", null);
        } else {
            EventTracker2.trackEvent(
                    "in_app_messaging",
                    action,
                    "card_desktop_promo-var1a"
            );
        }
    }

    /**
     * A card is allowed only for an open account whose session permits the desktop upsell.
     */
    public static boolean isAllowedToSeeCard(@NonNull AbstractAccount evernoteAccount) {
        if (!evernoteAccount.isOpen()) {
            logger.debug("userGroupAllowedToSeeCard - no account info, returning false", null);
            return false;
        }

        if (!evernoteAccount.getSessionInfo().canUpsellDesktop()) {
            logger.debug("userGroupAllowedToSeeCard - not allowed to upsell desktop, returning false", null);
            return false;
        }

        return true;
    }

}
