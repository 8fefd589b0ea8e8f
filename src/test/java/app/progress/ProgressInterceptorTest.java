/*
 * Runs ProgressInterceptor inside a real OkHttpClient. The next interceptor answers every call
 * with the five-byte body "hello", so the network is never used. Listeners are registered per Uri.
 * The tests check that a throwing listener stops neither the other listeners nor the response,
 * that loads of other Uris reach no listener, and that a listener hears only one load.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressInterceptorTest {

    /** Answers every request itself, in place of the network. */
    private static Response answer(okhttp3.Interceptor.Chain chain) {
        // The builder needs a request, protocol, code and message. The five-byte body makes both
        // read and length reach 5.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "hello")).build();
    }

    @Test
    public void onlyListenersOfTheUriHearItsDownloadToTheEndEvenWhenOneThrows() throws Exception {
        ProgressInterceptor progress = new ProgressInterceptor();
        List<String> heard = new ArrayList<>();
        Uri uri = Uri.parse("http://images.example.test/a.png");
        // Throws on every call, so the next listener proves that one failure does not stop the
        // others.
        progress.addListener(uri, (read, length, done) -> {
            throw new IllegalStateException("listener failed");
        });
        // Records each event as read/length, adding " done" on the final one.
        progress.addListener(uri, (read, length, done) -> heard.add(read + "/" + length + (done ? " done" : "")));
        // Progress comes first in the chain, so it sees, and can wrap, the body that the answering
        // interceptor returns.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(progress)
                .addInterceptor(ProgressInterceptorTest::answer)
                .build();

        try (Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            // Progress is reported as the body is read, so it must be read to the end for the done
            // event to arrive.
            assertEquals("hello", response.body().string());
        }
        // The last event is 5/5 with done set.
        assertEquals("5/5 done", heard.get(heard.size() - 1));
        // A 5/5 event without done is also heard, before the final one.
        assertTrue(heard.contains("5/5"));

        int before = heard.size();
        try (Response other = client.newCall(new Request.Builder().url("http://images.example.test/b.png").build()).execute()) {
            assertEquals("hello", other.body().string());
        }
        // Loading a different Uri adds no events for a.png's listeners.
        assertEquals(before, heard.size());
    }

    @Test
    public void aListenerHearsOnlyTheNextLoadOfItsUri() throws Exception {
        ProgressInterceptor progress = new ProgressInterceptor();
        List<String> heard = new ArrayList<>();
        Uri uri = Uri.parse("http://images.example.test/a.png");
        progress.addListener(uri, (read, length, done) -> heard.add(read + "/" + length));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(progress)
                .addInterceptor(ProgressInterceptorTest::answer)
                .build();

        try (Response first = client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            assertEquals("hello", first.body().string());
        }
        int before = heard.size();
        try (Response again = client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            assertEquals("hello", again.body().string());
        }
        // The second load of the same Uri adds nothing, because the listener heard only the first
        // load.
        assertEquals(before, heard.size());
    }
}
