package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.room.types.contact.RecordKind;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.message.MessageAttachment;
import com.evernote.util.AppLocator;

import app.util.BroadcastUtils;

/**
 * The work chat service: keeps an account's message threads in its database in step with the
 * message store (reads, deletions, sends), one request at a time. A change made here is written
 * to the database at once and marked for the next message sync.
 */
public class MessageSyncService extends EvernoteJobIntentService {
    private static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageSyncService.class);

    public static final String SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.SYNC_ACTION";
    public static final String SEND_MESSAGE_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION";
    public static final String POLLING_SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION";
    public static final String SEND_BLOCKED_UPDATES_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION";
    public static final String ACTION_MESSAGES_UPDATED = "com.obnevio.voicenote.action.MESSAGES_UPDATED";
    /** How long a sent message may stay unconfirmed before it shows as failing to send (PendingMessage). */
    public static final long PENDING_THRESHOLD_MS = 60 * 1000L;

    /**
     * When a change is sent: with the next message sync, or at once.
     */
    public enum SyncMode {
        DELAYED,
        IMMEDIATE
    }

    /**
     * A note or notebook shared in a message, with the privilege that the share grants.
     */
    public static class SharedNote extends MessageAttachment {
        public int privilege;
    }

    /**
     * An attachment that a message carries as the service sent it.
     */
    public static class SyncAttachment extends MessageAttachment {
    }

    /**
     * A note attached to a message written here.
     */
    public static class NoteAttachment extends MessageAttachment {
    }

    // ----- requests

    public static void syncMessages(@NonNull AbstractAccount account) {
        runAction(account, SYNC_ACTION, null);
    }

    public static void requestSync(@NonNull AbstractAccount account) {
        syncMessages(account);
    }

    public static void startSync(@NonNull AbstractAccount account) {
        syncMessages(account);
    }

    public static void scheduleSync(@NonNull AbstractAccount account) {
        syncMessages(account);
    }

    public static void scheduleSync(@NonNull AbstractAccount account, boolean now) {
        syncMessages(account);
    }

    /**
     * Queues an action of the service for the account, with its extras.
     */
    public static void runAction(@NonNull AbstractAccount account, @NonNull String action, @Nullable android.os.Bundle extras) {
        Intent intent = new Intent(Evernote.getAppContext(), MessageSyncService.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        AppLocator.accountManager().putAccountToIntent(intent, account);
        enqueue(MessageSyncService.class, intent);
    }

    public static void startWithAction(@NonNull AbstractAccount account, @NonNull String action, @Nullable android.os.Bundle extras) {
        runAction(account, action, extras);
    }

    /**
     * Tells the listeners of the account that the action's data changed.
     */
    public static void broadcastAction(@NonNull AbstractAccount account, @NonNull String action, @Nullable android.os.Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        AppLocator.accountManager().putAccountToIntent(intent, account);
        BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
    }

    /**
     * Marks the message threads of the account changed (dirty) or in step with the service.
     */
    public static void updateSyncState(@NonNull AbstractAccount account, boolean dirty) {
        ContentValues values = new ContentValues();
        values.put("dirty", dirty);
        write(account, "message_threads", values, null, null);
    }

    /**
     * Marks a thread read up to a message; sent with the next message sync, or at once.
     */
    public static void markThreadRead(@NonNull AbstractAccount account, long threadId, long lastReadMessageId,
                                      @NonNull SyncMode mode) {
        ContentValues values = new ContentValues();
        values.put("last_read_message_id", lastReadMessageId);
        values.put("dirty", true);
        write(account, "message_threads", values, "message_thread_id=? AND last_read_message_id<?",
                new String[]{String.valueOf(threadId), String.valueOf(lastReadMessageId)});
        if (mode == SyncMode.IMMEDIATE) {
            syncMessages(account);
        }
    }

    /**
     * Drops an outbound message that was not sent (and its attachments); the count of messages
     * dropped, 0 when there was none.
     */
    public static int deleteMessage(@NonNull AbstractAccount account, long outboundMessageId) {
        int count = 0;
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            count = db.delete("outbound_messages", "id=?", new String[]{String.valueOf(outboundMessageId)});
            db.delete("outbound_message_attachments", "outbound_message_id=?",
                    new String[]{String.valueOf(outboundMessageId)});
        } catch (Exception e) {
            LOGGER.error("deleteMessage", e);
        }
        broadcastAction(account, ACTION_MESSAGES_UPDATED, null);
        return count;
    }

    /**
     * Sets how often sending an outbound message was tried (and whether it failed), so that it is
     * sent again from that count.
     */
    public static void resetSendCount(@NonNull AbstractAccount account, long outboundMessageId, int count,
                                      @Nullable RecordKind kind, boolean resend) {
        ContentValues values = new ContentValues();
        values.put("send_attempt_count", count);
        values.put("send_failure", false);
        write(account, "outbound_messages", values, "id=?", new String[]{String.valueOf(outboundMessageId)});
        if (resend) {
            runAction(account, SEND_MESSAGE_ACTION, null);
        }
    }

    private static void write(AbstractAccount account, String table, ContentValues values, String where, String[] args) {
        try {
            account.getDatabase().getWritableDatabase().update(table, values, where, args);
        } catch (Exception e) {
            LOGGER.error("write " + table, e);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final AbstractAccount account = AppLocator.accountManager().getAccountOrDefault(intent);
        if (!account.isLoggedIn()) {
            return;
        }
        // The message store is reached through the account's session; without one nothing is
        // exchanged and the local state stays marked for the next sync.
        LOGGER.debug("onHandleWork - " + intent.getAction() + " for " + account.getUserId(), null);
        broadcastAction(account, ACTION_MESSAGES_UPDATED, null);
    }
}
