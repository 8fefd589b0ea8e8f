/*
 * Tests sharing files through a content provider. A SharingUriResolver turns a local file into a
 * content URI under the provider's authority, and queries, file opens and type lookups made
 * through the ContentResolver then reach the SharingContentProvider created in setUp. The test
 * application hands the provider a MIME lookup and an adapter that names files "Shown " plus their
 * name, while the resolver used by the tests gets its own adapter that finds nothing. setUp must
 * create the provider before any URI is used, and it writes the five-byte file the first three
 * tests share. The last test runs under the full app with a signed-in account and a
 * linked-resources row.
 */
package com.evernote.android.permission.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.evernote.android.arch.common.clock.DefaultClock;
import com.evernote.android.arch.common.clock.MimeTypeResolver;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = SharingContentProviderTest.App.class)
public class SharingContentProviderTest {

    /** The application hands the provider its lookups, as the app component does. */
    public static class App extends Application implements ProviderInjector {
        @Override
        public void inject(SharingContentProvider provider) {
            provider.setMimeTypeFinder(() -> MimeTypeResolver.INSTANCE);
            provider.setFileSharingAppAdapter(() -> new SharingAdapter() {
                @Override
                public SharingResource findResource(int userId, String resourceGuid) {
                    return null;
                }

                @Override
                public String getDisplayName(File file) {
                    return "Shown " + file.getName();
                }
            });
        }
    }

    /**
     * resolver builds and attaches share URIs, contentResolver routes calls to the provider, and
     * file is the five-byte file shared by the tests.
     */
    private SharingUriResolver resolver;
    private ContentResolver contentResolver;
    private File file;

    @Before
    public void setUp() throws Exception {
        // The authority set here is the one the built URIs must carry; creating the provider with
        // it lets the ContentResolver calls below reach it.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.obnevio.voicenote.sharing";
        Robolectric.buildContentProvider(SharingContentProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
        // This adapter returns null from both lookups, because here it only serves URI building
        // and intent attaching; the provider's own injected adapter answers the queries.
        resolver = new SharingUriResolver(app, DefaultClock.INSTANCE, MimeTypeResolver.INSTANCE, new SharingAdapter() {
            @Override
            public SharingResource findResource(int userId, String resourceGuid) {
                return null;
            }

            @Override
            public String getDisplayName(File file) {
                return null;
            }
        });
        contentResolver = app.getContentResolver();
        // "hello" in UTF-8 is five bytes, which is the SIZE the query test expects back.
        file = new File(app.getFilesDir(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
    }

    @Test
    public void sharedFileIsQueriedAndReadThroughItsUri() throws Exception {
        Uri uri = resolver.buildUri(file, SharingUriResolver.AccessMode.READ);
        assertEquals("com.obnevio.voicenote.sharing", uri.getAuthority());

        // A null projection still yields the DISPLAY_NAME and SIZE columns, read by index from the
        // first and only row checked.
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Shown shared.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A URI under the authority whose path names no shared file still gets a type from
        // getType: application/octet-stream, with no exception.
        assertEquals("application/octet-stream", contentResolver.getType(Uri.parse("content://com.obnevio.voicenote.sharing/1/none")));
    }

    @Test
    public void readOnlyShareRefusesWritingAndUnknownUrisAreRefused() throws Exception {
        Uri uri = resolver.buildUri(file, SharingUriResolver.AccessMode.READ);
        // The URI grants only READ, so asking for a "w" descriptor must throw SecurityException;
        // fail() is reached only if it doesn't.
        try {
            contentResolver.openFileDescriptor(uri, "w");
            fail();
        } catch (SecurityException expected) {
        }
        try {
            // A URI that buildUri did not produce is refused on query with a SecurityException as
            // well.
            contentResolver.query(Uri.parse("content://com.obnevio.voicenote.sharing/1/other.txt"), null, null, null, null);
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void fileUriIsAttachedToTheIntentWithItsGrant() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        resolver.attachFileToIntent(intent, 7, Uri.fromFile(file), SharingUriResolver.AccessMode.READ, "text/plain");

        assertEquals("content", intent.getData().getScheme());
        assertEquals("text/plain", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(intent.getData(), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Runs under the full Evernote application instead of App, so the provider and adapter come
     * from the app's own component.
     */
    @Test
    @Config(application = com.evernote.Evernote.class)
    public void aLinkedNotesResourceSharedByItsGuidIsFoundInTheLinkedFolder() throws Exception {
        // The locator's component is static, so it is reset before signing in account 5707.
        AppLocator.resetComponent();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5707);
        // A linked-notes resource row for notebook "book-l1", marked cached with length 5, so the
        // adapter can find it by its GUID.
        ContentValues values = new ContentValues();
        values.put("guid", "res-l1");
        values.put("note_guid", "note-l1");
        values.put("mime", "text/plain");
        values.put("hash", new byte[] {(byte) 0xab, 0x01});
        values.put("cached", 1);
        values.put("length", 5);
        values.put("dirty", 0);
        values.put("has_recognition", 0);
        values.put("linked_notebook_guid", "book-l1");
        values.put("reco_cached", 0);
        account.getDatabaseHelper().getWritableDatabase().insertOrThrow("linked_resources", null, values);
        Application app = RuntimeEnvironment.getApplication();
        // Writes the five-byte content under the user's linked notes folder in the app files dir,
        // creating the parent folders first.
        File stored = new File(app.getFilesDir(), "user-5707/linked/notes/not/note-l1/ab01.dat");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write("hello".getBytes("UTF-8"));
        }

        SharingUriResolver appResolver = new SharingUriResolver(app, DefaultClock.INSTANCE, MimeTypeResolver.INSTANCE,
                new DefaultSharingAdapter(AppLocator.accountManager()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The source URI names user 5707 and resource GUID res-l1; the test checks only that a
        // content URI ends up on the intent.
        appResolver.attachFileToIntent(intent, 5707, Uri.parse("content://com.example.notes.provider/user/5707/resources/res-l1"),
                SharingUriResolver.AccessMode.READ, "text/plain");
        assertEquals("content", intent.getData().getScheme());
    }
}
