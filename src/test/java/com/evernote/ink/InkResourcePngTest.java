/*
 * Signs in, inserts an ink resource row directly into the account's resources table, and writes
 * the stored ink file at the path the linked note provider gives for it. Opening the resource's
 * inkpng URI through the content resolver must then give a decodable PNG at least 480 wide. A file
 * named after the resource file plus ink.png must also be left beside it.
 */
package com.evernote.ink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A note's ink resource, as the note renderer links it (its "inkpng" URI), opens through the app's
 * content provider as a PNG that the ink renderer draws from the stored strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class InkResourcePngTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theInkPngUriOfANoteResourceOpensTheRenderedStrokes() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4301);
        // The row needs a 16-byte hash; no check below reads it.
        byte[] hash = new byte[16];
        hash[0] = 0x1f;
        ContentValues row = new ContentValues();
        row.put("guid", "ink-res");
        row.put("note_guid", "ink-note");
        row.put("mime", "application/vnd.evernote.ink");
        row.put("hash", hash);
        row.put("usn", 0);
        row.put("cached", 1);
        row.put("dirty", 1);
        row.put("length", 0);
        row.put("has_recognition", 0);
        row.put("reco_cached", 0);
        // insert returns the new row id, or -1 on failure, hence the check for a value above zero.
        assertTrue(account.getDatabase().getWritableDatabase().insert("resources", null, row) > 0);

        // the stored resource: the escaped ink document between the message markers
        String ink = "<ink width=\"640\" offsetX=\"32\" offsetY=\"32\">"
                + "<stroke tool=\"Pen\" width=\"4\" color=\"255\" alpha=\"255\">10,10 300,10 300,200</stroke></ink>";
        String stored = "RMMessageStart" + ink.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "RMMessageEnd";
        // The ink file goes where the provider expects the file for guid ink-res, so opening the
        // URI by that guid can read it.
        File resource = new File(account.getLinkedNoteProvider().findResourcePath("ink-res", false, true));
        try (FileOutputStream out = new FileOutputStream(resource)) {
            out.write(stored.getBytes(StandardCharsets.UTF_8));
        }

        // Built for the same user and resource guid as the row and file above.
        Uri uri = EInkGlHelper.inkPngUri(account.getUserId(), false, "ink-res");
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            Bitmap png = BitmapFactory.decodeStream(in);
            assertNotNull(png);
            // Only a lower bound is checked; the exact width is left to the renderer.
            assertTrue(png.getWidth() >= 480);
        }
        assertEquals(true, new File(resource.getParent(), resource.getName() + "ink.png").isFile());
    }
}
