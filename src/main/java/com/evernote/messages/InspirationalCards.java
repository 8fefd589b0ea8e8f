package com.evernote.messages;

import com.evernote.client.AbstractAccount;

/**
 * The note list's inspirational cards of an account; the free trials card offers a premium trial
 * until it is hidden for the account.
 */
public final class InspirationalCards {

    /** The account's pref that tells the free trials card was hidden. */
    static final String PREF_FREE_TRIALS_CARD_HIDDEN = "FREE_TRIALS_CARD_HIDDEN";

    private InspirationalCards() {
    }

    public static void hideFreeTrialsCard(AbstractAccount account) {
        account.info().getPreferences().edit().putBoolean(PREF_FREE_TRIALS_CARD_HIDDEN, true).apply();
    }
}
