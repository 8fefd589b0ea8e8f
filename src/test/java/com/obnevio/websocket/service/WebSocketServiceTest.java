/*
 * Runs WebSocketService against a java_websocket server on loopback to check a push round trip.
 * The server records the token header of each handshake, sends one pushed message when a
 * connection opens, and queues every text frame it receives. The test then expects three things:
 * an acknowledgement carrying the message id, a row in the account's websocket table, and a posted
 * notification with the pushed title. The queues and latch carry data from the server's threads to
 * the test thread.
 */
package com.obnevio.websocket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The notification socket that the main screen binds: a pushed message is acknowledged, kept as unread and notified. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aPushedMessageIsAcknowledgedStoredAndNotified() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        CountDownLatch started = new CountDownLatch(1);
        // The id m-1 is what both the acknowledgement and the stored row must carry, and the title
        // is what the notification must show.
        String pushed = "{\"id\":\"m-1\",\"type\":\"10\",\"data\":{\"guid\":\"n-1\",\"title\":\"Transcribed\","
                + "\"content\":\"Your audio is text now\",\"time\":\"" + System.currentTimeMillis() + "\"}}";
        // the push server, on this machine
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // Captures the token header so the test can check which session the service
                // connected with.
                tokens.add(handshake.getFieldValue("token"));
                conn.send(pushed);
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { received.add(message); }
            @Override public void onMessage(WebSocket conn, ByteBuffer message) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            // Counts down once the server is listening, so the test reads the port only after the
            // system has assigned it.
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        ServiceController<WebSocketService> service = null;
        try {
            // Fails the test if the server has not started within 30 seconds.
            assertTrue(started.await(30, TimeUnit.SECONDS));
            AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6301);
            // The service connects to this host and port, so the URL must be set before the
            // service is created.
            account.getSessionInfo().setServiceUrl("http://127.0.0.1:" + server.getPort(), true);

            // what bindWebSocketService's auto-create does
            service = Robolectric.buildService(WebSocketService.class).create();

            // The handshake token must carry the user id, 6301, that was passed to signIn.
            assertEquals("S=s1:U=6301", tokens.poll(30, TimeUnit.SECONDS));
            String ack = received.poll(30, TimeUnit.SECONDS);
            assertNotNull("the message was not acknowledged", ack);
            // The acknowledgement must name message m-1 with clientActionType 0. The ack text
            // becomes the failure message if it does not.
            assertTrue(ack, ack.contains("\"id\":\"m-1\"") && ack.contains("\"clientActionType\":0"));

            NotificationManager notifications = (NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            int rows = 0;
            // Storing and notifying may finish after the acknowledgement. The loop polls until the
            // row exists and a notification is posted, or 30 seconds pass.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                    && (rows == 0 || shadowOf(notifications).getAllNotifications().isEmpty()); Thread.sleep(20)) {
                // try-with-resources closes each pass's cursor before the next query.
                try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT data FROM websocket WHERE id = 'm-1'", null)) {
                    rows = c.getCount();
                }
            }
            assertEquals(1, rows);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Transcribed", shadowOf(shown).getContentTitle().toString());
        } finally {
            if (service != null) {
                // Runs in finally, so a failed assertion still destroys the service and stops the
                // server.
                service.destroy();
            }
            // Waits up to 1000 ms for open connections to close.
            server.stop(1000);
        }
    }
}
