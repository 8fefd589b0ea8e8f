/*
 * Robolectric tests of the note preview page. The first registers an account by hand with manifest
 * checks turned on. It calls the page's image picker through its JavaScript bridge and expects the
 * crop screen to start for a result with the cropping library's request code. The second has a
 * loopback server answer the freshman check with HTML rather than JSON and makes that account
 * active. It polls until the page's cover is no longer visible, then stops the server and its
 * pool.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The note preview page: its image picker opens the crop screen, and its cover goes once the service has answered. */
@RunWith(RobolectricTestRunner.class)
public class PreviewNoteWebActivityTest {

    @Test
    public void pageImagePickerOpensTheCropScreen() {
        // As on a device: only activities that the manifest declares can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Starts from a fresh component before building the account by hand.
        AppLocator.resetComponent();
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4301);
        account.getSessionInfo().setUsername("user4301", true);
        account.getSessionInfo().setServiceUrl("https://app.example.com", true);
        // The account is created, given a username and service URL, and then registered along with
        // an auth object built for it.
        manager.registerAccount(account, manager.buildAccountAuth(account));
        Intent open = PreviewNoteWebActivity.newIntent(RuntimeEnvironment.getApplication(), "note-guid-1");
        PreviewNoteWebActivity preview = Robolectric.buildActivity(PreviewNoteWebActivity.class, open).setup().get();

        WebView page = preview.findViewById(R.id.web_view);
        ((PreviewNoteWebActivity.JsBridge) shadowOf(page).getJavascriptInterface("discoveryHandlers")).showImagePicker();

        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        // With checkActivities on, this start can only succeed because the manifest declares
        // CropImageActivity.
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The request code is the library's own, so its result reaches the preview's result
        // handling.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
    }

    @Test
    public void freshmanAnswerThatIsNoJsonTakesTheCoverAway() throws Exception {
        // Handler threads for the server; the finally block shuts them down.
        ExecutorService threads = Executors.newCachedThreadPool();
        HttpServer discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        discovery.setExecutor(threads);
        discovery.createContext("/third/discovery/client/restful/public/blog-user/freshman", exchange -> {
            // A 200 reply whose body is HTML rather than JSON.
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        discovery.start();
        try {
            AppLocator.resetComponent();
            AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4302);
            account.getSessionInfo().setServiceUrl("http://localhost:" + discovery.getAddress().getPort(), true);
            // the checker asks the active account's service
            AppLocator.accountManager().setActiveAccount(account);
            Intent open = PreviewNoteWebActivity.newIntent(RuntimeEnvironment.getApplication(), "note-guid-2");
            PreviewNoteWebActivity preview = Robolectric.buildActivity(PreviewNoteWebActivity.class, open).setup().get();

            View cover = preview.findViewById(R.id.cover);
            // The cover starts visible; the loop waits for any other visibility or for the
            // deadline.
            for (long end = System.currentTimeMillis() + 30000;
                    cover.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // GONE specifically: the cover must give up its space, not just hide.
            assertEquals(View.GONE, cover.getVisibility());
        } finally {
            // Runs even if the assertion fails, so neither the port nor the threads outlive the
            // test.
            discovery.stop(0);
            threads.shutdownNow();
        }
    }
}
