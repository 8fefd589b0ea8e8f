/*
 * Handles the dismiss click on a stacked card, reading the card, stack, account and card info from
 * the owning CardStackView.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class CardDismissClickListener implements View.OnClickListener {
    final CardStackView owner;

    CardDismissClickListener(CardStackView parent) {
        owner = parent;
    }

    @Override
    public void onClick(View view) {
        // On the last card the whole stack is marked COMPLETE; an earlier card is dismissed with a
        // refresh, the stack is cancelled and "message_dismissed" is logged.
        if (owner.cardStack.isLast()) {
            MessageManager.getInstance2().setState(owner.card, MessageCard.CardState.COMPLETE, false);
            owner.cardStack.complete();
        } else {
            MessageManager.getInstance2().dismissCardAndRefresh(owner.account, owner.card, true);
            owner.cardStack.cancel();
            EventTracker2.trackEvent("app_communication", owner.cardInfo.getCardId(), "message_dismissed", 0L);
        }
    }
}
