/*
 * Funnels the app's analytics calls (page views, events with optional values or parameters, upsell
 * and duration events) through one private log method. That method writes a debug line only after
 * console logging has been switched on; otherwise every call is dropped. Shared static state is a
 * dimension map guarded by its own lock, plus three volatile flags read without locking. start
 * must come before refresh can report a session. trackUniqueEvent is the only method here that
 * writes state outside this class: it stores a per-event flag in the preferences it is given.
 */
package com.evernote.client.analytics;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics2.CountlyAnalytics;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics facade: screens, events and their values, the dimensions that go with
 * them. No analytics service is joined to this build (a plain stand-in, see the README): events
 * are written to the log, and nothing leaves the device.
 */
public class EventTracker2 {
    private static final TaggedLogger LOGGER = TaggedLogger.forClass(EventTracker2.class);
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static final EventTracker2 INSTANCE = new EventTracker2();

    /**
     * Keys are stored as String.valueOf(key), so an enum constant and its name string reach the
     * same entry. Every read and write synchronizes on this map, since a HashMap is not
     * thread-safe.
     */
    private static final Map<String, Object> DIMENSIONS = new HashMap<>();
    /**
     * Defaults to false, so log drops every event until setLogToConsole(true) is called.
     */
    private static volatile boolean logToConsole;
    private static volatile boolean started;
    /**
     * Set by start and re-derived from started by refresh. Before start, refresh leaves it false.
     */
    private static volatile boolean inSession;

    private EventTracker2() {
    }

    /** A property sent with an event (EventParams.putPropertyParam), under its readable name. */
    public interface EventProperty {
        String getReadableName();
    }

    @NonNull
    public static EventTracker2 getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking, once the user has agreed to it.
     */
    public void start() {
        started = true;
        inSession = true;
    }

    public static void refresh() {
        // Copies started rather than setting true, so a refresh before the user agreed to tracking
        // does not open a session.
        inSession = started;
    }

    public static void flush() {
        // There is no queue to flush, so flush only leaves a debug line. Unlike log, it writes
        // that line whether or not console logging is on.
        LOGGER.debug("flush - nothing is queued", null);
    }

    public static boolean isInSession() {
        return inSession;
    }

    public static void setLogToConsole(boolean log) {
        logToConsole = log;
    }

    /**
     * No analytics service is joined, so there is none to hand out.
     */
    @Nullable
    public static CountlyAnalytics getCountlyAnalytics() {
        // Always null here, so callers must check for null before using the client.
        return null;
    }

    public static boolean isAppInForeground() {
        return Evernote.isForeground();
    }

    public static void setDimension(Object key, @Nullable String value) {
        synchronized (DIMENSIONS) {
            // A null value removes the dimension instead of storing null. For example,
            // setDimension(3, null) removes the key "3".
            if (value == null) {
                DIMENSIONS.remove(String.valueOf(key));
            } else {
                DIMENSIONS.put(String.valueOf(key), value);
            }
        }
    }

    @Nullable
    public static Object getDimension(Object key) {
        synchronized (DIMENSIONS) {
            // Uses the same String.valueOf conversion as setDimension, so getDimension(3) and
            // getDimension("3") return the same value.
            return DIMENSIONS.get(String.valueOf(key));
        }
    }

    @NonNull
    public static String getCategory() {
        return "app";
    }

    @NonNull
    public static String getCategory(@Nullable Object account) {
        // Any non-null object, whatever its type, yields "account"; only null falls back to "app".
        return account == null ? getCategory() : "account";
    }

    /**
     * The user's level as the events name it: basic, plus, premium, business or pro.
     */
    @NonNull
    public static String getUserLevel(@Nullable AppAccountInfo info) {
        // A missing account or missing service level both count as "basic".
        if (info == null || info.getServiceLevel() == null) {
            return "basic";
        }
        // Lowercases the enum constant's name with Locale.US so that device locales with special
        // case rules, such as Turkish dotted and dotless i, cannot change the result.
        return info.getServiceLevel().name().toLowerCase(java.util.Locale.US);
    }

    /**
     * The tracking context of an account: its user level.
     */
    @NonNull
    public static String contextFor(@Nullable AppAccountInfo info) {
        return getUserLevel(info);
    }

    public static void updateNoteCounts() {
        LOGGER.debug("updateNoteCounts", null);
    }

    public static void trackPageView(String page) {
        // A page view is logged with category "page" and the page name in the action position.
        // trackScreen, sendScreenView and logPageView all end here.
        log("page", page, null, null, null);
    }

    public static void trackScreen(String screen) {
        trackPageView(screen);
    }

    public static void sendScreenView(String screen) {
        trackPageView(screen);
    }

    public static void logPageView(String page) {
        trackPageView(page);
    }

    public static void trackDeepLink(String link) {
        log("deep_link", link, null, null, null);
    }

    public static void trackSimpleEvent(String action) {
        log("event", action, null, null, null);
    }

