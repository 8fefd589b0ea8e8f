package com.evernote.messages;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.help.TutorialManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

public class FirstLaunchTutorial {
    protected static final TaggedLogger logger = TaggedLogger.forClass(FirstLaunchTutorial.class);

    /**
     * Milliseconds; set to 500 by start and cleared only when consumeDelay is asked to.
     */
    private static long pendingDelay = 0;

    /**
     * Returns the pending delay.
     * @param asap clears the pending delay
     */
    public static long consumeDelay(boolean asap) {
        long tmp = FirstLaunchTutorial.pendingDelay;
        FirstLaunchTutorial.pendingDelay = asap ? 0 : tmp;
        return tmp;
    }

    public static void start(AbstractAccount account, @Nullable Intent requestIntent) {
        logger.debug("startFirstLaunchTutorial(): startFirstLaunchTutorial", null);

        TutorialManager.TutorialId tutorialIdToStart = TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE;

        // The delay is set even when the tutorial is skipped for multiple accounts.
        pendingDelay = 500;

        if (AppLocator.accountManager().hasMultipleAccounts()) {
            logger.debug("startFirstLaunchTutorial(): has multiple accounts, don't startFirstLaunchTutorial", null);
            return;
        }

        if (null != requestIntent) {
            TutorialManager.INSTANCE.startTutorialWithIntentExtra(account, tutorialIdToStart, requestIntent);
        } else {
            TutorialManager.INSTANCE.startTutorial(account, tutorialIdToStart);
        }
        // Recorded as shown only when the tutorial was actually started.
        AppPrefs.skittleFleShown.setValue(true);
    }

    /**
     * Each label is sent as the action of an FLE analytics event.
     */
    public enum TutorialEvent {
        SKITTLE_INTRODUCTION_SHOWN("main_screen_shown"),
        TUTORIAL_1_SHOWN("text_shown"),
        TUTORIAL_1_CANCELED("text_canceled"),
        TUTORIAL_1_STARTED("text_started"),
        TUTORIAL_2_SHOWN("camera_shown"),
        TUTORIAL_2_STARTED("camera_started"),
        TUTORIAL_2_SKIPPED("camera_skipped"),
        TUTORIAL_3_SHOWN("handwriting_shown"),
        TUTORIAL_3_STARTED("handwriting_started"),
        TUTORIAL_3_SKIPPED("handwriting_skipped"),
        COMPLETED("completed");

        private final String mAction;

        TutorialEvent(@NonNull String action) {
            mAction = action;
        }

        @NonNull
        public String getLabel() {
            return mAction;
        }
    }

    public static void trackEvent(@NonNull TutorialEvent event) {
        EventTracker2.trackEventWithValue(
                "nau",
                "FLE",
                event.getLabel(),
                null
        );
    }
}
