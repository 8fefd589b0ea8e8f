/*
 * Runs a save of the super note editor against a loopback HTTP server that answers the free-trial
 * request with a fixed JSON body and records the request's auth header. The account is pointed at
 * that server, the shared Retrofit client is rebuilt for its URL, and the editor is opened through
 * the quick-note intent and polled until its draft exists. A save is then played through the
 * editor page. The test checks that the header carried the session token and that the cached info
 * holds the server's service level.
 */
package paywall.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.paywall.model.PaywallInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.core.QuickNoteLauncher;
import e.s.q.client.RetrofitClient;
import retrofit2.Retrofit;

/** A save of the super note editor fetches the account's free-trial info from the service and caches it. */
@RunWith(RobolectricTestRunner.class)
public class PaywallInfoStoreTest {

    /**
     * The server of the running test; stopServer stops it after each test.
     */
    private HttpServer service;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        if (service != null) {
            // A delay of 0 stops at once, without waiting for open exchanges to finish.
            service.stop(0);
        }
    }

    @Test
    public void aSaveOfTheSuperNoteFetchesAndCachesTheFreeTrialInfo() throws Exception {
        // Written on the server's thread and read on the test thread, hence an AtomicReference.
        AtomicReference<String> auth = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 uses the system default.
        service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/third/limitation/freeTrialInfo", exchange -> {
            // Only the first auth header value is kept, and a later request overwrites an earlier
            // one.
            auth.set(exchange.getRequestHeaders().getFirst("auth"));
            // Service level 3 in the first paywall entry is the value the last assertion reads
            // back from the cache.
            byte[] body = "{\"freeTrialStatus\":1,\"paywallData\":[{\"serviceLevel\":3,\"blockDataList\":[]}]}"
                    .getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, so the response has a fixed length and is not
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        service.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6211);
        account.getSessionInfo().setServiceUrl("http://localhost:" + service.getAddress().getPort(), true);
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Blocks", false).guid);
        // RetrofitClient builds its client once a process, for the account signed in then, and an
        // earlier test in this JVM may have built it: it is built for this account, as a new process does
        Retrofit built = RetrofitClient.INSTANCE.getRetrofit();
        // Overwrites the private static field retrofit with a copy of the built client whose base
        // URL is the loopback server.
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit",
                built.newBuilder().baseUrl(account.getSessionInfo().getServiceUrl()).build());

        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                QuickNoteSkittle.SUPER_NOTE, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        SuperNoteFragment editor = (SuperNoteFragment) activity.getMainFragment();
        // Polls up to 1500 times at 20 ms, about 30 seconds, for the editor's draft. Each round
        // idles the main looper so that posted work runs.
        for (int i = 0; i < 1500 && editor.draft == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the editor saves (its page hands over the note), and the save's callback checks the free trial
        CeNoteFragmentTest.playEditorPage(editor.composer, "<en-note><div>Plan</div></en-note>",
                () -> editor.saveNote(false), () -> account.settings().snPaywallInfoUpdateTime.getValue() > 0);

        // Passes only if the request reached the server and carried the account's session token.
        assertEquals(account.getSessionInfo().getAuthToken(), auth.get());
        // Reads what the save's callback stored; null means nothing was cached.
        PaywallInfo cached = PaywallInfoStore.Companion.getInstance().loadInfo();
        assertNotNull(cached);
        assertEquals(3, cached.getPaywallData().get(0).getServiceLevel());
    }
}
