/*
 * Reacts to the user's answer in the dialog that refreshMarketingCard opens when the stored
 * promotion card data passes DeepLinkHandler.isUpdateUrl. A positive answer forces the promotion
 * message card shown, unless the card was already clicked or is already forced. A negative answer
 * or a dismissal blocks the card through PromotionManager.resetPromotionCard.
 */
package com.evernote.promotion;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AuthInfoHolder;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.util.AppNavigation;

final class PromotionCardListener implements AppNavigation.NavigationListener {
    final AbstractAccount account;

    PromotionCardListener(AbstractAccount acct) {
        account = acct;
    }

    @Override // com.evernote.util.AppNavigation.NavigationListener
    public void onResult(boolean z) {
        // Acts only when the account is set, the stored card id (kept as the AuthInfoHolder
        // expiration flag) is not in the clicked-ids table, and the card is not already
        // FORCE_SHOWN. When any of these fails, nothing changes.
        if (z) {
            AbstractAccount abstractAccount = account;
            if (abstractAccount != null && !AppPrefs.promoClickedIdsTable.value().contains(String.valueOf(AuthInfoHolder.getInstance().getExpirationFlag())) && MessageManager.getInstance2().getState(MessageCard.CardId.PROMOTION_CARD) != MessageCard.CardState.FORCE_SHOWN) {
                MessageManager.getInstance2().setState(MessageCard.CardId.PROMOTION_CARD, MessageCard.CardState.FORCE_SHOWN, false);
                MessageManager.getInstance2().refreshCards();
                return;
            }
            return;
        }
        PromotionManager.resetPromotionCard();
    }

    @Override // com.evernote.util.AppNavigation.NavigationListener
    public void onDismissed() {
        PromotionManager.resetPromotionCard();
    }
}
