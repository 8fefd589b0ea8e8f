/*
 * Handles several app-internal broadcasts in one receiver, switching on the intent action. Before
 * the action is examined, the account is resolved from the intent, falling back to the active or
 * default account. That account is handed to PendingNotificationThread when a message sync
 * finishes or a message fails to send. A dismiss action clears the stored upload notification
 * count and inbox lines, and unknown or null actions do nothing beyond the account lookup.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageCard.CardState;
import com.evernote.messages.MessageCard.MessageType;
import com.evernote.logging.tagged.TaggedLogger;

public class MultiUseReceiver extends BroadcastReceiver {
    static final Object lock = new Object();
    protected static final TaggedLogger logger = TaggedLogger.forClass(MultiUseReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is logged at debug level, including those with a null action.
        logger.debug("onReceive() action=" + action, null);
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount accountFromIntent = accountManager.getAccountFromIntent(intent);
        // The account is resolved for every action, though only the thread-starting cases use it.
        if (accountFromIntent == null) {
            accountFromIntent = accountManager.getActiveOrDefaultAccount();
        }
        if (action != null) {
            switch (action) {
                case "com.obnevio.voicenote.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS":
                    // Both keys are removed in one apply, which writes asynchronously, resetting
                    // the upload notification's counter and its accumulated lines together.
                    Prefs.getAppPrefs(context).edit().remove("upload_count").remove("notification_inbox_lines").apply();
                    break;
                case "com.obnevio.voicenote.action.MESSAGE_SYNC_DONE": {
                    long[] longArrayExtra = intent.getLongArrayExtra("EXTRA_MESSAGE_IDS");
                    if (longArrayExtra != null) {
                        try {
                            if (longArrayExtra.length > 0) {
                                MessageManager instance2 = MessageManager.getInstance2();
                                MessageType messageType3 = MessageType.NEW_CHAT_MESSAGE;
                            }
                        } catch (Exception e) {
                            TaggedLogger taggedLogger3 = logger;
                            StringBuilder builder = new StringBuilder("Failed to show notification:");
                            builder.append("NEW_CHAT_MESSAGE");
                            builder.append("-");
                            builder.append(e.toString());
                            taggedLogger3.debug(builder.toString(), null);
                        }
                    }
                    // The thread is started whether the message ids extra is missing, empty or
                    // populated.
                    new PendingNotificationThread(this, accountFromIntent).start();
                    break;
                }
                case "com.obnevio.voicenote.action.THREAD_STATE_UPDATED": {
                    MessageManager messageManager = MessageManager.getInstance2();
                    MessageType messageType = MessageType.NEW_CHAT_MESSAGE;
                    // Acts only while the new chat message card is in the SHOWN state.
                    if (messageManager.getState(messageType) == CardState.SHOWN) {
                        try {
                            MessageManager messageManager2 = MessageManager.getInstance2();
                            MessageType messageType2 = MessageType.NEW_CHAT_MESSAGE;
                        } catch (Exception e) {
                            TaggedLogger taggedLogger2 = logger;
                            StringBuilder builder = new StringBuilder("Failed to show notification:");
                            builder.append("NEW_CHAT_MESSAGE");
                            builder.append("-");
                            builder.append(e.toString());
                            taggedLogger2.debug(builder.toString(), null);
                        }
                    }
                    break;
                }
                case "com.obnevio.voicenote.action.MESSAGE_SENDING_FAILED":
                    // A failed send starts the same notification thread as a completed sync,
                    // without reading any message ids.
                    new PendingNotificationThread(this, accountFromIntent).start();
                    break;
                default:
                    break;
            }
        }
    }
}
