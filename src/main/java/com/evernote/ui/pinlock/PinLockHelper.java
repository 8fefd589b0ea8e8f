package com.evernote.ui.pinlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * The app's pin lock state, kept in the app preferences: "PIN_ENABLED", the pin itself under "PIN"
 * and the minutes the app may stay in the background before it locks under "PIN_TIMEOUT".
 */
public final class PinLockHelper {

    private static final TaggedLogger LOG = TaggedLogger.forClass(PinLockHelper.class);

    static final String KEY_ENABLED = "PIN_ENABLED";
    static final String KEY_PIN = "PIN";
    static final String KEY_TIMEOUT = "PIN_TIMEOUT";

    /** Extra time in the background that some screens grant, so that coming back from them does not lock. */
    public enum PinLockBonus {
        CAMERA_PROCESS(60_000L),
        CLIPPER_EDUCATION(30_000L);

        final long millis;

        PinLockBonus(long millis) {
            this.millis = millis;
        }
    }

    private static long sLastUnlocked = 0L;
    private static long sBonusUntil = 0L;
    private static boolean sLocked = true;
    /** The app was left since the last check, so the time since then counts against the timeout. */
    private static boolean sLeft = false;

    private PinLockHelper() {
    }

    private static SharedPreferences prefs() {
        return Prefs.getAppPrefs(Evernote.getAppContext());
    }

    public static boolean isFeatureEnabled() {
        SharedPreferences prefs = prefs();
        return prefs.getBoolean(KEY_ENABLED, false) && prefs.getString(KEY_PIN, null) != null;
    }

    public static boolean isEnabled(String caller, boolean log) {
        boolean enabled = isFeatureEnabled();
        if (log) {
            LOG.debug("isEnabled from " + caller + ": " + enabled, null);
        }
        return enabled;
    }

    public static void enable(String pin) {
        prefs().edit().putString(KEY_PIN, pin).putBoolean(KEY_ENABLED, true).apply();
        unlocked();
    }

    public static void disable(Context context) {
        Prefs.getAppPrefs(context).edit().remove(KEY_PIN).putBoolean(KEY_ENABLED, false).apply();
        sLocked = false;
    }

    public static boolean checkPin(String pin) {
        String stored = prefs().getString(KEY_PIN, null);
        return stored != null && stored.equals(pin);
    }

    public static void addBonusGracePeriod(PinLockBonus bonus) {
        sBonusUntil = Math.max(sBonusUntil, SystemClock.elapsedRealtime() + bonus.millis);
    }

    /** The pin was entered: the app stays open until it has been in the background past the timeout. */
    public static void unlocked() {
        sLocked = false;
        sLeft = false;
        sLastUnlocked = SystemClock.elapsedRealtime();
    }

    /** The app went to the background: none of its screens is started. */
    public static void backgrounded() {
        sLastUnlocked = SystemClock.elapsedRealtime();
        sLeft = true;
    }

    /** Whether a lockable screen coming to the front must ask for the pin first. */
    static boolean shouldLock() {
        if (!isFeatureEnabled()) {
            return false;
        }
        if (sLocked) {
            return true;
        }
        if (!sLeft) {
            return false;
        }
        sLeft = false;
        long now = SystemClock.elapsedRealtime();
        if (now < sBonusUntil) {
            return false;
        }
        long timeout = Long.parseLong(prefs().getString(KEY_TIMEOUT, "0")) * 60_000L;
        sLocked = now - sLastUnlocked > timeout;
        return sLocked;
    }
}
