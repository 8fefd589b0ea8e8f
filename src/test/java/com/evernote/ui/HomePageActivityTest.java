/*
 * Tests the discovery home page against an HTTP server on the loopback address that answers every
 * path under /third/ with canned bodies. serve starts the server, records each request in asked,
 * signs in, points the account's service URL at the server, and turns on the home page flag
 * through a saved config file. Tests set homepage before opening the page, then drive taps and
 * touches. await runs the main looper until a condition holds. After each test the server stops
 * and the flag is turned off again, since config values outlive the test.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.config.ConfigManager;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.util.AppLocator;
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user's home page, another's or one's own, with the discovery and profile services served on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone's height: the page's list gets room below its other views
public class HomePageActivityTest {

    /**
     * Set only by serve, so it stays null in a test that never serves, and the cleanup checks for
     * that.
     */
    private HttpServer discovery;
    /** The home page the service answers; empty: it fails. */
    private volatile String homepage;
    /** Each request: its URI and body. */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void freshComponent() {
        // Drops the earlier test's component, so accounts signed in with other ids do not carry
        // over.
        AppLocator.resetComponent();
    }

    @After
    public void stopServerAndHidePage() throws Exception {
        if (discovery != null) {
            discovery.stop(0);
        }
        // the config values stay in the shared JVM: the page is hidden again for later tests
        setHomePageVisible("homepage_off", false);
    }

    /** As a saved config file that the app loads at its start sets it. */
    private static void setHomePageVisible(String file, boolean visible) throws Exception {
        // the config manager reads a file name once a process, and the JVM keeps it: a new name each time
        file = file + "_" + System.nanoTime();
        // Saved config files sit in config_file/ under the app's root path.
        File dir = new File(AppLocator.file().getRootPath().concat("config_file/"));
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(),
                ("{\"discovery_homepage_visible\":\"" + visible + "\"}").getBytes(StandardCharsets.UTF_8));
        // Reloads the saved files. The wait below passes !visible as the default, so a value not
        // yet loaded counts as not yet applied, and the wait ends only once the new value is read.
        ConfigManager.getInstance().loadSavedConfigs();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && ConfigManager.getInstance().getValue("discovery_homepage_visible", !visible) != visible; ) {
            Thread.sleep(20);
        }
        assertEquals(visible, ConfigManager.getInstance().getValue("discovery_homepage_visible", !visible));
        // The file is removed once its value is in effect, so later loads do not pick it up.
        new File(dir, file).delete();
    }

    /** Signs in and serves the discovery and profile services on a loopback port. */
    private AbstractAccount serve(int signedIn) throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default queue length.
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The base URL uses the port actually bound, which is known only after create.
        String base = "http://localhost:" + discovery.getAddress().getPort();
        discovery.createContext("/third/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each record is the URI with its query, a space, then the body. Tests match the path
            // followed by a space to find a given endpoint's request.
            asked.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The homepage path gets the test's field, the profile path gets an empty object, and
            // the background list names two images under base. Any other path gets an empty body.
            String body = path.endsWith("/homepage") ? homepage : path.endsWith("/public-user-profile") ? "{}"
                    : path.endsWith("/official-public-background-image-urls")
                    ? "{\"backgroundImageUrl\":[\"" + base + "/w/a.png\",\"" + base + "/w/b.png\"]}" : "";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is answered with status 500 and length -1, meaning no body; other
            // bodies get 200 with their exact length. That is how homepage set to "" makes the
            // load fail.
            exchange.sendResponseHeaders(out.length == 0 ? 500 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        discovery.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(signedIn);
        // The page's requests go to the service URL, which is now the local server.
        account.getSessionInfo().setServiceUrl(base, true);
        // The page is shown only when the config flag is on, so the flag is set after serving and
        // before any page opens.
        setHomePageVisible("homepage_on", true);
        return account;
    }

    /** The signed-in user's own page, as the "mine" screen opens it. */
    private HomePageActivity ownPage(int signedIn) throws Exception {
        serve(signedIn);
        return Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper 100 ms on and then sleeps 20 ms, up to 30 s of wall
        // time. The final assert fails the test if the condition never held.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page's first row, once the service's user is shown in it. */
    private static View header(HomePageActivity page) throws InterruptedException {
        RecyclerView rows = page.findViewById(R.id.open_note_rv);
        // The header row is ready once it exists and shows the nickname Lin, the name in every
        // canned homepage reply.
        await(() -> rows.getLayoutManager().findViewByPosition(0) != null && "Lin".equals(
                ((android.widget.TextView) rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.nick_name)).getText().toString()));
        return rows.getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void homeLinkListsTheUsersPublishedNotesAndOpensANoteAndTheirFans() throws Exception {
        homepage = "{\"hasMoreNote\":false,\"blogUser\":{\"nickname\":\"Lin\",\"userId\":77,\"encryptedUserId\":\"e77\"},"
                + "\"blogNote\":[{\"noteGuid\":\"n-1\",\"shareInfo\":{\"title\":\"Spring walks\"}}]}";
        AbstractAccount account = serve(4796);
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://openDiscoveryHomePage?userID=77");
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();

        RecyclerView notes = page.findViewById(R.id.open_note_rv);
        // the header, one note and the list's end
        await(() -> notes.getAdapter().getItemCount() == 3);
        // The request log is the message, so a failure lists what was actually asked.
        assertTrue(asked.toString(), asked.stream().anyMatch(request -> request.contains("/homepage?") && request.contains("userId=77")));
        assertFalse(page.isFinishing());

        header(page).findViewById(R.id.tv_fans_title).performClick();
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(2, fans.getIntExtra("page_type", 0));
        // The fans list is keyed by the encrypted id from the reply's blogUser, not the numeric
        // userId.
        assertEquals("e77", fans.getStringExtra("encrypt_user_id"));
        // Scrolls the note's row into view so it is laid out before it is tapped.
        notes.scrollToPosition(1);
        await(() -> notes.getLayoutManager().findViewByPosition(1) != null);
        notes.getLayoutManager().findViewByPosition(1).performClick();
        // The note's row starts an activity that carries the note's guid as extra_guid.
        assertEquals("n-1", shadowOf(page).getNextStartedActivity().getStringExtra("extra_guid"));
    }

    @Test
    public void ownPageLinksToTheProfileEditorFollowListsAndNewNotes() throws Exception {
        // The reply carries shareInfo, which the share item below uses.
        homepage = "{\"blogUser\":{\"nickname\":\"Lin\"},\"blogNote\":[],\"shareInfo\":{\"title\":\"Lin\"}}";
        HomePageActivity page = ownPage(4797);
        View header = header(page);
        header.findViewById(R.id.edit).performClick();
        assertEquals(NewProfileActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.tv_fans_num).performClick();
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("page_type", 0));
        header.findViewById(R.id.tv_focus_title).performClick();
        assertEquals(3, shadowOf(page).getNextStartedActivity().getIntExtra("page_type", 0));
        // the header's share item opens the share panel
        ((Toolbar) header.findViewById(R.id.scrollable_toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        // The share panel is added as a fragment under this tag.
        await(() -> page.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);

        // no published note yet: the button opens the note list to publish one from
        assertEquals(View.VISIBLE, page.findViewById(R.id.publish_note_btn).getVisibility());
        page.findViewById(R.id.publish_note_btn).performClick();
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(VoiceMainActivity.class.getName(), list.getComponent().getClassName());
        // The publish button opens the main screen with this fragment id and filter, and the page
        // itself finishes.
        assertEquals(2100, list.getIntExtra("FRAGMENT_ID", 0));
        assertEquals(8, list.getIntExtra("FILTER_BY", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void ownPageWithoutShareDataStillOpensItsFansList() throws Exception {
        // Same as above but with no shareInfo, and the fans count must still respond.
        homepage = "{\"blogUser\":{\"nickname\":\"Lin\"},\"blogNote\":[]}";
        HomePageActivity page = ownPage(4801);
        header(page).findViewById(R.id.tv_fans_num).performClick();
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("page_type", 0));
    }

    @Test
    public void backgroundChooserSendsThePickedWallpaper() throws Exception {
        homepage = "{\"blogUser\":{\"nickname\":\"Lin\",\"backgroundImageUrl\":\"old\"},\"blogNote\":[]}";
        HomePageActivity page = ownPage(4798);
        View header = header(page);
        header.findViewById(R.id.background).performClick();
        // Waits for the chooser to show and its animation to end before cancelling.
        await(() -> page.bgChooseLayout.getVisibility() == View.VISIBLE && !page.isAnimating);
        page.findViewById(R.id.bg_choose_cancel).performClick();
        await(() -> page.bgChooseLayout.getVisibility() == View.GONE);

        // A tap on the header's toolbar opens the chooser as well.
        header.findViewById(R.id.scrollable_toolbar).performClick();
        RecyclerView wallpapers = page.findViewById(R.id.bg_rv);
        // Position 1 holds the second image the server lists, b.png.
        await(() -> !page.isAnimating && wallpapers.getLayoutManager().findViewByPosition(1) != null);
        wallpapers.getLayoutManager().findViewByPosition(1).findViewById(R.id.wallpaper_bg).performClick();
        page.findViewById(R.id.bg_choose_confirm).performClick();
        await(() -> page.bgChooseLayout.getVisibility() == View.GONE
                && asked.stream().anyMatch(request -> request.contains("/public-user-profile ")));
        String sent = asked.stream().filter(request -> request.contains("/public-user-profile ")).findFirst().get();
        // Only the picked image and the flag marking it as set should be in the profile request
        // sent to the server.
        assertTrue(sent, sent.contains("b.png") && !sent.contains("a.png") && sent.contains("\"isBackgroundImageUrlSet\":true"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // the list's end comes into view, as on a phone
    public void draggingToTheListsEndLoadsTheNextPageAfterItsLastNote() throws Exception {
        // hasMoreNote true with four notes gives six rows: the header, four notes and the list's
        // end.
        homepage = "{\"hasMoreNote\":true,\"blogUser\":{\"nickname\":\"Lin\"},\"blogNote\":[{\"noteGuid\":\"n-1\"},"
                + "{\"noteGuid\":\"n-2\"},{\"noteGuid\":\"n-3\"},{\"noteGuid\":\"n-4\"}]}";
        HomePageActivity page = ownPage(4800);
        RecyclerView notes = page.findViewById(R.id.open_note_rv);
        await(() -> notes.getAdapter().getItemCount() == 6);
        shadowOf(Looper.getMainLooper()).idle(); // the first load ends

        // The next page's reply, set before the drag that asks for it.
        homepage = "{\"hasMoreNote\":false,\"blogNote\":[{\"noteGuid\":\"n-5\"}]}";
        // a finger drags the list up to its end and lifts
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 600 and moves up in 20 px steps to 100, 25 moves, each later
        // in time. It lifts at 2 s, which drags the list to its end.
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 600, 0));
        for (int y = 580; y >= 100; y -= 20) {
            notes.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 100, 0));
        // Seven rows: the one note from the second reply is added after the first four.
        await(() -> notes.getAdapter().getItemCount() == 7);
        // The next page is asked for after the last note shown, n-4.
        assertTrue(asked.toString(), asked.stream().anyMatch(request -> request.contains("lastNoteGuid=n-4")));
    }

    @Test
    public void aDeactivatedUsersPageGivesWayToTheLogOffScreen() throws Exception {
        // A reply carrying this common code makes the page finish and open the log-off screen.
        homepage = "{\"commonResponse\":{\"commonCode\":\"USER_INACTIVE\"}}";
        HomePageActivity page = ownPage(4802);
        await(page::isFinishing);
        assertEquals(EverHubAccountLogOffActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void netErrorButtonLoadsThePageAgain() throws Exception {
        // An empty body makes the server answer 500, so the first load fails.
        homepage = "";
        HomePageActivity page = ownPage(4799);
        View error = page.findViewById(R.id.net_error_layout);
        await(() -> error.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle(); // the failed load ends

        // The retry gets a good reply with one note.
        homepage = "{\"blogUser\":{\"nickname\":\"Lin\"},\"blogNote\":[{\"noteGuid\":\"n-2\"}]}";
        page.findViewById(R.id.net_error_btn).performClick();
        RecyclerView notes = page.findViewById(R.id.open_note_rv);
        // Three rows, the header, the note and the list's end, mean the reload succeeded. The
        // error view must then be hidden.
        await(() -> notes.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, error.getVisibility());
    }
}
