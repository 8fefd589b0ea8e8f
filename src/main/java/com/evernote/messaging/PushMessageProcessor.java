/*
 * Takes real-time push payloads delivered as Bundles and handles them one at a time on a single
 * daemon worker thread, keeping the device awake with a partial wake lock in the meantime.
 * `enqueueMessage` acquires the wake lock under `lock` and queues `processMessage`.
 * `processMessage` finds the account, decodes the payload (decrypting it with AES if it arrived
 * encrypted) and reads a Thrift `RealTimeNotification`. It then either parks the notification
 * under a local id for `MessageSyncService` to fetch through `takeNotification`, or falls back to
 * a plain message sync. Its finally block releases the wake lock once no tasks remain queued.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.android.encryption.EncryptionUtils;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messages2.MessageNotification;
import com.evernote.messages2.RealTimeNotification;
import com.evernote.messages.ByteArrayInputTransport;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.binary.TBinaryProtocolFactory;
import com.evernote.util.AppLocator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Receives real-time messaging pushes and processes them on a single background thread.
 */

public class PushMessageProcessor {

    protected static final TaggedLogger logger;
    /**
     * Created lazily by `getInstance`.
     */
    private static PushMessageProcessor instance;

    static {
        String simpleName = PushMessageProcessor.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Guards the wake lock and pairs the queue-empty check in `processMessage` with queueing in
     * `enqueueMessage`, so a message queued during that check cannot lose its wake lock.
     */
    private final Object lock = new Object();

    /**
     * Created on the first enqueue; it is not reference-counted, so one release drops it however
     * many times it was acquired.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Key for the next parked notification; starts at 0 and is advanced only on the worker thread.
     */
    private int nextLocalId;
    /**
     * Holds notifications between `processMessage` and `MessageSyncService` calling
     * `takeNotification`; an entry is removed when taken, so each can be taken once.
     */
    private Map<Integer, MessageNotification> pendingNotifications = new HashMap<>();
    private Context context = Evernote.getAppContext();
    /**
     * No core threads, at most one thread and an unbounded queue, so tasks run one by one in
     * arrival order; the thread ends after 10 idle seconds and, being a daemon, does not keep the
     * process alive.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setDaemon(true);
                    thread.setName("PushMessageProcessor");
                    return thread;
                }
            });

    private PushMessageProcessor() {
    }

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized PushMessageProcessor getInstance() {
        if (instance == null) {
            instance = new PushMessageProcessor();
        }
        return instance;
    }

    /**
     * Gets the messageNotification that comes from this particular push that is marked by the id provided
     */
    public MessageNotification takeNotification(int localID) {
        // Returns null for an id that was never parked or has already been taken.
        return pendingNotifications.remove(Integer.valueOf(localID));
    }

    /**
     * Parses the push payload in {@code bundle} and hands its message notification to
     * {@link MessageSyncService}. Releases the wake lock once the queue is empty.
     */
    protected void processMessage(final Bundle bundle) {
        try {
            AbstractAccount account;
            try {
                // A missing or non-numeric "u" makes `parseInt` throw, so the message is dropped.
                int uid = Integer.parseInt(bundle.getString("u"));
                account = AppLocator.accountManager().findAccount(uid);
            } catch (Exception e) {
                logger.error("Couldn't even parse user id for message, dropping [][][][][][][][][][][][][][][][][][][][][[][]", e);
                return;
            }
            if (account == null) {
                logger.error("Message received for an account not on device, dropping it [][][][][][][][][][][][][][][][][][][][][[][]", null);
                return;
            }
            MessageSyncService.updateSyncState(account, false);
            try {
                String msg = bundle.getString("p");
                String encMsg = bundle.getString("e");
                boolean isEncrypted = false;
                // A non-empty encrypted payload in "e" takes precedence over the plain one in "p".
                if (!TextUtils.isEmpty(encMsg)) {
                    msg = encMsg;
                    isEncrypted = true;
                }
                byte[] content = EncryptionUtils.decode(msg, 0);
                if (isEncrypted) {
                    // Kept outside the try so the catch can tell a missing secret (sync instead)
                    // from a decryption failure (drop the message).
                    byte[] secret = null;
                    try {
                        secret = account.getSessionInfo().getGcmSharedSecret();
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        SecretKeySpec key = new SecretKeySpec(secret, "AES");
                        // The IV is fixed rather than carried in the payload, so the sender must
                        // encrypt with the same IV and the account's shared secret.
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
                        content = cipher.doFinal(content);
                    } catch (Exception e) {
                        if (secret == null) {
                            logger.error("Couldn't parse push message because of missing secret, just sync", e);
                            MessageSyncService.syncMessages(account);
                            return;
                        } else {
                            logger.error("Couldn't parse push message so dropping", e);
                            return;
                        }
                    }
                }
                // The decrypted or plain bytes are read as a Thrift binary-encoded
                // `RealTimeNotification`.
                ByteArrayInputTransport tt = new ByteArrayInputTransport(content);
                TProtocol tp = new TBinaryProtocolFactory().getProtocol(tt);
                RealTimeNotification readers = new RealTimeNotification();
                readers.read(tp);
                if (!readers.isSetMessageNotification()) {
                    logger.error("RealTimeNotification didn't have a message notification, dropping [][][][][][][][][][][][][][][][][][][][][[][]", null);
                    return;
                }
                MessageNotification messageNotification = readers.getMessageNotification();
                // A notification carrying a sync chunk or a previous event id is passed to
                // `MessageSyncService` by its local id in the intent, and the service fetches it
                // with `takeNotification`.
                if (messageNotification.isSetSyncChunk() || messageNotification.isSetPreviousEventId()) {
                    int thisLocalId = nextLocalId;
                    nextLocalId++;
                    pendingNotifications.put(thisLocalId, messageNotification);
                    Intent intent = new Intent();
                    AppLocator.accountManager().putAccountInIntent(intent, account);
                    intent.setAction("com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION");
                    intent.putExtra("EXTRA_LOCAL_NOTIFICATION_ID", thisLocalId);
                    EvernoteJobIntentService.enqueue(MessageSyncService.class, intent);
                    logger.info("Successfully processed message", null);
                } else {
                    // Just sync if we actually got a notification but there was nothing in it.
                    logger.debug("empty MessageNotification received, will just sync !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
                    MessageSyncService.syncMessages(account);
                }
            } catch (Throwable e) {
                logger.error("Error Processing message so will sync messages [][][][][][][][][][][][][][][][][][][][][[][]", e);
                MessageSyncService.syncMessages(account);
            }
        } finally {
            // This runs on every path, early returns included; if more tasks are queued the lock
            // is kept for them, otherwise it is released.
            synchronized (lock) {
                if (executor.getQueue().isEmpty()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Queues the bundle for {@link #processMessage(Bundle)}, holding a wake lock meanwhile.
     */
    public void enqueueMessage(final Bundle bundle) {
        // Holding `lock` while queueing ensures the finally block in `processMessage` sees this
        // task in the queue, or has already released before this acquire runs.
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake: pushMessageProcessor");
                wakeLock.setReferenceCounted(false);
                // Don't hold the wake lock for more than 30 sec.
                wakeLock.acquire(30 * 1000);
            } else if (!wakeLock.isHeld()) {
                // Re-acquired after a release or a timeout; if the lock is still held, its
                // 30-second limit is not extended.
                wakeLock.acquire(30 * 1000);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    processMessage(bundle);
                }
            });
        }
    }
}
