/*
 * Tests the space screen under Robolectric against local HTTP endpoints. The first test points the
 * account's service URL at a closed local port. It waits until the "+" button shows, then checks
 * that a click starts a new note tied to the space and to the account. The second test seeds two
 * space notes and serves the space calls from a JDK HttpServer whose tombstone call answers in two
 * pages. It aims the process-wide Retrofit instance at that server and polls until both notes are
 * gone.
 */
package com.evernote.ui.cooperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import e.s.q.client.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;

/** A space's screen: its "+" button starts a new note in the space; opening it applies the space's deletions. */
@RunWith(RobolectricTestRunner.class)
public class CooperationSpaceDetailActivityTest {

    /**
     * Resets the locator's component before each test, so this test's signed-in account is the
     * current one.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void thePlusButtonStartsANewNoteInTheSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7131);
        // the space service that the screen asks is a port of this machine that nothing serves
        int port;
        // Port 0 lets the system pick a free loopback port; the socket closes when the try block
        // ends, so connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        account.getSessionInfo().setServiceUrl("http://localhost:" + port, true);

        // as a tap on the spaces list opens it (SpaceDetailClickListener)
        Intent intent = CooperationSpaceDetailActivity.createIntent(app, "sp-7", "Team trip", false);
        CooperationSpaceDetailActivity activity = Robolectric.buildActivity(CooperationSpaceDetailActivity.class, intent)
                .setup().get();
        // shown once the user's role in the space is read (not a read-only member)
        View plus = activity.findViewById(R.id.space_action_button);
        // Up to 1500 rounds of 20 ms, about 30 seconds, idling the main looper each round so
        // anything posted to it runs.
        for (int i = 0; i < 1500 && plus.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, plus.getVisibility());

        plus.performClick();
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), note.getComponent().getClassName());
        // The space id rides in the intent extras of the new note.
        assertEquals("sp-7", note.getStringExtra("EXTRA_CO_SPACE_ID"));
        // The account is read back with the manager's own intent reader, so the check holds
        // whatever key stores it.
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(note));
    }

    @Test
    public void openingTheSpaceAppliesTheDeletionsOfEveryPageOfItsTombstones() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7132);
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // Two active note rows in space sp-8; the test passes only when both are removed.
        for (String guid : new String[]{"n-a", "n-b"}) {
            ContentValues note = new ContentValues();
            note.put("guid", guid);
            note.put("space_id", "sp-8");
            note.put("is_active", 1);
            db.insert("co_space_note", null, note);
        }
        // the space service: nothing new but two pages of deletions, one note each
        HttpServer spaces = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The listed space reports two tombstone updates, matching the two deletions served below.
        answer(spaces, "getSpaceList", body -> "{\"commonResponse\":{\"status\":0},\"space\":[{\"guid\":\"sp-8\","
                + "\"name\":\"Team trip\",\"isActive\":true,\"tombstoneUpdateCount\":2}]}");
        // Empty notebook and note lists, so only the deletions change the stored rows.
        answer(spaces, "getNotebookList", body -> "{\"commonResponse\":{\"status\":0},\"offset\":0,\"total\":0,\"notebooks\":[]}");
        answer(spaces, "getNoteList", body -> "{\"commonResponse\":{\"status\":0},\"offset\":0,\"total\":0,\"noteMetadata\":[]}");
        // The reply is picked from the request body. A body naming offset 1 gets the second page
        // (n-b, offset 2 of total 2). Any other body, such as the first request's, gets the first
        // page (n-a, offset 1 of 2). So n-b goes away only if the client asks again from the
        // offset the first page returned.
        answer(spaces, "getTombstoneList", body -> body.contains("\"offset\":1")
                ? "{\"commonResponse\":{\"status\":0},\"offset\":2,\"total\":2,\"tombstones\":[{\"guid\":\"n-b\",\"spaceId\":\"sp-8\",\"type\":3}]}"
                : "{\"commonResponse\":{\"status\":0},\"offset\":1,\"total\":2,\"tombstones\":[{\"guid\":\"n-a\",\"spaceId\":\"sp-8\",\"type\":3}]}");
        // Started only after every call's context is registered.
        spaces.start();
        try {
            account.getSessionInfo().setServiceUrl("http://localhost:" + spaces.getAddress().getPort(), true);
            // RetrofitClient builds its client once a process, for the account signed in then: it is
            // built for this account, as a new process does
            Retrofit built = RetrofitClient.INSTANCE.getRetrofit();
            // newBuilder keeps the built instance's client and converters and swaps only the base
            // URL; the static field is replaced through reflection.
            ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit",
                    built.newBuilder().baseUrl(account.getSessionInfo().getServiceUrl()).build());

            Intent intent = CooperationSpaceDetailActivity.createIntent(app, "sp-8", "Team trip", false);
            Robolectric.buildActivity(CooperationSpaceDetailActivity.class, intent).setup();
            // Polls for up to 30 seconds until neither row is left, idling the main looper between
            // 20 ms sleeps.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                    && (hasSpaceNote(db, "n-a") || hasSpaceNote(db, "n-b")); Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // n-b comes only on the second page, so its absence shows the paging was followed.
            assertFalse(hasSpaceNote(db, "n-b"));
            assertFalse(hasSpaceNote(db, "n-a"));
        } finally {
            // Stops the server with no delay even when an assertion throws, freeing its port for
            // later tests.
            spaces.stop(0);
        }
    }

    /**
     * True when co_space_note has at least one row with this guid; moveToFirst is false on an
     * empty result, and the try block closes the cursor.
     */
    private static boolean hasSpaceNote(SQLiteDatabase db, String guid) {
        try (Cursor c = db.rawQuery("SELECT guid FROM co_space_note WHERE guid=?", new String[]{guid})) {
            return c.moveToFirst();
        }
    }

    /**
     * Registers a handler for one space call under the service's path prefix; reply maps the
     * request body to the response JSON.
     */
    private static void answer(HttpServer server, String call, java.util.function.UnaryOperator<String> reply) {
        server.createContext("/third/cooperation-space/velvitra/" + call, exchange -> {
            // The whole request body is read and decoded as UTF-8 before the reply is chosen from
            // it.
            byte[] body = reply.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The exact byte length goes in the headers, so the body must then be written in full;
            // closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
