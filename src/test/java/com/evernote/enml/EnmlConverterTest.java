/*
 * Drives EnmlConverter against one fixed note that mixes entities, to-dos, a line break, two media
 * tags whose hashes differ only in case, and an encrypted block. Reading calls return plain text,
 * a snippet or resource hashes. Writing calls insert or replace media, tick to-dos by index and
 * replace one indexed run of text. A last test writes HTML with no renderer. Each call gets a
 * fresh StringReader, because one pass over a reader consumes it.
 */
package com.evernote.enml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnmlConverterTest {
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";
    /**
     * The two en-media tags hold the same hash in upper and lower case, so the tests can show
     * hashes being lowered and merged.
     */
    private static final String NOTE = HEAD + "<en-note><div>Buy&nbsp;milk &amp; eggs</div>"
            + "<div><en-todo checked=\"false\"/>call Ann</div><en-todo/>"
            + "<en-media hash=\"AB12\" type=\"image/png\"/><div>last<br/>line</div>"
            + "<en-media hash=\"ab12\" type=\"image/png\"/><en-crypt hint=\"h\">c2VjcmV0</en-crypt></en-note>";

    @Test
    public void readsTextSnippetAndHashes() throws Exception {
        EnmlConverter converter = new EnmlConverter();

        // Entities are decoded and each div boundary or br ends a line, which gives four lines;
        // the to-do tags add no text.
        assertEquals("Buy milk & eggs\ncall Ann\nlast\nline", converter.toPlainText(new StringReader(NOTE)));
        // The snippet is the first 10 characters of the plain text: "Buy milk &" is exactly ten.
        assertEquals("Buy milk &", converter.readSnippet(new StringReader(NOTE), 10));
        // Hashes come lower case, each once, and the cipher text is no note text.
        assertEquals(Arrays.asList("ab12"), converter.getResourceHashes(new StringReader(NOTE)));
    }

    @Test
    public void editsResourcesAndTodosInPlace() throws Exception {
        EnmlConverter converter = new EnmlConverter();

        StringWriter inserted = new StringWriter();
        // The bytes 0xcd, 0x34 are written as the lower-case hex hash cd34, and the new media tag
        // goes last inside en-note.
        converter.insertResource(new StringReader(NOTE), inserted,
                new EnmlConverter.ResourceInfo(new byte[] {(byte) 0xcd, 0x34}, "audio/amr"));
        assertTrue(inserted.toString().endsWith("<en-media hash=\"cd34\" type=\"audio/amr\"/></en-note>"));

        StringWriter replaced = new StringWriter();
        // Replacing hash ab12 rewrites both media tags, including the upper-case AB12 one:
        // afterwards only hash 01 remains and no image/png type is left.
        converter.replaceResource(new StringReader(NOTE), replaced, "ab12",
                new EnmlConverter.ResourceInfo(new byte[] {0x01}, "image/jpeg"));
        assertEquals(Arrays.asList("01"), converter.getResourceHashes(new StringReader(replaced.toString())));
        assertTrue(!replaced.toString().contains("image/png"));

        Map<Integer, Boolean> checks = new HashMap<>();
        checks.put(0, true);
        checks.put(1, true);
        StringWriter ticked = new StringWriter();
        converter.updateChecklists(checks, ticked, new StringReader(NOTE));
        assertTrue(ticked.toString().contains("<en-todo checked=\"true\"/>call Ann</div><en-todo checked=\"true\"/>"));
    }

    @Test
    public void replacesTheIndexedRunOfText() throws Exception {
        StringWriter out = new StringWriter();
        // Index 1 selects the second div. Its text after the to-do is replaced by the array's
        // entries, escaped and joined with br, while the to-do tag itself stays.
        new EnmlConverter().convertComplexRichText(1, new String[] {"a < b", "c"}, out, new StringReader(NOTE));

        assertTrue(out.toString(), out.toString().contains("<en-todo checked=\"false\"/>a &lt; b<br/>c</div>"));
        assertTrue(out.toString().contains("<div>Buy&nbsp;milk &amp; eggs</div>"));
    }

    @Test
    public void writesHtmlWithoutRenderer() throws Exception {
        StringWriter out = new StringWriter();
        // The null first argument means no renderer; the resource list holds the one image whose
        // bytes give hash ab12.
        new EnmlConverter().writeHtml(null, out, NOTE,
                Arrays.asList(new EnmlConverter.ResourceInfo(new byte[] {(byte) 0xab, 0x12}, "image/png")));

        String html = out.toString();
        // In HTML the nbsp entity becomes the character U+00A0, en-note becomes body, and an
        // unchecked to-do becomes a checkbox input.
        assertTrue(html, html.startsWith("<body><div>Buy\u00a0milk &amp; eggs</div><div><input type=\"checkbox\"/>call Ann</div>"));
        // This media div is the first tag, written AB12 in the note, so its name attribute shows
        // the hash lowered.
        assertTrue(html, html.contains("<div class=\"en-media\" name=\"ab12\" type=\"image/png\"></div><div>last<br/>line</div>"));
        // The encrypted block becomes an empty button titled with its hint.
        assertTrue(html, html.endsWith("<button name=\"en-crypt\" title=\"h\"></button></body>"));
    }
}
