/*
 * Persists one opaque byte array for the comm engine as a Base64 string in a preferences file,
 * reads it back, and erases it along with a second saved-events entry. saveState writes only when
 * an account is logged in and, in debug builds, immediately rereads through getState to log
 * whether the round trip matched. wipeState writes null to both keys, so a later getState finds
 * nothing stored and returns an empty array.
 */
package com.evernote.engine.comm;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.util.Arrays;

public class CommEngineState {
    protected static final TaggedLogger logger = TaggedLogger.forClass(CommEngineState.class);

    /**
     * True for every build that is not a custom build; it gates the extra debug logging and the
     * read-back check in saveState.
     */
    private static final boolean debugEnabled = !Evernote.isCustomBuild();

    @Nullable
    public static byte[] getState() {
        String savedStateString =
                Prefs.getStringFromFile("CommEngineStateFile",
                        "CommEngineSavedState",
                        null);

        // A missing key (default null) and an empty stored string both end here, so this method
        // returns a zero-length array rather than null whenever nothing is stored.
        if (TextUtils.isEmpty(savedStateString)) {
            logger.warn("getState - no saved state; returning empty byte array", null);

            return new byte[0];
        }

        // Flag 0 is Base64.DEFAULT, the same flag saveState encodes with; a stored string that is
        // not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.decode(savedStateString, 0);
    }

    public static void saveState(byte[] stateBytes) {
        // A null array is ignored, which leaves any previously saved state in place.
        if (stateBytes == null) {
            if (debugEnabled) {
                logger.debug("saveState - called with null byte[] array; aborting", null);
            }

            return;
        }

        // only save state if logged in
        if (!AppLocator.accountManager().isLoggedIn()) {
            logger.warn("saveState - not logged in; aborting", null);
            return;
        }

        logger.debug("saveState - called", null);

        // stored as a Base64 encoded string
        String stateString = Base64.encodeToString(stateBytes, 0);

        Prefs.writeStringToFile("CommEngineStateFile",
                "CommEngineSavedState",
                stateString);

        // Read-back check: decodes what was just written and compares the bytes, but only logs the
        // result and changes nothing.
        if (debugEnabled) {
            byte[] restoredState = getState();

            logger.debug("saveState - state and restored state are equal = " + Arrays.equals(stateBytes, restoredState), null);
        }
    }

    /**
     * Clears the saved state and the saved events.
     */
    public static void wipeState() {
        logger.debug("wipeCommEngineStatePreferences - called", null);

        Prefs.writeStringToFile("CommEngineStateFile",
                "CommEngineSavedState",
                null);

        Prefs.writeStringToFile("CommEngineStateFile",
                "CommEngineSavedEvents",
                null);
    }
}
