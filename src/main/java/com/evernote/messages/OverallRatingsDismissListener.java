package com.evernote.messages;

import android.view.View;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;

/**
 * Click handler for the dismiss button on the overall ratings card.
 */
class OverallRatingsDismissListener implements View.OnClickListener {
    final OverallRatingsCard.CardHolder card;
    final AppAccountInfo session;

    /**
     * Keeps references to the card and the account info
     * for use when the dismiss button is clicked.
     *
     * @param card
     *          the card from which this listener should be called.
     *
     * @param session
     *          the account info of the account whose card is dismissed
     */
    OverallRatingsDismissListener(OverallRatingsCard.CardHolder card, AppAccountInfo session) {
        this.card = card;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        // Passes true to dismiss the card permanently and refresh, then records the dismissal
        // event.
        MessageManager.getInstance2().dismissCardAndRefresh(session.getAccount(), card.cardId, true);
        EventTracker2.trackAction("app_rater", "dismissed_app_rater", "", null);
    }
}
