/*
 * Drives the OCR flow under Robolectric against a loopback HttpServer that returns fixed JSON on
 * the paths the quota and recognition calls use. Each test signs in its own user id and points the
 * session's service URL at the server's port. It writes small PNGs into the cache dir and feeds
 * them in one of three ways: through OcrManager.handleActivityResult, through the main screen's
 * album result, or straight into the list screen's intent. Background work is awaited with
 * waitFor, which idles the main looper until a condition holds or time runs out. The server sits
 * in a field so the After method can stop it however the test ends.
 */
package com.obnevio.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.bootstrap.BootstrapDeeplinkHandlerTest;
import app.ocr.OcrManager;

/**
 * An image chosen in the album for OCR, with quota left, opens the OCR list, which shows the text the service reads
 * from it; Save makes a note of the image and its text in the default notebook and opens it. The main screen hands
 * the album's choice on too; with no service the quota check ends in the service-unavailable dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrIdentifyListActivityTest {

    /**
     * Set only by tests that build a server; the camera and no-service tests leave it null, which
     * the After check allows for.
     */
    private HttpServer ocr;

    @Before
    public void freshComponent() throws Exception {
        // Resets the app component and the activity tracker before each test, so sign-ins and
        // tracked activities from an earlier test do not carry over.
        AppLocator.resetComponent();
        BootstrapDeeplinkHandlerTest.freshActivityTracker();
    }

    @After
    public void stopServer() {
        if (ocr != null) {
            // A delay of 0 seconds stops the server at once, without waiting for open exchanges to
            // finish.
            ocr.stop(0);
        }
    }

    @Test
    public void chosenImageIsListedWithItsRecognizedText() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress; a
        // backlog of 0 uses the system default.
        ocr = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A quota of 50 with 1 used leaves quota, so the flow goes on past the limit check to
        // recognition.
        answer("/third/ocr/v1/getLimit", "{\"code\":200,\"content\":{\"quota\":50,\"used\":1}}");
        // The result field holds JSON encoded as a string; its one words_result entry with the
        // word Hello is what the list later shows as Hello followed by a newline.
        answer("/third/ocr/v1/ocr", "{\"code\":200,\"content\":{\"result\":\"{\\\"words_result\\\":[{\\\"words\\\":\\\"Hello\\\"}]}\"}}");
        ocr.start();
        // A user id unique to this test keeps its account apart from the other tests' accounts.
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4817);
        // Sends this account's service calls to the local server; localhost reaches the loopback
        // address the server is bound to.
        account.getSessionInfo().setServiceUrl("http://localhost:" + ocr.getAddress().getPort(), true);
        // The saved note is looked up in this notebook later, so it is made the account's default
        // notebook.
        String notebook = account.getNotebookUtil().createUniqueNotebook("Scans", false).guid;
        account.getSessionInfo().setDefaultNotebookGuid(notebook);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (OutputStream out = new FileOutputStream(image)) {
            // An 8x8 ARGB bitmap compressed to PNG gives a real, decodable image file at the
            // chosen path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the album hands back its choice as it does on Done
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumFile chosen = new AlbumFile();
        chosen.setPath(image.getPath());
        ArrayList<AlbumFile> checked = new ArrayList<>();
        checked.add(chosen);
        // Request code 404 is the album request, as the main-screen helper asserts; the extra key
        // is the one the album's result carries.
        OcrManager.getInstance().handleActivityResult(home, null, 404, new Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked));
        // The quota check runs off the main thread, so the list screen starts only after the
        // getLimit answer has been handled.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(OcrIdentifyListActivity.class.getName(), started.getComponent().getClassName());

        // Builds the list screen from the exact intent OcrManager started, so its extras reach
        // onCreate unchanged.
        OcrIdentifyListActivity screen = Robolectric.buildActivity(OcrIdentifyListActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.ocr_identify_list);
        // Recognition is asynchronous, so wait until the first row shows the text, then check that
        // one image gave one row.
        waitFor(() -> "Hello\n".equals(list.getAdapter().getItem(0)));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hello\n", list.getAdapter().getItem(0));

        screen.findViewById(R.id.ocr_identify_save).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Queries the note provider for notes in the default notebook; if no note is found, the
        // latest toast text becomes the failure message.
        try (Cursor note = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"guid", "title"}, "notebook_guid=?", new String[]{notebook}, null)) {
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), note.moveToFirst());
            assertEquals(screen.getString(R.string.ocr_note_title_default), note.getString(1));
            // The activity opened after Save must carry the new note's guid somewhere in its URI
            // form.
            assertTrue(String.valueOf(opened), opened != null && opened.toUri(0).contains(note.getString(0)));
            // Reads the saved ENML from disk to check that the body holds both the image, as an
            // en-media element, and the recognized text in a div.
            String enml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                    account.getLinkedNoteProvider().getEnmlPath(note.getString(0), false, true, false))), StandardCharsets.UTF_8);
            assertTrue(enml, enml.contains("<en-media") && enml.contains("<div>Hello"));
        }
    }

    @Test
    public void backingOutOfTheCameraStartsNothing() {
        AccountInfoPreferenceFragmentTest.signIn(4820);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // the camera (request 401) hands back no data when the user backs out of it
        OcrManager.getInstance().handleActivityResult(home, null, 401, null);
        // With a null result intent for request 401, handleActivityResult starts no activity at
        // all.
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /**
     * Two images picked in the album that the OCR entry of the main screen's new-note button opened (a personal
     * edition's) come back to the main screen (request 404).
     */
    private static VoiceMainActivity pickTwoImagesOnTheMainScreen(AbstractAccount account) throws Exception {
        // Stored before the main screen is built, so the screen sees this profile from its first
        // setup.
        account.getSessionInfo().getPreferences().edit().putString("BootstrapProfileName", "Evernote-China").apply();
        VoiceMainActivity main = Robolectric.buildActivity(VoiceMainActivity.class).setup().get();
        // Runs work posted during setup so the main fragment and its controller exist before the
        // button's menu is opened.
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the new-note button's menu so that its entries are in the view tree and can be
        // found by text.
        main.getSkittleController(main.getMainFragment()).open(false);
        ArrayList<View> ocrEntry = new ArrayList<>();
        // The label is found by its text; its parent is the clickable entry, which the next line
        // clicks.
        main.getWindow().getDecorView().findViewsWithText(ocrEntry, main.getString(R.string.quick_note_skittle_ocr), View.FIND_VIEWS_WITH_TEXT);
        ((View) ocrEntry.get(0).getParent()).performClick();
        // The album is started for a result, and the plain getNextStartedActivity call that
        // follows drains the same start, so later peeks see only what comes after the album.
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(404, album.requestCode);
        ArrayList<AlbumFile> checked = new ArrayList<>();
        for (String name : new String[]{"one.png", "two.png"}) {
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AlbumFile file = new AlbumFile();
            file.setPath(image.getPath());
            checked.add(file);
        }
        // Delivers the album's answer to the main screen as a RESULT_OK result for the album's
        // request, so VoiceMainActivity's result handling takes over from here.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked));
        return main;
    }

    @Test
    public void twoImagesPickedFromTheMainScreenReachTheList() throws Exception {
        ocr = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/third/ocr/v1/getLimit", "{\"code\":200,\"content\":{\"quota\":50,\"used\":1}}");
        answer("/third/ocr/v1/ocr", "{\"code\":200,\"content\":{\"result\":\"{\\\"words_result\\\":[{\\\"words\\\":\\\"Hello\\\"}]}\"}}");
        ocr.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4818);
        account.getSessionInfo().setServiceUrl("http://localhost:" + ocr.getAddress().getPort(), true);
        VoiceMainActivity main = pickTwoImagesOnTheMainScreen(account);
        // The list screen starts only after the quota answer comes back from the server.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OcrIdentifyListActivity.class.getName(), started.getComponent().getClassName());

        OcrIdentifyListActivity screen = Robolectric.buildActivity(OcrIdentifyListActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.ocr_identify_list);
        // Waiting on the count and on the second row makes sure both images have been recognized
        // before the first row is checked.
        waitFor(() -> list.getAdapter().getCount() == 2 && "Hello\n".equals(list.getAdapter().getItem(1)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hello\n", list.getAdapter().getItem(0));
    }

    @Test
    public void withNoServiceThePickedImagesGetTheUnavailableDialog() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket yields a loopback port that was just freed,
        // so the quota call finds no listener and fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4819);
        account.getSessionInfo().setServiceUrl("http://localhost:" + closed, true);
        VoiceMainActivity main = pickTwoImagesOnTheMainScreen(account);
        String title = main.getString(R.string.ocr_dialog_service_unavailable_title);
        // A dialog matches only if it is showing, is an AlertDialog and has the
        // service-unavailable title; any other shown dialog is skipped.
        BooleanSupplier shown = () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
        waitFor(shown);
        assertTrue(shown.getAsBoolean());
        // When the quota call fails, the list screen is never started.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void anEmptyAnswerForTheFirstImageStillListsItAsFailedAndRecognizesTheNext() throws Exception {
        // Counts OCR requests so that only the first one gets the empty body.
        AtomicInteger asked = new AtomicInteger();
        ocr = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached thread pool lets the server handle requests concurrently instead of one at a
        // time on its dispatcher thread.
        ocr.setExecutor(Executors.newCachedThreadPool());
        ocr.createContext("/third/ocr/v1/ocr", exchange -> {
            // the service answers the first image with an empty body, the second with its text
            byte[] body = (asked.getAndIncrement() == 0 ? ""
                    : "{\"code\":200,\"content\":{\"result\":\"{\\\"words_result\\\":[{\\\"words\\\":\\\"Hello\\\"}]}\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all, which the first request gets (counter 0); a
            // length of 0 would instead mean a chunked body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        ocr.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4821);
        account.getSessionInfo().setServiceUrl("http://localhost:" + ocr.getAddress().getPort(), true);
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"first.png", "second.png"}) {
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(image.getPath());
        }

        // the list screen as OcrManager starts it for two recognizable images
        Intent started = new Intent(RuntimeEnvironment.getApplication(), OcrIdentifyListActivity.class)
                .putStringArrayListExtra("EXTRA_OCR_IMGS", paths);
        // Started directly with the image paths, skipping OcrManager and the quota check, so only
        // the recognition server is needed.
        OcrIdentifyListActivity screen = Robolectric.buildActivity(OcrIdentifyListActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.ocr_identify_list);
        waitFor(() -> "Hello\n".equals(list.getAdapter().getItem(1)));
        // The empty answer leaves the first image's row holding the failed text instead of
        // dropping the row, while the second image still gets Hello.
        assertEquals(screen.getString(R.string.ocr_item_failed), list.getAdapter().getItem(0));
        assertEquals("Hello\n", list.getAdapter().getItem(1));
    }

    /**
     * Replies 200 with the same JSON to every request on the path, whatever the method or body;
     * the declared length is the UTF-8 byte count, not the character count.
     */
    private void answer(String path, String json) {
        ocr.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Polls every 20 ms for up to 30 seconds, idling the main looper each round so posted
     * callbacks run; on timeout it returns quietly and leaves the caller's asserts to report the
     * failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