    /**
     * This overload and all the named variants below only forward to log. The fourth argument
     * becomes the extra and the optional fifth becomes more, so their names do not change what is
     * written.
     */
    public static void trackEvent(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    /**
     * @param extra the event's value (a number), or its parameters (a map or a string), or null
     */
    public static void trackEvent(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void trackEvent(String category, String action, String label, @Nullable Object extra,
                                  @Nullable Object more) {
        log(category, action, label, extra, more);
    }

    public static void track(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void track(String category, String action, String label, @Nullable Object extra,
                             @Nullable Object more) {
        log(category, action, label, extra, more);
    }

    public static void trackEventWithValue(String category, String action, String label, @Nullable Object value) {
        log(category, action, label, value, null);
    }

    public static void trackValueEvent(String category, String action, String label, long value) {
        log(category, action, label, value, null);
    }

    public static void trackEventValue(String category, String action, String label, long value) {
        log(category, action, label, value, null);
    }

    public static void trackStatusEvent(String category, String action, String label, long value) {
        log(category, action, label, value, null);
    }

    public static void trackRecipientEvent(String category, String action, String label, long value) {
        log(category, action, label, value, null);
    }

    public static void trackEventWithExtras(String category, String action, String label, @Nullable Object extras) {
        log(category, action, label, extras, null);
    }

    public static void trackEventWithExtra(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void trackEventWithData(String category, String action, String label, @Nullable Object data) {
        log(category, action, label, data, null);
    }

    public static void trackEventWithTag(String category, String action, String label, @Nullable Object tag) {
        log(category, action, label, tag, null);
    }

    public static void trackEventWithProperties(String category, String action, String label,
                                                @Nullable Object properties) {
        log(category, action, label, properties, null);
    }

    public static void trackEventWithParams(String category, String action, String label, @Nullable Object params) {
        log(category, action, label, params, null);
    }

    public static void trackEventWithParams(String category, String action, String label, @Nullable Object params,
                                            @Nullable Object more) {
        log(category, action, label, params, more);
    }

    public static void trackCustomEvent(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void sendEvent(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void sendEvent(String category, String action, String label, @Nullable Object extra,
                                 @Nullable Object more) {
        log(category, action, label, extra, more);
    }

    public static void sendEventWithLabel(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void record(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void trackAction(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void trackAction(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    public static void trackTestEvent(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void trackLogEvent(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void trackCategoryEvent(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void trackDataWarehouseEvent(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void logEvent(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void logEvent(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    /**
     * An event of the tracker itself: the action and its label, under the app's category.
     */
    public static void logEvent(EventTracker2 tracker, String action, String label) {
        // The tracker argument is not read. The event always goes under getCategory(), which is
        // "app".
        log(getCategory(), action, label, null, null);
    }

    public static void trackUpsell(String context, String action, String label) {
        // The context is passed in the extra position. With the four-argument overload below, the
        // caller's extra moves to the more position, giving for example "event: upsell/show/card
        // ctx 5".
        log("upsell", action, label, context, null);
    }

    public static void trackUpsell(String context, String action, String label, @Nullable Object extra) {
        log("upsell", action, label, context, extra);
    }

    public static void trackUpsellEvent(String source, String action, String label) {
        log(source, action, label, null, null);
    }

    public static void trackUpgradeAction(String category, String action, String label) {
        log(category, action, label, null, null);
    }

    public static void trackUpgradeDismissed(String category, String action, String label, @Nullable Object extra) {
        log(category, action, label, extra, null);
    }

    /**
     * Tracks the event under the preferences given; the prefs only choose where it is counted.
     */
    public static void trackEventWithPrefs(SharedPreferences prefs, String category, String action, String label) {
        log(category, action, label, null, null);
    }

    /**
     * Tracks the event the first time only: the preferences remember that it was sent.
     */
    public static void trackUniqueEvent(SharedPreferences prefs, String category, String action, String label) {
        // Builds the key by string concatenation, so a null part is written as "null". For
        // example, category "a", action "b" and label null give "tracked_a_b_null".
        final String key = "tracked_" + category + "_" + action + "_" + label;
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // The flag is stored before logging and even when console logging is off, so such an event
        // is never logged on a later call.
        prefs.edit().putBoolean(key, true).apply();
        log(category, action, label, null, null);
    }

    public static void trackDuration(String category, String action, String label, long duration,
                                     @Nullable Object params, @Nullable Object more) {
        // The duration takes the extra position and params takes the more position.
        log(category, action, label, duration, params);
    }

    private static void log(String category, String action, @Nullable String label, @Nullable Object extra,
                            @Nullable Object more) {
        // Returns before building the string, so disabled logging costs only this check.
        if (!logToConsole) {
            return;
        }
        // For example, log("upsell", "show", "card", "ctx", null) yields "event: upsell/show/card
        // ctx". A null label, extra or more is left out rather than printed as "null".
        StringBuilder sb = new StringBuilder("event: ").append(category).append('/').append(action);
        if (label != null) {
            sb.append('/').append(label);
        }
        if (extra != null) {
            sb.append(' ').append(extra);
        }
        if (more != null) {
            sb.append(' ').append(more);
        }
        // Passes null as the throwable, because an event has no exception to attach.
        LOGGER.debug(sb.toString(), null);
    }
}
