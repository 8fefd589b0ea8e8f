/*
 * Handles the next button of a stacked card: it logs the click against the current card id, then
 * advances the owning CardStackView.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class NextClickListener implements View.OnClickListener {
    final CardStackView owner;
    NextClickListener(CardStackView csv) {
        owner = csv;
    }

    @Override
    public void onClick(View view) {
        EventTracker2.trackEvent("app_communication", owner.cardInfo.getCardId(), "action_taken_0", 0L);

        // Step events fire only while the stack has a current card; leaving stacked card 01 logs
        // "saw_step_2" and leaving card 02 logs "saw_step_3", and other ids log nothing extra.
        if (owner.cardStack.getCurrentCard() != null) {
            CardStack.Card stackCard = owner.cardInfo;
            DesktopEducationStackedCard.LOGGER.debug("nextPressed - stackCard id = " + stackCard.getCardId(), null);
            if ("and_desktopPromo_stacked_01".equals(stackCard.getCardId())) {
                InAppMessageUtils.trackEvent("saw_step_2");
            } else if ("and_desktopPromo_stacked_02".equals(stackCard.getCardId())) {
                InAppMessageUtils.trackEvent("saw_step_3");
            }
        }

        owner.moveToNextCard();
    }
}
