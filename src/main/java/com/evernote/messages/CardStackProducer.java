package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.AbstractAccount;

/**
 * The producer of a stacked message card: it builds the card stack and supplies the icon and texts
 * of each card in it whose resources the card itself doesn't name.
 */
public interface CardStackProducer extends CardProducer {

    CardStack getCardStack(Activity activity, AbstractAccount account, MessageCard.CardId card);

    int getIcon(Context context, AbstractAccount account, CardStack.Card card);

    String getTitle(Context context, AbstractAccount account, CardStack.Card card);

    String getBody(Context context, AbstractAccount account, CardStack.Card card);

    String getHighlightableBodyText(Context context, AbstractAccount account, CardStack.Card card);

    boolean allowMovingToPreviousCards();
}
