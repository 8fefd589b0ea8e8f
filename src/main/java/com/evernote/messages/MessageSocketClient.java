/*
 * Keeps one web socket connection per user id to a real-time messaging server, and connects only
 * while GCM push is unavailable. getInstance caches one client per user and starts a single shared
 * looper thread; refreshRegistration, disconnect and the ping timer post messages to that thread,
 * whose handler calls the internal methods there. A connection moves from Disconnected to
 * Connecting in internalRefreshRegistration, to Authenticating when onOpen sends the auth token,
 * and to Connected when the auth result arrives; a close or internalDisconnect returns it to
 * Disconnected. Once connected, binary messages go to PushMessageProcessor and pings repeat at the
 * server-given frequency.
 */
package com.evernote.messages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.evernote.android.encryption.EncryptionUtils;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.UsnStore;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.messages2.AuthenticationResult;
import com.evernote.messages2.RealTimeAuthentication;
import com.evernote.messages2.RealTimeNotification;
import com.evernote.messages2.RealTimeRequest;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.binary.TBinaryProtocolFactory;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the observer of the WebSocketConnection it owns, so each callback below works on this
 * user's state.
 */
public class MessageSocketClient implements WebSocketConnection.Observer {
    protected static final TaggedLogger LOG = new TaggedLogger(MessageSocketClient.class.getSimpleName(), null);
    protected static final boolean DEBUG = EvernoteWebSocketService.DEBUG;
    /**
     * Back-off window: after ten connect attempts, further attempts are skipped until this long
     * has passed since the tenth.
     */
    private static final long REFRESH_INTERVAL = TimeUnit.HOURS.toMillis(12);
    /**
     * Volatile because it is read and written from more than one thread, the callers of the public
     * methods and the looper thread among them.
     */
    private volatile ConnectionState state = ConnectionState.Disconnected;
    /**
     * One client per user id, guarded by the class lock taken in getInstance and getCached.
     */
    protected static SparseArray<MessageSocketClient> instances = new SparseArray<>();
    /*singleton looper thread*/private static volatile SocketLooperThread workerThread;
    protected int userId;  //the userId this object is exclusively responsible for
    private int pingFrequency;  //the frequency at which the caller has to ping the web socket server ... the result from the authentication packet
    private final WebSocketConnection webSocket = new WebSocketConnection();  //the web socket object
    /**
     * Counted by internalRefreshRegistration; zeroed on successful authentication or when the
     * back-off window expires.
     */
    private int connectAttemptCount;
    /**
     * Time of the tenth attempt, or 0 while no back-off window is open.
     */
    private long firstConnectAttemptTime;

    private Context context;

    public MessageSocketClient(int userId) {
        this.userId = userId;
    }

    /**
     * Synchronized so that two callers for the same user get the same client and only one looper
     * thread is started.
     */
    public static synchronized MessageSocketClient getInstance(int userId) {
        MessageSocketClient instance = instances.get(userId);
        if (instance == null) {
            instance = new MessageSocketClient(userId);
            instances.put(userId, instance);
        }
        if (workerThread == null) {
            workerThread = new SocketLooperThread();
            workerThread.start();
        }
        return instances.get(userId);
    }

    private static synchronized MessageSocketClient getCached(int userId) {
        return instances.get(userId);
    }

    /**
     * Runs all socket work for every user on one looper; messages carry the user id in arg1, with
     * what 1 meaning ping, 2 refresh and 3 disconnect.
     */
    private static final class SocketLooperThread extends Thread {
        private final Object mutex = new Object();
        // user ids whose refresh was asked for before the looper started
        private final java.util.Set<Integer> pendingRefreshes = new java.util.HashSet<>();
        /**
         * Volatile because it is set in run on the looper thread and read by callers on other
         * threads.
         */
        private volatile Handler handler;

        SocketLooperThread() {
        }

        /**
         * Posts a disconnect request to the looper thread.
         */
        public void requestDisconnect(int userId) {
            // Disconnect and ping requests made before run creates the handler are logged and
            // dropped; only refreshes are kept for later.
            if (handler == null) {
                LOG.error("Tried to disconnect, but no handler.  How did this happen?", null);
                return;
            }
            // handleMessage looks up the account by arg1
            handler.sendMessage(handler.obtainMessage(3, userId, 0));
        }

