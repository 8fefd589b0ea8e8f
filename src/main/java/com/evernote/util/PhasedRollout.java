/*
 * Spreads each feature's start over a time window so users become eligible at staggered moments.
 * Each constant holds a start instant, a span and a preference key prefix. eligibleToProceed
 * answers yes when a test preference disables the rollout or once start plus span has passed, and
 * otherwise compares the clock with getEligibleTime. getEligibleTime picks a per-install moment
 * inside the window from the user id's last digit plus random jitter, and saves it under
 * "<prefix>_start" in app preferences so later calls reuse the same moment.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.Date;
import java.util.Random;
import app.text.TextHelpers;

public enum PhasedRollout {

    /**
     * Arguments are the window start in epoch milliseconds, the window length in milliseconds, and
     * the preference key prefix.
     */
    EMAIL_CONFIRMATION(1400094000000L, TimeUtils.daysToMillis(16), "EmailConf"),
    DAY_7_REENGAGEMENT(1409875200000L, TimeUtils.daysToMillis(8), "Day7Reengage"),
    REENGAGEMENT_NOTIFICATIONS(1433854800000L, TimeUtils.daysToMillis(16), "ReNotification");

    protected final static TaggedLogger LOGGER;

    private long startTime;
    private long span;
    private String pref;
    /**
     * True for every build except custom builds; gates only the verbose warn-level traces, not the
     * info and error logs.
     */
    private static final boolean debugLogging;

    static {
        String simpleName = PhasedRollout.class.getSimpleName();
        LOGGER = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
        debugLogging = !Evernote.isCustomBuild();
    }

    PhasedRollout(long start, long span, String pref) {
        this.startTime = start;
        this.span = span;
        this.pref = pref;
    }

    public boolean eligibleToProceed(Context context, AbstractAccount account) {
        // The test preference short-circuits before any time check or preference write.
        if (AppPrefs.TestPrefs.disablePhasedRollout.get()) {

            if (debugLogging) {
                LOGGER.warn(TextHelpers.newBuilderWith("eligibleToProceed - pref = ")
                        .append(pref)
                        .append(": DISABLE_PHASED_ROLLOUT test option on; returning true").toString(), null);
            }

            return true;
        }
        // if now is greater than our start time plus span, return true
        if (System.currentTimeMillis() >= (startTime + span)) {

            if (debugLogging) {
                LOGGER.warn(TextHelpers.newBuilderWith("eligibleToProceed - pref = ")
                        .append(pref)
                        .append(": current time is greater than startTime + span; returning true").toString(), null);
            }

            return true;
        }
        boolean eligible;
        // On the first call inside the window this also computes and persists the eligible time as
        // a side effect.
        long eligibleTime = getEligibleTime(context, account);

        // if the current time is not before our eligible time, return true
        eligible = System.currentTimeMillis() >= eligibleTime;
        if (debugLogging) {
            LOGGER.warn(TextHelpers.newBuilderWith("eligibleToProceed - pref = ")
                    .append(pref)
                    .append(": notification =  ")
                    .append(name())
                    .append("; isEligible = ")
                    .append(eligible)
                    .append("; eligible time = ")
                    .append(new Date(eligibleTime)).toString(), null);
        }
        return eligible;

    }

    public long getEligibleTime(Context context, AbstractAccount account) {
        SharedPreferences pref = Prefs.getAppPrefs(context);
        String prefStartKey = TextHelpers.appendTwoStrings(new StringBuilder(), this.pref, "_start");
        // The -1 default marks "not yet chosen"; any stored value above zero is returned
        // unchanged, so the random choice happens once per install and prefix.
        long baseTime = pref.getLong(prefStartKey, -1);
        if (baseTime > 0) {
            return baseTime;
        }
        // randomize within each time setting
        Random random = new Random();
        // Worked example with span S: user id 12345 falls in bucket 5, giving start + 5·(S/10)
        // plus a random offset below S/10, so between half and six tenths of the window; for
        // non-negative ids every result stays in [start, start + S).
        int userId;
        if (account.isOpen()) {
            userId = account.getUserId();
            // A test override replaces the real id unless it is -1; a value that does not parse is
            // logged and the account's id is kept.
            if (AppPrefs.TestPrefs.onboardingOverrideUserId.get() != null) {
                try {
                    int overrideUserId = Integer.parseInt(AppPrefs.TestPrefs.onboardingOverrideUserId.get());
                    if (overrideUserId != -1) {
                        userId = overrideUserId;
                        LOGGER.info("getUserId - user id has been overridden", null);
                    }
                } catch (Throwable throwable) {
                    LOGGER.error("getUserId - couldn't parse override user id: ", throwable);
                }
            }

        } else {
            // random ranges from 0 to 8 inclusive.
            userId = random.nextInt(9);
        }
        // calculate our startTime as a function of the base startTime, random number and a fraction of the span.
        baseTime = startTime + ((userId % 10) * (span / 10)) + random.nextInt((int) (span / 10));
        if (debugLogging) {
            LOGGER.warn(TextHelpers.newBuilderWith("chooseStartTime - pref = ")
                    .append(this.pref)
                    .append(": returning startTime = ")
                    .append(baseTime).toString(), null);
        }
        LOGGER.info( TextHelpers.newBuilderWith("getEligibleTime - pref = ")
                .append(this.pref)
                .append(": setting a PhasedRollout time = ")
                .append(new Date(baseTime)).toString(), null);
        // apply() writes asynchronously, but the in-memory preferences already hold the value, so
        // an immediate second call reads it back instead of re-randomizing.
        SharedPreferences.Editor edit = Prefs.getAppPrefs(context).edit();

        edit.putLong(TextHelpers.appendTwoStrings(new StringBuilder(), this.pref, "_start"), baseTime)
                .apply();
        return baseTime;

    }


}
