/*
 * Feeds a small HTML head to StylesheetLinkParser as a Single source and checks which link hrefs
 * it collects.
 */
package com.obnevio.clipper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stylesheet links that a clipped page's styles are inlined from. */
@RunWith(RobolectricTestRunner.class)
public class StylesheetLinkParserTest {

    @Test
    public void collectsStylesheetHrefsInOrderWithoutRepeats() {
        String html = "<html><head>\n"
                + "<link rel=\"stylesheet\" href=\"/b.css\">\n"
                + "<link href=\"a.css\">\n"
                + "<link rel=\"icon\" href=\"favicon.ico\">\n"
                + "<link type=\"text/css\" href=\"/b.css\">\n"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://x.test/c\">\n"
                + "</head><body></body></html>";
        Set<? extends String> links = Single.create(new StylesheetLinkParser(html)).blockingGet();
        // The expected list holds /b.css once despite two links, then a.css, whose link has no
        // rel, then the text/css link's URL. The icon link is left out, and order is that of first
        // appearance.
        assertEquals(Arrays.asList("/b.css", "a.css", "https://x.test/c"), new ArrayList<>(links));
    }
}