        /**
         * Posts a ping request to the looper thread, delayed by the given interval.
         *
         * @param pingIntervalSeconds the ping interval in seconds
         */
        public void schedulePing(int userId, int pingIntervalSeconds) {

            if (handler == null) {
                LOG.error("Tried to ping, but no handler.  How did this happen?", null);
                return;
            }
            // handleMessage reads arg1 for the account and takes the next interval from the
            // client's pingFrequency.
            handler.sendMessageDelayed(handler.obtainMessage(1, userId, 0, Integer.valueOf(pingIntervalSeconds)), TimeUnit.SECONDS.toMillis(pingIntervalSeconds));
        }

        /**
         * Posts a refresh registration request to the looper thread. If the handler is not
         * ready yet, the request is remembered and sent once the looper starts.
         */
        public void requestRefreshRegistration(int userId) {
            // The mutex pairs with the block in run(). Either the handler is already visible here,
            // or the user id is kept before run() checks it, so a refresh requested before the
            // looper starts is not lost.
            synchronized (mutex) {
                if (handler == null) {
                    if (DEBUG) {
                        LOG.debug("Refresh registration ... handler not ready", null);
                    }
                    // A Set, so repeated early requests for one user collapse into a single
                    // refresh.
                    pendingRefreshes.add(userId);
                    return;
                }
            }
            handler.sendMessage(handler.obtainMessage(2, userId, 0));
        }

        @Override
        public void run() {
            // Must come before the Handler is built, since the Handler binds to this thread's
            // looper.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (DEBUG) {
                        LOG.debug("LooperThread handleMessage of " + msg.what, null);
                    }
                    // Messages for a user whose account is no longer present stop here.
                    AbstractAccount account = AppLocator.accountManager().getAccount(msg.arg1);
                    if (account == null) {
                        if (DEBUG) {
                            LOG.debug("LooperThread no account", null);
                        }
                        return;
                    }

