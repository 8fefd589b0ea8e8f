/*
 * Contract for a message source shown as a system notification: per account and message type it
 * decides whether to show, builds the Notification, handles a tap and reacts to status events.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.AbstractAccount;

public interface NotificationProducer {

    boolean wantToShow(Context context, AbstractAccount account, MessageCard.MessageType messageType);

    void updateStatus(MessageManager manager, AbstractAccount account, MessageCard.CardStatusEvent statusEvent, Context context);

    Notification buildNotification(Context context, AbstractAccount account, MessageCard.MessageType messageType);

    void contentTapped(Context context, AbstractAccount account, MessageCard.MessageType messageType);
}
