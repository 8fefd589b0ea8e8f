/*
 * Runs a small HTTP server on a loopback socket where /old answers with a redirect to /new and any
 * other path answers with the text "moved here". It checks that asking HttpClients for a client
 * that does not follow redirects leaves the default client still following them. Each accepted
 * connection is served on its own thread. When the try block closes the server socket, accept
 * throws and the acceptor thread ends.
 */
package com.evernote.util.condition;

import static org.junit.Assert.assertEquals;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;

/** The app's HTTP clients: each one keeps the settings its caller asked for. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
        // Starts each test without any clients kept from earlier tests.
        HttpClients.clearClients();
    }

    @Test
    public void theDefaultClientFollowsARedirectAfterAClientThatDoesNot() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(4941);
        // Port 0 lets the system pick a free port. The backlog is 10, and only loopback
        // connections are accepted.
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket connection = server.accept();
                        new Thread(() -> answer(connection)).start();
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            acceptor.start();
            String base = "http://127.0.0.1:" + server.getLocalPort();

            // the choice screen's preload asks first for a client that neither retries nor follows redirects
            HttpClients.getClient(false, false, false, 60, 60, 60);
            try (Response response = HttpClients.getDefaultClient()
                    .newCall(new Request.Builder().url(base + "/old").build()).execute()) {
                // A 200 with the body of /new shows the 302 from /old was followed. A client that
                // does not follow redirects would hand back the 302 itself.
                assertEquals(200, response.code());
                assertEquals("moved here", response.body().string());
            }
        }
    }

    /** /old is moved to /new, which answers with a short text; one request a connection. */
    private static void answer(Socket connection) {
        try (Socket socket = connection) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String requestLine = in.readLine();
            // Reads up to the blank line that ends the headers, so the reply is written only after
            // the whole request has arrived.
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // the request's headers are not needed
            }
            // Matching "GET /old " with its trailing space keeps other paths that begin with /old
            // from matching. Content-Length 10 is the length of "moved here".
            String reply = requestLine != null && requestLine.startsWith("GET /old ")
                    ? "HTTP/1.1 302 Found\r\nLocation: /new\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    : "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 10\r\nConnection: close\r\n\r\nmoved here";
            OutputStream out = socket.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (Exception ignored) {
            // the client went away
        }
    }
}
