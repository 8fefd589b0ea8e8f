/*
 * Pins the export's file naming helpers. Sanitizing replaces reserved characters, rejects dot-only
 * or empty names and caps names by UTF-8 byte length. The unique file lookup counts a numeric
 * suffix up past files already present in a temporary folder.
 */
package com.obnevio.mindmap.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The naming rules that the mind-map image export saves under. */
@RunWith(RobolectricTestRunner.class)
public class ExportFileNamesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sanitizeFileName_replacesReservedCharsAndRejectsDotNames() {
        // Each of the slash, colon and question mark becomes an underscore, while the extension is
        // kept.
        assertEquals("a_b_c_.png", ExportFileNames.sanitizeFileName("a/b:c?.png"));
        assertEquals("(invalid)", ExportFileNames.sanitizeFileName(".."));
        assertEquals("(invalid)", ExportFileNames.sanitizeFileName(""));
    }

    @Test
    public void sanitizeFileName_cutsLongNamesTo128Utf8Bytes() {
        StringBuilder name = new StringBuilder();
        // Each of these characters takes three bytes in UTF-8, so 100 of them make 300 bytes, well
        // over the 128-byte cap. The result must fit within the cap and show an ellipsis where it
        // was cut.
        for (int i = 0; i < 100; i++) {
            name.append('思');
        }
        String result = ExportFileNames.sanitizeFileName(name.toString());
        assertTrue(result.getBytes(StandardCharsets.UTF_8).length <= 128);
        assertTrue(result.contains("..."));
    }

    @Test
    public void uniqueFile_countsUpPastExistingFiles() throws Exception {
        File first = new File(folder.getRoot(), "map.png");
        // While map.png does not exist yet, the same file is returned unchanged.
        assertEquals(first.getPath(), ExportFileNames.uniqueFile(first).getPath());

        assertTrue(first.createNewFile());
        assertTrue(new File(folder.getRoot(), "map(1).png").createNewFile());
        // With map.png and map(1).png both taken, the counter moves on to 2.
        assertEquals(new File(folder.getRoot(), "map(2).png").getPath(), ExportFileNames.uniqueFile(first).getPath());
    }
}
