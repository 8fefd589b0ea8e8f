package com.evernote.messages;

import android.app.Activity;

import com.evernote.ui.pinlock.PinLockHelper;

/**
 * Card states that follow the account's settings rather than the user's taps on a card.
 */
public final class AccountMessages {

    /**
     * The pin lock's feature-discovery state: COMPLETE once a pin lock is set, so the card is
     * listed with the done ones; back to NOT_SHOWN when the lock is turned off.
     */
    public static final MessageCard.CardStatusEvent PIN_LOCK = new MessageCard.CardStatusEvent() {
        @Override
        public String name() {
            return "PIN_LOCK";
        }

        @Override
        public MessageCard.CardState getStartState() {
            return MessageCard.CardState.NOT_SHOWN;
        }

        @Override
        public String getStatePref() {
            return "pin_lock_card_state";
        }

        @Override
        public String getTimePref() {
            return "pin_lock_card_time";
        }

        @Override
        public String getCountPref() {
            return "pin_lock_card_count";
        }

        @Override
        public long getDelay() {
            return 0;
        }
    };

    private AccountMessages() {
    }

    /** Brings the pin lock card's state in line with whether a pin lock is set now. */
    public static void refreshPinLockCard(Activity activity) {
        MessageManager manager = MessageManager.getInstance2();
        MessageCard.CardState state = manager.getState(PIN_LOCK);
        if (PinLockHelper.isEnabled("refreshPinLockCard", false)) {
            if (state != MessageCard.CardState.COMPLETE) {
                manager.setState(PIN_LOCK, MessageCard.CardState.COMPLETE, false);
            }
        } else if (state == MessageCard.CardState.COMPLETE) {
            manager.setState(PIN_LOCK, MessageCard.CardState.NOT_SHOWN, false);
        }
    }
}
