/*
 * Wraps a Java-WebSocket client. connect and disconnect swap or drop the single Client under the
 * object's lock, while the volatile field lets isConnected and the send methods read it without
 * locking. Each Client keeps the observer it was created with and turns the library's callbacks
 * into Observer calls, mapping the close code to a CloseReason.
 */
package com.evernote.messages;

import com.evernote.logging.tagged.TaggedLogger;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * The web socket to the realtime messaging server (on Java-WebSocket): one connection at a time,
 * whose events go to one observer.
 */
public class WebSocketConnection {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(WebSocketConnection.class);

    /** Why a connection closed. */
    public enum CloseReason {
        NORMAL,
        CANNOT_CONNECT,
        CONNECTION_LOST,
        PROTOCOL_ERROR,
        SERVER_ERROR
    }

    /** Told of what happens on the connection, on the connection's own thread. */
    public interface Observer {
        void onOpen();

        void onRawTextMessage(byte[] payload);

        void onPong();

        void onBinaryMessage(byte[] payload);

        void onTextMessage(String payload);

        void onClose(CloseReason reason, String message);
    }

    /**
     * Null before the first connect and after disconnect; replaced on each connect.
     */
    private volatile Client client;

    /** Opens a connection to the uri in the background, closing any earlier one. */
    public synchronized void connect(URI uri, Observer observer) {
        // Closing the old client first keeps at most one connection in use; it keeps its own
        // observer, so anything it still reports goes to that observer and not to the new one.
        if (client != null) {
            client.close();
        }
        client = new Client(uri, observer);
        client.connect();
    }

    public boolean isConnected() {
        // Read once into a local, so a concurrent disconnect that nulls the field between the
        // check and isOpen can't throw.
        Client current = client;
        return current != null && current.isOpen();
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.close();
            // Cleared so that isConnected turns false and a later connect has nothing old to
            // close.
            client = null;
        }
    }

    public void sendBinaryMessage(byte[] payload) {
        client.send(payload);
    }

    public void sendPing() {
        client.sendPing();
    }

    private static final class Client extends WebSocketClient {
        private final Observer observer;
        /**
         * Set once the handshake succeeds; onClose uses it to tell a failed connect from a lost
         * connection.
         */
        private boolean opened;

        Client(URI uri, Observer observer) {
            super(uri);
            this.observer = observer;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            observer.onOpen();
        }

        @Override
        public void onMessage(String message) {
            observer.onTextMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copies the bytes between position and limit; get advances the buffer's position by
            // that many, so a 5-byte payload leaves remaining() at 0.
            byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            observer.onBinaryMessage(payload);
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata frame) {
            observer.onPong();
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            CloseReason closeReason;
            // Without an open, every close counts as CANNOT_CONNECT whatever its code. After an
            // open, NORMAL, PROTOCOL_ERROR or REFUSE, and ABNORMAL_CLOSE or NEVER_CONNECTED map to
            // their reasons, and any other code, for example GOING_AWAY, becomes SERVER_ERROR.
            if (!opened) {
                closeReason = CloseReason.CANNOT_CONNECT;
            } else if (code == CloseFrame.NORMAL) {
                closeReason = CloseReason.NORMAL;
            } else if (code == CloseFrame.PROTOCOL_ERROR || code == CloseFrame.REFUSE) {
                closeReason = CloseReason.PROTOCOL_ERROR;
            } else if (code == CloseFrame.ABNORMAL_CLOSE || code == CloseFrame.NEVER_CONNECTED) {
                closeReason = CloseReason.CONNECTION_LOST;
            } else {
                closeReason = CloseReason.SERVER_ERROR;
            }
            observer.onClose(closeReason, reason);
        }

        @Override
        public void onError(Exception e) {
            // Errors are only logged here; the observer is not told of them by this method.
            LOG.error("web socket error", e);
        }
    }
}
