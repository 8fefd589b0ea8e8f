package com.evernote.messages.promo;

import android.content.Context;

import com.evernote.client.AbstractAccount;
import com.evernote.messages.InAppMessage;

/**
 * A dialog producer for promotions. The message manager asks it again, with {@code relaunch} set,
 * for a dialog that is already showing, and refreshes it from the background task only when it
 * allows that.
 */
public abstract class PromotionsProducer implements InAppMessage {

    public boolean wantToShow(Context context, AbstractAccount account, Trigger trigger, boolean relaunch) {
        return wantToShow(context, account, trigger);
    }

    public boolean shouldUpdateFromBackgroundTask() {
        return false;
    }
}
