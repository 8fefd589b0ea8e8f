/*
 * Handles the previous button of a stacked card: it logs a "prev" event for the current card id,
 * then steps the owning CardStackView back.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class PreviousClickListener implements View.OnClickListener {
    final CardStackView owner;
    PreviousClickListener(CardStackView csv) {
        owner = csv;
    }

    @Override
    public void onClick(View view) {
        EventTracker2.trackEvent("app_communication", owner.cardInfo.getCardId(), "prev", 0L);

        // Going back from card 02 logs "saw_message" and from card 03 logs "saw_step_2", the same
        // events the next button logs for the card being returned to; the "prev" event is logged
        // before the move is attempted.
        if (owner.cardStack.getCurrentCard() != null) {
            CardStack.Card stackCard = owner.cardInfo;
            DesktopEducationStackedCard.LOGGER.debug("previousPressed - stackCard id = " + stackCard.getCardId(), null);
            if ("and_desktopPromo_stacked_02".equals(stackCard.getCardId())) {
                InAppMessageUtils.trackEvent("saw_message");
            } else if ("and_desktopPromo_stacked_03".equals(stackCard.getCardId())) {
                InAppMessageUtils.trackEvent("saw_step_2");
            }
        }

        // Goes back one card; on the first card nothing happens.
        owner.moveToPreviousCard();
    }
}