                    switch (msg.what) {
                        case 1:  //time to ping the server
                            getCached(account.getUserId()).ping();
                            break;
                        case 2: //refresh the registration
                            getCached(account.getUserId()).internalRefreshRegistration();
                            break;
                        case 3: //disconnect the web socket
                            getCached(account.getUserId()).internalDisconnect();
                            break;
                        default: {
                            LOG.error("Looper received an unexpected message: " + msg.what, null);
                            break;
                        }
                    }
                }
            };
            // Runs after handler is assigned, so the re-entrant requestRefreshRegistration call
            // finds a handler and posts immediately. The Java monitor is reentrant, so taking the
            // mutex again is fine.
            synchronized (mutex) {
                for (Integer userId : pendingRefreshes) {
                    if (DEBUG) {
                        LOG.debug("Looper thread ready and requesting refresh registration", null);
                    }
                    requestRefreshRegistration(userId);
                }
                pendingRefreshes.clear();
            }
            // Blocks for the life of the thread, dispatching posted and delayed messages to
            // handleMessage.
            Looper.loop();
        }
    }

    private enum ConnectionState {
        Disconnected,
        Connecting,
        Authenticating,
        Connected
    }

    /**
     * Returns true only when the newest sent_at in the messages table is later than two days
     * before now; a missing context, account or result row gives false. sent_at is compared with
     * System.currentTimeMillis, so with now at 1,000,000,000 ms the cutoff is 1,000,000,000 minus
     * 172,800,000, that is 827,200,000, and a newest sent_at of 900,000,000 counts as recent.
     */
    private boolean haveRecentMessages() {
        if (context == null) {
            LOG.error("haveRecentMessages mContext is null", null);
            return false;
        }
        AbstractAccount account = AppLocator.accountManager().getAccount(userId);
        if (account == null) {
            LOG.error("haveRecentMessages account is null for user id: " + userId, null);
            return false;
        }
        boolean ret = false;
        String[] cols = new String[]{"max(sent_at)"};
        Cursor cur = null;
        try {
            cur = account.getNotebookProvider().query(NoteProviderUris.Messages.messages, cols, null, null, null);
            if (cur.moveToNext()) {
                String sentAtStr = cur.getString(0);
                if (DEBUG) {
                    LOG.debug("recentMessages sentAt is:" + sentAtStr, null);
                }
                long sentAt = Long.parseLong(sentAtStr);
                // two days ago
                long cutoff = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(2, TimeUnit.DAYS);
                if (DEBUG) {
                    LOG.debug("recentMessages cutoff is:" + cutoff, null);
                }
                ret = sentAt > cutoff;
            } else {
                if (DEBUG) {
                    LOG.debug("recentMessages Cannot get max sentAt ...", null);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return ret;
    }

    /**
     * Continues the handshake only from Connecting; without session info the client drops back to
     * Disconnected, and any other state leaves the open unanswered.
     */
    @Override
    public void onOpen() {
        if (DEBUG) {
            LOG.debug("onOpen called", null);
        }
        //send authentication
        AbstractAccount authAccount = AppLocator.accountManager().getAccount(userId);
        AppAccountInfo info = authAccount == null ? null : authAccount.getSessionInfo();
        if (info == null) {
            LOG.error("sendRealTimeAuth: Not logged in!", null);
            state = ConnectionState.Disconnected;
            return;
        }
        if (state != ConnectionState.Connecting) {
            LOG.error("sendRealTimeAuth: state is " + state, null);
            return;
        }
        // Set before sending so that the reply is parsed as an authentication result in
        // onBinaryMessage.
        state = ConnectionState.Authenticating;
        RealTimeRequest request = new RealTimeRequest();
        RealTimeAuthentication auth = new RealTimeAuthentication();
        auth.setAuthenticationToken(info.getAuthToken());
        request.setRealTimeAuthentication(auth);
        // Serializes the Thrift request with the binary protocol into an in-memory buffer, then
        // sends those bytes as one binary message.
        ByteArrayOutputTransport transport = new ByteArrayOutputTransport();
        TProtocol oprot = (new TBinaryProtocolFactory()).getProtocol(transport);
        try {
            request.write(oprot);
            byte[] authData = transport.buffer.toByteArray();

            if (DEBUG) {
                LOG.debug("Sending authentication", null);
            }
            webSocket.sendBinaryMessage(authData);
        } catch (TException e) {
            LOG.error("Cannot send real time auth", e);
            state = ConnectionState.Disconnected;
        }
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
        LOG.error("Received unexpected raw text message of length: " + payload.length, null);
    }

    @Override
    public void onPong() {
        if (DEBUG) {
            LOG.debug("Pong received", null);
        }
    }

    /**
     * Called when a binary message arrives from the web socket server.
     *
     * @param payload the data portion of the notification sent by Web Socket Server.
     */
    @Override
    public void onBinaryMessage(byte[] payload) {
        if (DEBUG) {
            LOG.debug("Received binary message of length " + payload.length + ", state is " + state, null);
        }
        AbstractAccount account = AppLocator.accountManager().getAccount(userId);
        if (account == null) {
            LOG.error("Received binary message, but not logged in", null);
            return;
        }

        // When Connected, the raw payload is encoded into a string and handed on in a Bundle under
        // key p, with the user id as a decimal string under key u.
        if (state == ConnectionState.Connected) {
            if (DEBUG) {
                LOG.debug("State is connected.  Passing the message to PushMessageProcessor", null);
            }
            Bundle notification = new Bundle();
            notification.putString("p", EncryptionUtils.encode(payload));
            notification.putString("u", "" + account.getUserId());
            PushMessageProcessor.getInstance().enqueueMessage(notification);
        } else if (state == ConnectionState.Authenticating) {
            if (context == null) {
                LOG.error("processAuthenticationResponse mContext is null", null);
                return;
            }
            if (DEBUG) {
                LOG.debug("Looking for an authentication response", null);
            }
            try {
                ByteArrayInputTransport transport = new ByteArrayInputTransport(payload);
                TProtocol iprot = (new TBinaryProtocolFactory()).getProtocol(transport);
                RealTimeNotification notification = new RealTimeNotification();
                notification.read(iprot);

                // Any other notification type is dropped and the state stays Authenticating, so
                // the next binary message is again read as a possible auth result.
                if (!notification.isSetAuthenticationResult()) {
                    LOG.error("Got a notification that wasn't an authentication result, when that is what we were expecting", null);
                    return;
                }
                if (DEBUG) {
                    LOG.debug("Received authentication result. Moving to Connected state", null);
                }
                // State is set before the first ping is scheduled, because the check below
                // requires Connected.
                state = ConnectionState.Connected;
                MessageSyncService.scheduleSync(account, false);
                // Successful authentication clears the connect back-off counters.
                connectAttemptCount = 0;
                firstConnectAttemptTime = 0;
                AuthenticationResult authResultNotification = notification.getAuthenticationResult();
                // pingFrequency is in seconds; when it is absent, zero or negative, no ping is
                // scheduled, and when absent the previous field value is kept.
                if (authResultNotification.isSetPingFrequency()) {
                    pingFrequency = authResultNotification.getPingFrequency();
                    if (DEBUG) {
                        LOG.debug("ping frequency is " + pingFrequency, null);
                    }
                    if (state == ConnectionState.Connected && pingFrequency > 0) {
                        workerThread.schedulePing(userId, pingFrequency);
                    }
                }


                if (authResultNotification.isSetUserMaxMessageEventId()) {
                    long serverMaxMessageEventId = authResultNotification.getUserMaxMessageEventId();
                    long myMaxLmessageEventId = UsnStore.getMaxMessageEventId(account);
                    if (DEBUG) {
                        LOG.debug("server maxMessageEventId is " + serverMaxMessageEventId + " and local one is " + myMaxLmessageEventId, null);
                    }
                    // For example, a local id of 40 against a server id of 45 starts a sync, while
                    // an equal or higher local id does not.
                    if (myMaxLmessageEventId < serverMaxMessageEventId) {
                        if (DEBUG) {
                            LOG.debug("Initiating sync because we are behind", null);
                        }
                        //now synchronize until we ended at the max
                        MessageSyncService.startSync(account);
                    }
                }
                if (DEBUG) {
                    LOG.debug("Processed authentication response", null);
                }
            } catch (TException e) {
                LOG.error("Cannot decode real time notification.  Ignoring it", e);
            }
        } else {
            // Reached in Disconnected or Connecting, where no message is expected.
            LOG.error("Received a push message notification when one wasn't expected. State is " + state, null);
        }
    }

    @Override
    public void onTextMessage(String payload) {
        String prefix = "Received unexpected text message: ";
        LOG.error(prefix + payload, null);
    }

    @Override
    public void onClose(WebSocketConnection.CloseReason code, String reason) {
        LOG.error("onClose called with " + code + " / " + reason, null);
        // Any close, including one while connecting or authenticating, returns to Disconnected so
        // that a later refresh can connect again.
        state = ConnectionState.Disconnected;
    }

    /**
     * Disconnects the web socket from a thread.
     */
    public void disconnect() {
        if (context == null) {
            LOG.error("disconnect mContext is null", null);
            return;
        }
        if (DEBUG) {
            LOG.debug("disconnect invoked", null);
        }
        // Posts only when GCM push is unavailable and the state reads Disconnected; the looper
        // then closes the socket if it is still connected.
        if (!EvernoteGCM.getInstance().isAvailable()) {
            if (state == ConnectionState.Disconnected) {
                workerThread.requestDisconnect(userId);
            }
        }
    }

    /**
     * Actually disconnect the web socket.
     */
    protected void internalDisconnect() {
        if (webSocket.isConnected()) {
            if (DEBUG) {
                LOG.debug("disconnect disconnecting connection", null);
            }
            webSocket.disconnect();
        }
        // State is reset even when the socket was not connected.
        state = ConnectionState.Disconnected;
    }

    /**
     * Sends a ping to the server and schedules the next one.
     */
    protected void ping() {
        if (DEBUG) {
            LOG.debug("Pinging", null);
        }
        // A ping timer that fires after the connection dropped becomes a reconnect attempt, and no
        // further ping is scheduled from this branch.
        if (state != ConnectionState.Connected) {
            LOG.error("trying to ping but not connected", null);
            internalRefreshRegistration();
            return;
        }
        webSocket.sendPing();
        // Reschedules itself, giving a ping every pingFrequency seconds while Connected; once the
        // state changes, the next run takes the branch above.
        if (state == ConnectionState.Connected && pingFrequency > 0) {
            workerThread.schedulePing(userId, pingFrequency);
        }
    }

    /**
     * Creates or refreshes the connection between this client and the web socket server.
     */
    protected void internalRefreshRegistration() {
        // Reads the field once into a local so the null check and the later use see the same
        // context.
        Context context = this.context;
        if (context == null) {
            LOG.error("internalRefreshRegistration mContext is null", null);
            return;
        }
        //obtain the account from userId...only one account is available per web socket
        AbstractAccount account = AppLocator.accountManager().getAccount(userId);
        if (account == null) {
            LOG.error("refreshRegistration: Not logged in!", null);
            return;
        }
        try {
            // Only a Disconnected client connects, so a refresh queued twice, or posted while a
            // connection is in progress or live, does nothing.
            if (state != ConnectionState.Disconnected) {
                if (DEBUG) {
                    LOG.debug("refreshRegistration doing nothing because state is " + state, null);
                }
                return;
            }
            if (EvernoteGCM.getInstance().isAvailable()) {
                if (DEBUG) {
                    LOG.debug("refreshRegistration doing nothing because GCM is available", null);
                }
                return;
            }
            // Attempts one to nine go straight through. The tenth, at time T, records T and is
            // skipped, as is every later one before T plus twelve hours; the first attempt after
            // that zeroes both counters and proceeds, so counting starts again from one. The count
            // also grows for attempts later stopped by the recent-messages check.
            if (++connectAttemptCount >= 10) {
                if (firstConnectAttemptTime == 0) {
                    firstConnectAttemptTime = System.currentTimeMillis();
                }
                if (firstConnectAttemptTime >= System.currentTimeMillis() - REFRESH_INTERVAL) {
                    if (DEBUG) {
                        LOG.debug("refreshRegistration doing nothing because mConnectAttemptCount is " + connectAttemptCount, null);
                    }
                    return;
                } else {
                    firstConnectAttemptTime = 0;
                    connectAttemptCount = 0;
                    if (DEBUG) {
                        LOG.debug("refreshRegistration reset connection attempt count", null);
                    }
                }
            }
            // With no message sent in the last two days, no socket is opened.
            if (!haveRecentMessages()) {
                if (DEBUG) {
                    LOG.debug("refreshRegistration doing nothing because no recent messages", null);
                }
                return;
            }
            // Set before the URL lookup; a missing URL resets it to Disconnected before returning,
            // so later refresh attempts can try again.
            state = ConnectionState.Connecting;
            String endpoint = account.getSessionInfo().getWebSocketUrl();
            if (endpoint == null) {
                // A null URL triggers one refresh of the session URLs and a second read before
                // giving up.
                EvernoteService.getSession2(context, account.getSessionInfo()).refreshUrls();
                endpoint = account.getSessionInfo().getWebSocketUrl();
                if (endpoint == null) {
                    LOG.error("No web socket uri!", null);
                    state = ConnectionState.Disconnected;
                    return;
                }
            }
            // URI.create throws IllegalArgumentException for a malformed URL, and the catch below
            // turns that back into Disconnected.
            URI uri = URI.create(endpoint);
            // Passes this client as observer, so onOpen, onBinaryMessage and onClose drive the
            // remaining states.
            webSocket.connect(uri, this);
        } catch (Exception e) {

            // Any failure while connecting leaves the client Disconnected so that a later refresh
            // can try again.
            LOG.info("Error initializing web sockets", e);
            state = ConnectionState.Disconnected;
        }

    }

    /**
     * Requests a refresh of the web socket registration on the looper thread.
     */
    public void refreshRegistration() {
        // These checks filter on the caller's thread; internalRefreshRegistration repeats the
        // state and GCM checks on the looper, because both can change before the posted message
        // runs.
        if (context == null) {
            LOG.error("refreshRegistration mContext is null", null);
            return;
        }
        if (!EvernoteGCM.getInstance().isAvailable()) {
            if (state == ConnectionState.Disconnected) {
                workerThread.requestRefreshRegistration(userId);
            }
        }
    }

    /**
     * Must be set before refreshRegistration, disconnect or a connection attempt do anything,
     * since each returns early while the context is null.
     */
    public void setContext(Context context) {
        if (DEBUG) {
            LOG.debug("Context set to " + context, null);
        }
        this.context = context;
    }
}
