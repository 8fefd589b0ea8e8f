/*
 * Starts a local WebSocket server on a free port, points an account's socket URL at it, inserts a
 * message stamped now, and calls EvernoteWebSocketService.refresh for every account. The first
 * binary frame the server receives is decoded as a Thrift RealTimeRequest, and its authentication
 * token is returned. The two tests use this to check that the token belongs to the account passed
 * in, including when another account signed in later is the current one. A latch and a blocking
 * queue hand the server thread's events to the test thread.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.messages2.RealTimeRequest;
import com.evernote.thrift.protocol.binary.TBinaryProtocolFactory;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's socket refresh opens the account's message socket and authenticates it with the account's token. */
@RunWith(RobolectricTestRunner.class)
public class MessageSocketClientTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void anAccountWithRecentMessagesOpensItsSocketAndSendsItsToken() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4741);
        // The expected token carries the same user id that was passed to signIn.
        assertEquals("S=s1:U=4741", tokenSentOnRefresh(account));
    }

    @Test
    public void aSocketOfAnAccountThatIsNotCurrentSendsItsOwnToken() throws Exception {
        // two accounts: the one signed in last is the current one, the first has the recent message
        AppPrefs.TestPrefs.overrideLoginMultiAccountRestrictions.set(true);
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4751);
        AccountInfoPreferenceFragmentTest.signIn(4752);
        // The expected token is that of 4751, not 4752, so the socket must take the token from its
        // own account's session and not from the current account.
        assertEquals("S=s1:U=4751", tokenSentOnRefresh(account));
    }

    /** Gives the account a message of today and a realtime server on this machine, refreshes the sockets, and returns the token that the server got. */
    private static String tokenSentOnRefresh(AbstractAccount account) throws Exception {
        // Receives binary frames on the server's thread; the test thread waits for the first frame
        // with a timed poll.
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        final CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, and getPort() reports the bound port once the
        // server has started.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { }
            // Copies the buffer's remaining bytes into their own array, so the queued frame does
            // not depend on the buffer's later position.
            @Override public void onMessage(WebSocket conn, ByteBuffer message) {
                byte[] bytes = new byte[message.remaining()];
                message.get(bytes);
                received.add(bytes);
            }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        try {
            // onStart counts the latch down once the server is listening, so the port written into
            // the URL below is already bound.
            assertTrue(started.await(10, TimeUnit.SECONDS));
            account.getSessionInfo().setWebSocketUrl("ws://127.0.0.1:" + server.getPort() + "/", false);
            // a message of today: the socket is worth opening
            account.getDatabase().getWritableDatabase().execSQL(
                    "INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, body) VALUES (1, 40, 8, ?, '<msg>hi</msg>')",
                    new Object[]{System.currentTimeMillis()});

            // what the app does for its accounts (Evernote.onEnterForeground)
            EvernoteWebSocketService.refresh(RuntimeEnvironment.getApplication(), AppLocator.accountManager().getAccounts());

            // A null result after 20 seconds means no frame arrived, and the assertion message
            // reports that.
            byte[] auth = received.poll(20, TimeUnit.SECONDS);
            assertNotNull("the socket sent no authentication", auth);
            RealTimeRequest request = new RealTimeRequest();
            // The first frame is decoded with the binary protocol; the test treats it as the
            // authentication request.
            request.read(new TBinaryProtocolFactory().getProtocol(new ByteArrayInputTransport(auth)));
            return request.getRealTimeAuthentication().getAuthenticationToken();
        } finally {
            // The stop is in a finally block, so the server shuts down even when an assertion
            // fails and its port and threads do not carry into the next test.
            server.stop(1000);
        }
    }
}
