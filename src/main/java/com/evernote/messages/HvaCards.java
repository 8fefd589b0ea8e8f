package com.evernote.messages;

import com.evernote.client.analytics.EventTracker2;

/**
 * The high-value-action card series, opened by its intro card: it runs while that card is shown
 * and the user has neither finished nor dismissed it.
 */
public final class HvaCards {

    private HvaCards() {
    }

    public static boolean isCardSeriesActive() {
        MessageCard.CardState state = MessageManager.getInstance2().getState(MessageCard.CardId.HVA_CAROUSEL_INTRO_CARD);
        return state == MessageCard.CardState.SHOWN || state == MessageCard.CardState.SHOWING
                || state == MessageCard.CardState.FORCE_SHOWN;
    }

    /** Reports an action of the series, e.g. ("clip", "satisfied"). */
    public static void logEvent(String action, String label) {
        EventTracker2.trackEvent("hva_cards", action, label, 0L);
    }
}
