/*
 * Tests the profile screen: reaching it from the account settings row, the Done/Save button
 * switching on edits, and saving a new name or photo. The saving tests run a local HTTP server
 * that plays the user store. Sign-in answers come from LandingActivityV7Test's server, and an
 * added utility endpoint records each Thrift call's name with its raw bytes and answers with an
 * empty result. Each save is clicked and the main looper idled until the screen finishes, then the
 * recorded calls are checked in order. The server and the bootstrap wrapper are torn down after
 * each test.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.account.User;
import com.evernote.auth.BlobValue;
import com.evernote.auth.UserUrls;
import com.evernote.client.AbstractAccount;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The profile screen, opened from the account row of the account settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The local user store; only set by tests that go through openProfileServedHere, so it stays
     * null in the first test.
     */
    private HttpServer userStore;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void tearDown() {
        // The bootstrap profile manager is a shared instance, so its wrapper is cleared before the
        // next test runs.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (userStore != null) {
            // Stops the server with no delay for exchanges still in progress.
            userStore.stop(0);
        }
    }

    @Test
    public void theAccountRowOpensTheProfileWithTheNameOthersSee() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4122);
        // The display name set on the session is what the profile's name field starts with.
        account.getSessionInfo().setDisplayUsername("Ana Lima");
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // "Account" is the key of the account row on the account info page.
        Preference row = ((AccountInfoPreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference("Account");
        row.getOnPreferenceClickListener().onPreferenceClick(row);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        EditText name = profile.findViewById(R.id.profile_username);
        Button save = profile.findViewById(R.id.profile_save);
        assertEquals("Ana Lima", name.getText().toString());
        // With the name unchanged the button reads Done; the edit below turns it into Save.
        assertEquals(profile.getString(R.string.done), save.getText().toString());

        name.setText("Ana B. Lima");
        assertEquals(profile.getString(R.string.save), save.getText().toString());
    }

    @Test
    public void saveSendsTheTrimmedNewNameToTheUserService() throws Exception {
        List<String> calls = new ArrayList<>();
        ProfileActivity profile = openProfileServedHere(calls);
        assertEquals("Ana Lima", ((EditText) profile.findViewById(R.id.profile_username)).getText().toString());
        ((EditText) profile.findViewById(R.id.profile_username)).setText(" Ana B. Lima ");
        saveAndWait(profile);

        // Exactly one call: an edited name with no new photo sends setUserFullName alone.
        assertEquals(calls.toString(), 1, calls.size());
        // The raw request is read as ISO-8859-1, one char per byte, so the name's ASCII bytes
        // appear as plain text amid the binary Thrift fields.
        assertTrue(calls.get(0), calls.get(0).startsWith("setUserFullName ") && calls.get(0).contains("Ana B. Lima"));
    }

    @Test
    public void saveUploadsThePickedPhotoToTheUserService() throws Exception {
        List<String> calls = new ArrayList<>();
        ProfileActivity profile = openProfileServedHere(calls);
        // A real 40 by 60 PNG in the app's cache dir, so the picked file decodes as an image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream png = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // the photo picked in the chooser that the photo label opens
        profile.findViewById(R.id.profile_photo_label).performClick();
        // The chooser intent the label started is answered with the photo's file uri, as a pick in
        // it would answer.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        TextView label = profile.findViewById(R.id.profile_photo_label);
        // The label shows the change_photo text once the picked photo is taken in; poll for up to
        // 30 seconds, idling the main looper every 20 ms.
        for (long end = System.currentTimeMillis() + 30000; !label.getText().toString().equals(profile.getString(R.string.change_photo))
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        saveAndWait(profile);

        // the photo goes first, then the name (unchanged here) is sent as well
        assertEquals(calls.toString(), 2, calls.size());
        // The photo upload is recorded first, ahead of the name.
        assertTrue(calls.get(0), calls.get(0).startsWith("setUserProfilePhoto "));
        assertTrue(calls.get(1), calls.get(1).startsWith("setUserFullName ") && calls.get(1).contains("Ana Lima"));
    }

    private static void saveAndWait(ProfileActivity profile) throws InterruptedException {
        // Save's button is clicked as a user would tap it.
        profile.findViewById(R.id.profile_save).performClick();
        // Idles the main looper every 20 ms for up to 30 seconds so work posted back from the save
        // runs; the screen finishing marks the save as done.
        for (long end = System.currentTimeMillis() + 30000; !profile.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the 30 seconds ran out, the screen never finished and the test fails here.
        assertTrue(profile.isFinishing());
    }

    /** The profile of an account signed in at a user store served on this machine; its utility store notes each call. */
    private ProfileActivity openProfileServedHere(List<String> calls) throws Exception {
        // Maps a user store method name to the BlobValue it answers with; the
        // authenticateLongSessionV2 entry is put below, once the server's port is known for the
        // utility URL.
        Map<String, BlobValue> answers = new HashMap<>();
        userStore = LandingActivityV7Test.serveUserStore(answers);
        // The utility endpoint the profile saves through; every call made to it is appended to
        // calls.
        userStore.createContext("/edam/utility", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                // Only the message header is parsed, for the method name and sequence id; the
                // arguments stay in the raw bytes logged next.
                TMessage call = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request))).readMessageBegin();
                calls.add(call.name + " " + new String(request, StandardCharsets.ISO_8859_1));
                TProtocol out = new TBinaryProtocol(new TIOStreamTransport(reply));
                // The reply echoes the call's name and seqid as a REPLY, so the client matches it
                // to its own call.
                out.writeMessageBegin(new TMessage(call.name, TMessage.REPLY, call.seqid));
                // An empty result struct: no return value and no exception field, just the field
                // stop.
                out.writeStructBegin(new TStruct(call.name + "_result"));
                out.writeFieldStop();
                out.writeStructEnd();
                out.writeMessageEnd();
            } catch (Exception e) {
                // A parse or write failure is rethrown as an IOException, which the HTTP handler
                // is allowed to throw.
                throw new java.io.IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
            // The content length is the exact size of the serialized reply.
            exchange.sendResponseHeaders(200, reply.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply.toByteArray());
            }
        });
        User user = new User();
        user.setId(4123);
        user.setUsername("ana");
        user.setName("Ana Lima");
        UserUrls urls = new UserUrls();
        // The account's utility URL points at this server's port, so the profile's saves reach the
        // endpoint above.
        urls.setUtilityUrl("http://localhost:" + userStore.getAddress().getPort() + "/edam/utility");
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=4123:token");
        auth.setCurrentTime(1000L);
        // The session expires one day, 86,400,000 ms, after the given current time.
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        auth.setUrls(urls);
        answers.put("authenticateLongSessionV2", auth);
        // The account comes from the intent that LandingActivityV7Test's sign-in as ana gives,
        // with the answers above already in place.
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("ana"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        // The account goes into the intent so the profile opens for it.
        AppLocator.accountManager().putAccountInIntent(intent, account);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }
}
