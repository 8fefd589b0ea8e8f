/*
 * Checks that the transcriptions deep link resolves to TranscriptionsPaymentActivity, and that the
 * activity shows the free-transcription count reported by the voice service. A loopback HttpServer
 * answers the available-time path with a fixed JSON body, and the signed-in account's service URL
 * is pointed at it. The server is kept in a field so the @After method can stop it even when an
 * assertion fails.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The transcriptions link opens the purchase of transcription time, which shows the free transcriptions left that the service reports. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptionsPaymentActivityTest {

    private HttpServer voice;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        // The field is still null when the test fails before creating the server.
        if (voice != null) {
            voice.stop(0);
        }
    }

    @Test
    public void transcriptionsLinkShowsTheFreeTranscriptionsLeft() throws Exception {
        voice = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        voice.createContext("/third/voice/api/voice/getAvailableTime", exchange -> {
            // freeTrialAvailableTimes is 2, which the quota text must show as the string "2"
            // formatted into R.string.transcriptions_quota.
            byte[] body = "{\"freeTrialAvailableTimes\":2,\"freeTrialMaxDuration\":60,\"data\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        voice.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5823);
        // Set before the deep link and the activity are built, so the activity's request goes to
        // the loopback server and not to a real host.
        account.getSessionInfo().setServiceUrl("http://localhost:" + voice.getAddress().getPort(), true);

        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://voice/transcriptions");
        // The deep link must name this activity class; only then is the activity built from the
        // same intent.
        assertEquals(TranscriptionsPaymentActivity.class.getName(), intent.getComponent().getClassName());
        TranscriptionsPaymentActivity payment = Robolectric.buildActivity(TranscriptionsPaymentActivity.class, intent).setup().get();

        TextView quota = payment.findViewById(R.id.transcriptions_quota);
        String expected = payment.getString(R.string.transcriptions_quota, "2");
        // The reply comes back on a background thread. The loop idles the main looper every 20 ms
        // for up to 30 seconds until the text matches, so work posted to the main thread can run.
        for (long end = System.currentTimeMillis() + 30000;
                !expected.equals(quota.getText().toString()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, quota.getText().toString());
    }
}
