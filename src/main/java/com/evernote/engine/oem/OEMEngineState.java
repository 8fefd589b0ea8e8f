/*
 * Static accessors over the OEMEngineStateFile pref file, with no in-memory copy: each call reads
 * or writes the file directly. The file holds the set of shown message ids and three flags.
 * Allow-to-run defaults to true, while block-original-promo and block-native-onboarding default to
 * false. handleOEMResponse writes the flags from each parsed response, and setMessageShowing adds
 * ids to the shown set.
 */
package com.evernote.engine.oem;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OEMEngineState {

    private static final TaggedLogger logger = TaggedLogger.forClass(OEMEngineState.class);

    private static final boolean debugMode = !Evernote.isCustomBuild();

    // Shown message ids are persisted as one string joined by ";;;"
    private static Set<String> getShownMessageIds() {
        // A missing or empty value gives an empty set.
        String cachedEventsString = Prefs.getStringFromFile("OEMEngineStateFile", "ShownMessageIds", null);
        if (!TextUtils.isEmpty(cachedEventsString)) {
            // String.split drops trailing empty strings, so "a;;;b;;;" gives {a, b} and the
            // trailing separator adds no empty id; duplicate ids collapse in the set.
            String[] cachedEvents = cachedEventsString.split(";;;");
            HashSet<String> shownMessageIdsSet = new HashSet();
            Collections.addAll(shownMessageIdsSet, cachedEvents);
            return shownMessageIdsSet;
        }
        logger.warn("getShownMessageIds - cachedEventsString is empty; returning empty set", null);
        return new HashSet<>();
    }

    /**
     * Reads and splits the stored string on every call.
     */
    public static boolean hasShownMessage(String messageId) {
        Set<String> shownMessageIdsSet = getShownMessageIds();
        boolean hasShown = shownMessageIdsSet.contains(messageId);
        if (debugMode) {
            logger.debug("hasShownMessage - messageId = " + messageId + "; hasShown = " + hasShown, null);
        }
        return hasShown;
    }

    /**
     * Read-modify-write of the whole set: the id is added, then the complete set is written back.
     */
    public static void markMessageShown(String messageId) {
        Set<String> shownMessageIdsSet = getShownMessageIds();
        shownMessageIdsSet.add(messageId);
        if (shownMessageIdsSet.size() == 0) {
            logger.debug("persistShownMessageIds - shownMessageIdsSet is empty; persisting null String and returning", null);
            Prefs.writeStringToFile("OEMEngineStateFile", "ShownMessageIds", null);
        } else {
            // Each id is followed by the separator, so {a, b} is stored as "a;;;b;;;" in the set's
            // iteration order.
            StringBuilder concatenatedMessageSet = new StringBuilder();
            Iterator iterator = shownMessageIdsSet.iterator();
            while (iterator.hasNext()) {
                concatenatedMessageSet.append((String) iterator.next()).append(";;;");
            }
            Prefs.writeStringToFile("OEMEngineStateFile", "ShownMessageIds", concatenatedMessageSet.toString());
        }
        if (debugMode) {
            TextHelpers.logConcatError("messageIdShown - called for messageId = ", messageId, logger, null);
        }
    }

    /**
     * Defaults to true, so the engine may run until a parsed response stores false.
     */
    public static boolean isAllowedToRun() {
        return Prefs.getBooleanFromFile("OEMEngineStateFile", "AllowToRun_1667", true);
    }

    public static void setAllowOEMEngineToRun(boolean allowedToRun) {
        if (debugMode) {
            TextHelpers.logConcatBoolean("setAllowOEMEngineToRun - called with allowedToRun = ", allowedToRun, logger, null);
        }
        Prefs.writeBooleanToFile("OEMEngineStateFile", "AllowToRun_1667", allowedToRun);
    }

    public static boolean isOriginalPromoBlocked() {
        // Defaults to false when no parsed response has stored the flag yet.
        boolean doBlock = Prefs.getBooleanFromFile("OEMEngineStateFile", "BlockOriginalPromoActivation", false);
        if (debugMode) {
            TextHelpers.logConcatBoolean("blockOriginalPromoActivation - doBlock = ", doBlock, logger, null);
        }
        return doBlock;
    }

    public static void setBlockOriginalPromoActivation(boolean doBlock) {
        if (debugMode) {
            TextHelpers.logConcatBoolean("setBlockOriginalPromoActivation - called with doBlock = ", doBlock, logger, null);
        }
        Prefs.writeBooleanToFile("OEMEngineStateFile", "BlockOriginalPromoActivation", doBlock);
    }

    public static boolean isNativeOnboardingBlocked() {
        // Defaults to false when no parsed response has stored the flag yet.
        boolean doBlock = Prefs.getBooleanFromFile("OEMEngineStateFile", "BlockNativeOnboarding", false);
        if (debugMode) {
            TextHelpers.logConcatBoolean("blockNativeOnboarding - doBlock = ", doBlock, logger, null);
        }
        return doBlock;
    }

    public static void setBlockNativeOnboarding(boolean blockNativeOnboarding) {
        if (debugMode) {
            TextHelpers.logConcatBoolean("setBlockNativeOnboarding - called with blockNativeOnboarding = ", blockNativeOnboarding, logger, null);
        }
        Prefs.writeBooleanToFile("OEMEngineStateFile", "BlockNativeOnboarding", blockNativeOnboarding);
    }
}
