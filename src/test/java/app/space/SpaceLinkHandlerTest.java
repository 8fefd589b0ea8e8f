/*
 * Checks that a space link arriving while a screen of the app is in front makes the link broker
 * open the workspace detail screen for a workspace stored on the device. A loopback user store
 * answers two requests. The long-session sign-in gets a personal user of business 77, and the
 * business authentication gets member 9001 on shard s2; the link's path names that same member and
 * shard with workspace ws-1. The workspace row and its notebook link are written straight into the
 * account's database before the link comes.
 */
package app.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;

import app.bootstrap.BootstrapDeeplinkHandlerTest;

import com.evernote.account.User;
import com.evernote.api.types.BusinessUserInfo;
import com.evernote.auth.BlobValue;
import com.evernote.auth.UserUrls;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.util.AppLocator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A space link opened while the app is in front shows the space stored on the device. */
@RunWith(RobolectricTestRunner.class)
public class SpaceLinkHandlerTest {

    /**
     * The test's loopback user store; it is null until the test starts one, and tearDown then
     * skips stopping it.
     */
    private HttpServer userStore;

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        BootstrapDeeplinkHandlerTest.freshActivityTracker();
    }

    @After
    public void tearDown() {
        // Cleared after each test, so the next test does not start with this test's bootstrap
        // wrapper.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (userStore != null) {
            userStore.stop(0);
        }
    }

    @Test
    public void aNativeSpaceLinkOfTheBusinessUserOpensTheStoredSpace() throws Exception {
        // a personal user of business 77, whose business identity is user 9001 on shard s2
        User user = new User();
        user.setId(4231);
        user.setUsername("mei");
        BusinessUserInfo business = new BusinessUserInfo();
        business.setBusinessId(77);
        user.setBusinessUserInfo(business);
        UserUrls urls = new UserUrls();
        urls.setWebApiUrlPrefix("https://www.example.com");
        User member = new User();
        member.setId(9001);
        member.setShardId("s2");
        Map<String, BlobValue> answers = new HashMap<>();
        answers.put("authenticateLongSessionV2", auth(user, urls));
        // Member 9001 on shard s2, as the business answer gives them, match the 9001 and s2 of the
        // link's path; its URL set is empty.
        answers.put("authenticateToBusiness", auth(member, new UserUrls()));
        userStore = LandingActivityV7Test.serveUserStore(answers);
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("mei"));
        // Rows go straight into the account's tables. insertOrThrow makes a rejected row fail the
        // test at once rather than be skipped.
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("guid", "ws-1");
        row.put("name", "Trip");
        row.put("backing_notebook_guid", "nb-1");
        row.put("usn", 1);
        row.put("is_dirty", 0);
        db.insertOrThrow("workspaces", null, row);
        // The same ContentValues is reused for the join row: it links ws-1 to nb-1, the notebook
        // that the workspace row names as its backing one.
        row.clear();
        row.put("workspace_guid", "ws-1");
        row.put("notebook_guid", "nb-1");
        db.insertOrThrow("workspaces_to_notebook", null, row);

        // the app is in front (on its account settings) when the link comes
        Application app = RuntimeEnvironment.getApplication();
        Intent settings = new Intent(app, EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        // The settings screen is opened for the signed-in account, as the app opens its own
        // screens.
        AppLocator.accountManager().putAccountToIntent(settings, account);
        // setup takes the settings screen to resumed, so the app is in front when the broker
        // receives the link.
        Robolectric.buildActivity(EvernotePreferenceActivity.class, settings).setup();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("evernote:///space/9001/s2/ws-1"));
        // Checks that the manifest routes this link to the broker before addressing the intent to
        // it.
        assertEquals(URIBrokerActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClassName(app, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();

        Intent detail = null;
        // Each round idles the looper and takes the next start, skipping those without a component
        // or of another class. If no detail start comes within 30 s, detail stays null and the
        // assertions below fail.
        for (long end = System.currentTimeMillis() + 30000; detail == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && WorkspaceDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
                detail = started;
            }
        }
        assertEquals("ws-1", detail.getStringExtra("EXTRA_WORKSPACE_GUID"));
        assertEquals("Trip", detail.getStringExtra("EXTRA_WORKSPACE_NAME"));
        // The detail screen must be opened for the same account, read back through the account
        // manager.
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(detail));
    }

    /**
     * Builds a session answer for the user. For id 4231 the token is "S=s1:U=4231:token", and it
     * expires 86,400,000 ms, one day, after its current time of 1000 ms.
     */
    private static BlobValue auth(User user, UserUrls urls) {
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=" + user.getId() + ":token");
        auth.setCurrentTime(1000L);
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        auth.setUrls(urls);
        return auth;
    }
}
