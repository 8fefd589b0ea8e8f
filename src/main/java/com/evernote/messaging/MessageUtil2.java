/*
 * Two static checks over app state. One tells whether the install referral data carries a message.
 * The other tells whether the stored previous version code is below a fixed threshold.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.Prefs;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ReferralTrackingReceiver;

import java.util.Map;

public class MessageUtil2 {

    static {
        TaggedLogger.forClass(MessageUtil2.class);
    }

    public static boolean hasReferralMessage(Context context) {
        String refCode = ReleaseProperties.getInstance(context).getReferralCode();
        // Referral params are read only when the release's referral code is exactly "android"; an
        // empty or different code returns false.
        if (!TextUtils.isEmpty(refCode)
                && refCode.equals("android")) {
            Map<String, String> referralData = ReferralTrackingReceiver.getReferrerParams(context);
            if (referralData != null
                    && !TextUtils.isEmpty(referralData.get("message"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUpgradeNeeded(Context context) {
        SharedPreferences prefs = Prefs.getAppPrefs(context);
        // A missing preference defaults to the threshold itself, so an install with no stored
        // value reports that no upgrade is needed.
        int lastSeen = prefs.getInt("prev_version_code", 1061000);
        return lastSeen < 1061000;
    }
}
