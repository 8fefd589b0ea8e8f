/*
 * Handles the broadcasts for notification actions: the data URI's scheme tells a tap ("content")
 * from any other action, and its scheme-specific part holds the notification id. The id is mapped
 * back to a MessageType. A tap runs that type's producer, marks the message COMPLETE and then
 * sends the tap's own pending intent. Any other scheme reports a dismissal to the message manager.
 */
package com.evernote.messages;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

/**
 * Takes the actions of the notifications that NotificationHelper posts: "dismiss:<id>" when one is
 * swiped away, "content:<id>" when one is tapped, the tap's own intent then sent on.
 */
public class MessageReceiver extends BroadcastReceiver {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Broadcasts with another action, or with no data URI, are ignored.
        if (!"com.obnevio.voicenote.action.NOTIFICATION_ACTION".equals(intent.getAction()) || data == null) {
            return;
        }
        int id;
        try {
            // For "content:1903" this gives 1903. A part that is not a number is logged, and
            // nothing else happens.
            id = Integer.parseInt(data.getSchemeSpecificPart());
        } catch (NumberFormatException e) {
            LOGGER.error("onReceive - no notification id in " + data, e);
            return;
        }
        AbstractAccount account = AppLocator.accountManager().getAccountOrDefault(intent);
        // NotificationHelper offsets each id by the account, so the message's own id is the rest.
        MessageCard.MessageType type = findType(id % 1000);
        if ("content".equals(data.getScheme())) {
            if (type != null) {
                try {
                    MessageCard.CardStatusEvent event = type;
                    NotificationProducer producer = type.getNotificationProducer();
                    if (producer != null) {
                        producer.contentTapped(context, account, type);
                    }
                    // COMPLETE is set even when the type has no producer. If the producer throws,
                    // this step is skipped.
                    MessageManager.getInstance2().setState(event, MessageCard.CardState.COMPLETE, false);
                } catch (Exception e) {
                    LOGGER.error("onReceive - content tap of " + type.name(), e);
                }
            }
            // The tap's own intent is sent even when no type matched the id.
            PendingIntent contentTap = intent.getParcelableExtra("CONTENT_TAP");
            if (contentTap != null) {
                try {
                    contentTap.send();
                } catch (PendingIntent.CanceledException e) {
                    LOGGER.error("onReceive - the notification's intent was cancelled", e);
                }
            }
        } else if (type != null) {
            // A dismissal is reported only for a known type.
            MessageManager.getInstance2().notificationDismissed(type);
        }
    }

    private static MessageCard.MessageType findType(int notificationId) {
        for (MessageCard.MessageType type : MessageCard.MessageType.values()) {
            if (type.getNotificationId() == notificationId) {
                return type;
            }
        }
        return null;
    }
}
