package com.evernote.messages;

/**
 * The rate-overall card of the note list (MessageCard.CardId.RATE_OVERALL, the app rater).
 */
class OverallRatingsCard {

    /** The shown card that its buttons act on. */
    static class CardHolder {
        final MessageCard.CardId cardId = MessageCard.CardId.RATE_OVERALL;
    }
}
