/*
 * Builds ink resources in stored form and renders them with InkRenderer to a PNG of a given width.
 * Stored form means an escaped ink document between start and end message markers, with text
 * around them. The tests check the output size for scaled strokes and for empty ink. They also
 * check that a missing end marker still renders, that grid lines use separate x and y spacing, and
 * that a non-numeric stroke attribute makes the constructor throw.
 */
package com.evernote.ink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InkRendererTest {

    /** An ink resource as stored: the escaped document between the message markers. */
    private static ByteArrayInputStream resource(String strokes) {
        // Uses a grid of 32 on both axes and puts trailing text after the end marker, which must
        // not affect rendering.
        return resource("offsetX=\"32\" offsetY=\"32\"", strokes, "RMMessageEnd trailer");
    }

    private static ByteArrayInputStream resource(String grid, String strokes, String end) {
        String body = "<ink width=\"640\" " + grid + ">" + strokes + "</ink>";
        // Ampersands are escaped first, so the & in the &lt; and &gt; added next is not escaped
        // again.
        String escaped = body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // Text before the start marker has to be skipped by the renderer.
        return new ByteArrayInputStream(("header RMMessageStart" + escaped + end)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Bitmap render(String strokes, int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // writePng returns true on success; the PNG is then decoded back so the tests can read its
        // size and pixels.
        assertTrue(new InkRenderer(resource(strokes), width).writePng(png));
        return BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
    }

    @Test
    public void rendersScaledStrokesToPng() throws Exception {
        // Drawn on a 640 page and rendered 320 wide, the stroke halves: its points span (5,5) to
        // (50,25) with a width of 2, so the image is as tall as the stroke's bottom (27) plus a
        // tenth of its width (4).
        Bitmap png = render("<stroke tool=\"Pen\" width=\"4\" color=\"255\" alpha=\"255\">10,10 100,10 100,50</stroke>"
                + "<stroke tool=\"Eraser\" width=\"4\" color=\"0\" alpha=\"255\">0,0 600,900</stroke>", 320);

        // The image takes the requested width of 320, not the stroke's extent of 50.
        assertEquals(320, png.getWidth());
        // The eraser stroke reaches (600, 900) yet the height stays 31, so its points do not
        // enlarge the drawn area.
        assertEquals(31, png.getHeight());
    }

    @Test
    public void emptyInkGetsAPlaceholderArea() throws Exception {
        Bitmap png = render("", 640);

        assertEquals(640, png.getWidth());
        // With no strokes the image is a placeholder 11 high at the full requested width.
        assertEquals(11, png.getHeight());
    }

    @Test
    public void resourceWithoutEndMarkerIsRendered() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The empty end text leaves out the end marker; rendering still succeeds at the requested
        // width.
        assertTrue(new InkRenderer(resource("offsetX=\"32\" offsetY=\"32\"", "", ""), 640).writePng(png));
        assertEquals(640, BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray())).getWidth());
    }

    @Test
    public void gridLinesFollowTheirOwnAxisSpacing() throws Exception {
        // Columns every 8 px (offsetX), rows every 32 px (offsetY): the 11 px high placeholder
        // shows the column at x = 7 and no row.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new InkRenderer(resource("offsetX=\"8\" offsetY=\"32\"", "", "RMMessageEnd"), 640).writePng(out));
        Bitmap png = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

        // Pixel (3, 3) lies on no grid line, so it gives the background colour.
        int background = png.getPixel(3, 3);
        assertTrue(png.getPixel(7, 3) != background);
        // Had the 8 px column spacing also applied to rows, a row would fall at y = 7 and this
        // pixel would differ.
        assertEquals(background, png.getPixel(3, 7));
    }

    @Test
    public void badStrokeValueFailsTheResource() {
        try {
            new InkRenderer(resource("<stroke tool=\"Pen\" width=\"wide\" color=\"1\" alpha=\"255\">1,1 2,2</stroke>"), 320);
            fail();
        } catch (Exception expected) {
            // The failure to read width "wide" does not surface with its own message: the thrown
            // exception carries this fixed text.
            assertEquals("Error during inkStore creation", expected.getMessage());
        }
    }
}
