/*
 * Contract through which a message card source answers, per account and CardId, whether to show a
 * card, records when it is shown or dismissed, reacts to status events, and supplies its icon,
 * title, body, highlightable text, actions or a whole custom Card.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.AbstractAccount;

public interface CardProducer {

    boolean wantToShow(Context context, AbstractAccount account, MessageCard.CardId card);

    void shown(Context context, AbstractAccount account, MessageCard.CardId card);

    void dismissed(Context context, AbstractAccount account, MessageCard.CardId card, boolean permanently);

    void updateStatus(MessageManager manager, AbstractAccount account, MessageCard.CardStatusEvent statusEvent, Context context);

    int getIcon(Context context, AbstractAccount account, MessageCard.CardId card);

    String getTitle(Context context, AbstractAccount account, MessageCard.CardId card);

    String getBody(Context context, AbstractAccount account, MessageCard.CardId card);

    String getHighlightableBodyText(Context context, AbstractAccount account, MessageCard.CardId card);

    Card.CardAction getCardActions(Activity parentDialog, AbstractAccount account, MessageCard.CardId card);

    /**
     * Building a custom card may fail, so callers must handle any Exception.
     */
    Card getCustomCard(Activity parentDialog, AbstractAccount account, MessageCard.CardId card) throws Exception;
}
