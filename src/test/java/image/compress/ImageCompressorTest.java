/*
 * Checks ImageCompressor.compressToLimit on a real PNG written to a temporary folder, and on a
 * path that does not exist.
 */
package image.compress;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anImageFileBecomesItsBase64JpegAndAMissingFileNothing() throws Exception {
        File image = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a 40 by 30 blank bitmap as PNG; PNG is lossless, so the quality of 100 has no
            // effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String encoded = ImageCompressor.compressToLimit(image.getPath());
        // The only check is that the result is Base64 that decodes to a non-empty byte array.
        assertTrue(Base64.decode(encoded, Base64.DEFAULT).length > 0);

        // A path with no file returns null rather than throwing.
        assertNull(ImageCompressor.compressToLimit(new File(folder.getRoot(), "missing.png").getPath()));
    }
}
