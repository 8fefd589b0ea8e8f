/*
 * Builds a sample page and checks how it behaves in four areas. The page has a 400x200 frame, a
 * background bitmap, an arrow and an approved stamp. The tests fit it into a view with
 * SkitchMatrix, walk its nodes with a traverser, serialize it together with a second text page and
 * parse both back, and check derived state of arrows, stamps and text direction. page() returns a
 * new document on every call, so tests that clear or remove nodes don't affect others. The
 * document's child list is addressed by index, with the arrow at 1 and the stamp at 2.
 */
package com.evernote.skitchkit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.p0.k.stamps.DefaultStampPack;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkitchDomDocumentTest {

    private static SkitchDomDocument page() {
        SkitchDomDocument doc = new SkitchDomDocument();
        // The page frame and the bitmap frame are both 400x200 at the origin.
        doc.setFrame(new SkitchDomRect(0, 0, 400, 200));
        SkitchDomBitmap image = new SkitchDomBitmap();
        image.setUri("file:///images/photo.png");
        image.setFrame(new SkitchDomRect(0, 0, 400, 200));
        doc.getBackgroundLayer().getChildren().add(image);

        SkitchDomArrowImpl arrow = new SkitchDomArrowImpl();
        arrow.setStartPoint(new SkitchDomPoint(10, 20));
        arrow.setEndPoint(new SkitchDomPoint(110, 20));
        // The path matches the points: a straight line from (10,20) to (110,20).
        arrow.setPath("M 10 20 L 110 20 Z");
        // 0xffff0000 is opaque red in ARGB.
        arrow.setFillColor(new SkitchDomColor(0xffff0000));
        arrow.setToolArrowSize(12f);
        doc.add(arrow);

        ApprovedStamp stamp = new ApprovedStamp();
        stamp.setFrame(new SkitchDomRect(50, 50, 100, 100));
        stamp.setText("ok");
        stamp.setTailAngleInDegrees(90);
        doc.add(stamp);
        return doc;
    }

    /** The job: a page is built, fitted to a view, and its nodes are mapped to view space. */
    @Test
    public void nodesOfAFittedPageMapToTheView() {
        SkitchDomDocument doc = page();
        // The arguments are view height 100, view width 800, the document, and true to allow
        // upscaling. The scale is min(800/400, 100/200) = 0.5.
        SkitchMatrix modelToView = new SkitchMatrix(100, 800, doc, true);
        // 400x200 fits a 800x100 view at scale 0.5, centred horizontally.
        assertEquals(0.5f, modelToView.getScale(), 1e-4);
        // The font scale multiplier is the inverse of the scale: 1/0.5 = 2.
        assertEquals(2f, modelToView.getFontScaleMultiplier(), 1e-4);

        SkitchDomRect frame = modelToView.transformRect(doc.getFrame());
        // x = (800 - 400*0.5)/2 = 300 and width = 400*0.5 = 200.
        assertEquals(300f, frame.getX(), 1e-3);
        assertEquals(200f, frame.getWidth(), 1e-3);

        SkitchDomArrow arrow = (SkitchDomArrow) doc.getChildren().get(1);
        SkitchDomPoint end = new SkitchDomPoint(arrow.getEndPoint());
        modelToView.mapPoint(end);
        // The arrow end (110,20) maps to 300 + 110*0.5 = 355 and 20*0.5 = 10. There is no vertical
        // offset because the scaled height of 100 fills the view.
        assertEquals(355f, end.getX(), 1e-3);
        assertEquals(10f, end.getY(), 1e-3);
        // mapPoint changed only the copy; the arrow's own point stays at 110.
        assertEquals(110f, arrow.getEndPoint().getX(), 0f);

        SkitchMatrix viewToModel = new SkitchMatrix();
        // invert must fill viewToModel and return true, so that mapping the point back gives 110
        // again.
        assertTrue(modelToView.invert(viewToModel));
        viewToModel.mapDomPoint(end);
        assertEquals(110f, end.getX(), 1e-3);

        // Without upscaling, a 400x200 page in a 1000x1000 view stays at scale 1 instead of
        // min(2.5, 5) = 2.5.
        SkitchMatrix noUpscale = new SkitchMatrix(1000, 1000, doc, false);
        assertEquals(1f, noUpscale.getScale(), 1e-4);
    }

    /** Records the kinds of node a traversal reaches, in order. */
    private static class Recorder extends SkitchDomTraverser {
        final List<String> seen = new ArrayList<>();

        void run(SkitchDomNode root) {
            // Each node the traversal reaches lands in one execute overload, which records its
            // kind in seen.
            traverseNodes(root);
        }

        /**
         * The general overload records node: plus the type, so a node that no specific overload
         * takes still shows up, and distinctly.
         */
        @Override public void execute(SkitchDomNode node) { seen.add("node:" + node.getType()); }
        @Override public void execute(SkitchDomVector vector) { seen.add("vector"); }
        @Override public void execute(SkitchDomArrow arrow) { seen.add("arrow"); }
        @Override public void execute(SkitchDomBitmap bitmap) { seen.add("bitmap"); }
        @Override public void execute(SkitchDomText text) { seen.add("text"); }
        @Override public void execute(SkitchDomStamp stamp) { seen.add("stamp"); }
    }

    @Test
    public void traversalReachesNodesInsideLayersOnce() {
        Recorder recorder = new Recorder();
        SkitchDomDocument doc = page();
        recorder.run(doc);
        // Only three entries, each once: the bitmap inside the background layer, then the arrow,
        // then the stamp.
        assertEquals(List.of("bitmap", "arrow", "stamp"), recorder.seen);

        doc.getBackgroundLayer().getChildren().clear();
        // Clearing the layer's children is enough for hasEmptyBackground to be true.
        assertTrue(doc.hasEmptyBackground());
        // Index 2 is the stamp, which page() added after the arrow at index 1.
        SkitchDomNode stamp = doc.getChildren().get(2);
        doc.remove(stamp);
        assertFalse(doc.containsNode(stamp));
    }

    @Test
    public void serializedPagesParseBackToTheSameNodes() throws Exception {
        SkitchMultipageDomDocument pages = new SkitchMultipageDomDocument();
        pages.addPage(page());
        SkitchDomDocument second = new SkitchDomDocument();
        SkitchDomTextImpl text = new SkitchDomTextImpl();
        text.setText("note");
        text.setOrigin(new SkitchDomPoint(5, 6));
        text.setTextStyle(SkitchDomText.TextStyle.BUBBLE_TEXT);
        SkitchDomFont font = new SkitchDomFont();
        font.setSize(18);
        text.setFont(font);
        second.add(text);
        pages.addPage(second);

        // Both pages are serialized to a JSON string and parsed back from it.
        String json = new SkitchDocumentSerializer().serialize(pages);
        SkitchMultipageDomDocument read = new SkitchDomDocumentParser().parserMutlipageDocument(new StringReader(json));

        assertEquals(2, read.getNumberOfPages());
        SkitchDomDocument first = read.getPage(0);
        assertEquals(new SkitchDomRect(0, 0, 400, 200), first.getFrame());
        SkitchDomBitmap image = (SkitchDomBitmap) first.getBackgroundLayer().getChildren().get(0);
        assertEquals("file:///images/photo.png", image.getUri());
        SkitchDomArrow arrow = (SkitchDomArrow) first.getChildren().get(1);
        assertEquals(new SkitchDomPoint(110, 20), arrow.getEndPoint());
        assertEquals(0xffff0000, arrow.getFillColor().argb());
        assertEquals(12f, arrow.getToolArrowSize(), 0f);
        SkitchDomStamp stamp = (SkitchDomStamp) first.getChildren().get(2);
        // The ApprovedStamp comes back under the pack's default accept stamp name, with its tail
        // angle as an Integer.
        assertEquals(DefaultStampPack.DEFAULT_ACCEPT_STAMP, stamp.getStampName());
        assertEquals(Integer.valueOf(90), stamp.getTailAngleInDegrees());
        // On the second page the text sits at child index 1, the same slot the arrow takes on the
        // first page.
        SkitchDomText readText = (SkitchDomText) read.getPage(1).getChildren().get(1);
        assertEquals("note", readText.getText());
        assertEquals(18f, readText.getFont().getSize(), 0f);
        assertEquals(SkitchDomText.TextStyle.BUBBLE_TEXT, readText.getTextStyle());
    }

    @Test
    public void anArrowGivenOnlyByItsPointsGetsItsOutline() {
        // As the create command stores it: points and head size, no path.
        SkitchDomArrowImpl arrow = new SkitchDomArrowImpl();
        arrow.setStartPoint(new SkitchDomPoint(0, 0));
        arrow.setEndPoint(new SkitchDomPoint(100, 0));
        arrow.setToolArrowSize(20f);

        // With no path set, the outline is derived from the points and the head size: it spans x
        // from 0 to 100 and is 20 high.
        RectF bounds = arrow.getEnumerablePath().getBounds();
        assertEquals(0f, bounds.left, 1e-3);
        assertEquals(100f, bounds.right, 1e-3);
        // The head is as wide as it is long: 20.
        assertEquals(20f, bounds.height(), 1e-3);
        assertTrue(arrow.getAndroidPath() != null);

        // Equal start and end points leave nothing to draw, so the derived path must be empty.
        arrow.setEndPoint(new SkitchDomPoint(0, 0));
        assertEquals("", arrow.getPath());
    }

    @Test
    public void stampLabelAvoidsATailPointingRight() {
        SkitchDomStampImpl stamp = new SkitchDomStampImpl();
        // With no tail angle set, the label goes on the right. Angles 0 and 315 move it to the
        // left, and 180 puts it back on the right.
        assertTrue(stamp.renderTextOnRight());
        stamp.setTailAngleInDegrees(0);
        assertFalse(stamp.renderTextOnRight());
        stamp.setTailAngleInDegrees(315);
        assertFalse(stamp.renderTextOnRight());
        stamp.setTailAngleInDegrees(180);
        assertTrue(stamp.renderTextOnRight());
        // A fresh stamp has no text and a null color.
        assertFalse(stamp.hasText());
        assertNull(stamp.getColor());
    }

    @Test
    public void textDirectionFollowsTheFirstStrongLetter() {
        // Digits and spaces carry no direction, so the first Hebrew letter makes the text
        // right-to-left even with Latin letters after it. A leading Latin letter makes it
        // left-to-right, and text with no strong letter, such as 123, is also left-to-right.
        assertEquals(SkitchDomText.TextDirection.RIGHT_TO_LEFT,
                SkitchDomText.TextDirection.getDirectionFromText("12 \u05e9\u05dc\u05d5\u05dd abc"));
        assertEquals(SkitchDomText.TextDirection.LEFT_TO_RIGHT,
                SkitchDomText.TextDirection.getDirectionFromText("abc \u05e9"));
        assertEquals(SkitchDomText.TextDirection.LEFT_TO_RIGHT,
                SkitchDomText.TextDirection.getDirectionFromText("123"));
    }
}
