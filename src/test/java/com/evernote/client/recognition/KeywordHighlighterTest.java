/*
 * Checks the recognition-index reader against one small XML index with three items. One test finds
 * highlight boxes for keywords above a minimum weight, and the other collects every candidate
 * word.
 */
package com.evernote.client.recognition;

import static org.junit.Assert.assertEquals;

import com.evernote.search2.Highlight;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordHighlighterTest {

    /**
     * Each item carries a box (x, y, w, h) and one or more candidate words with weights. Both of
     * the first item's candidates share the box 10,20,30,40.
     */
    private static final String INDEX = "<recoIndex objType=\"image\">"
            + "<item x=\"10\" y=\"20\" w=\"30\" h=\"40\"><t w=\"80\">Invoice</t><t w=\"20\">lnvoice</t></item>"
            + "<item x=\"50\" y=\"60\" w=\"70\" h=\"80\"><t w=\"15\">total</t></item>"
            + "<item x=\"1\" y=\"2\" w=\"3\" h=\"4\"><t w=\"90\">receipt</t></item>"
            + "</recoIndex>";

    @Test
    public void highlightsItemsWhoseWordStartsWithAKeywordAboveTheWeight() throws Exception {
        // With a minimum of 30, "Invoice" (80) starts with "inv" once case is ignored, so item one
        // matches. "lnvoice" starts with "l", "total" weighs only 15, and "receipt" starts with
        // neither keyword.
        List<Highlight> found = new ArrayList<>(KeywordHighlighter.findHighlights(
                INDEX.getBytes(StandardCharsets.UTF_8), new String[]{"inv", "TOTAL"}, 30));
        // "total" weighs 15, under the minimum; "Invoice" matches regardless of case.
        assertEquals(1, found.size());
        assertEquals(new Highlight(10, 20, 30, 40), found.get(0));
    }

    @Test
    public void extractsEveryCandidateWordForTheIndex() throws Exception {
        // Every candidate is listed in document order and joined by single spaces, whatever its
        // weight, so "total" at 15 still appears.
        assertEquals("Invoice lnvoice total receipt",
                KeywordHighlighter.extractKeywords(new StringReader(INDEX)).toString());
    }
}
