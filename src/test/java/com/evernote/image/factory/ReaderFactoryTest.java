/*
 * Writes a 4096 by 1024 PNG to the cache directory and imports it through the reader that
 * ReaderFactory creates, cast to BitmapImporter. The result is halved to 2048 by 512, so the
 * longest side comes down to 2048 and the 4 to 1 aspect ratio is kept.
 */
package com.evernote.image.factory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import com.evernote.imports.BitmapImporter;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderFactoryTest {

    @Test
    public void largeImageIsImportedScaledToTheLongestSide() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG, which is lossless, the quality argument of 100 has no effect.
            Bitmap.createBitmap(4096, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap imported = ((BitmapImporter) new ReaderFactory(context).createReader()).decodeBitmap(Uri.fromFile(file));

        assertEquals(2048, imported.getWidth());
        assertEquals(512, imported.getHeight());
    }
}
