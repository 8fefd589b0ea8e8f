package com.evernote.android.permission.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.evernote.android.arch.common.clock.DefaultClock;
import com.evernote.android.arch.common.clock.MimeTypeResolver;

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

    private SharingUriResolver resolver;
    private ContentResolver contentResolver;
    private File file;

    @Before
    public void setUp() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.obnevio.voicenote.sharing";
        Robolectric.buildContentProvider(SharingContentProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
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
        file = new File(app.getFilesDir(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
    }

    @Test
    public void sharedFileIsQueriedAndReadThroughItsUri() throws Exception {
        Uri uri = resolver.buildUri(file, SharingUriResolver.AccessMode.READ);
        assertEquals("com.obnevio.voicenote.sharing", uri.getAuthority());

        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Shown shared.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("application/octet-stream", contentResolver.getType(Uri.parse("content://com.obnevio.voicenote.sharing/1/none")));
    }

    @Test
    public void readOnlyShareRefusesWritingAndUnknownUrisAreRefused() throws Exception {
        Uri uri = resolver.buildUri(file, SharingUriResolver.AccessMode.READ);
        try {
            contentResolver.openFileDescriptor(uri, "w");
            fail();
        } catch (SecurityException expected) {
        }
        try {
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
}
