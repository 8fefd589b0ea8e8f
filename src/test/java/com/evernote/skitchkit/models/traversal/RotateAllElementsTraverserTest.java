/*
 * Checks three whole-page operations on one annotated page: turning every node a quarter turn
 * right or left, counting annotations across pages, and listing the nodes that erasing markup
 * would remove. buildPage refills the shared fields, so each test starts from the same 400 by 200
 * page with a background bitmap, an arrow, a stamp and a text. The traversers change those objects
 * in place, and the assertions read them afterwards.
 */
package com.evernote.skitchkit.models.traversal;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.p0.k.stamps.RejectedStamp;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateAllElementsTraverserTest {

    private SkitchDomDocument doc;
    private SkitchDomBitmap image;
    private SkitchDomArrowImpl arrow;
    private ApprovedStamp stamp;
    private SkitchDomTextImpl text;

    private void buildPage() {
        doc = new SkitchDomDocument();
        doc.setFrame(new SkitchDomRect(0, 0, 400, 200));
        image = new SkitchDomBitmap();
        image.setFrame(new SkitchDomRect(0, 0, 400, 200));
        // The bitmap is 40 by 20, so a quarter turn shows when its width becomes 20.
        image.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        doc.getBackgroundLayer().getChildren().add(image);
        arrow = new SkitchDomArrowImpl();
        arrow.setStartPoint(new SkitchDomPoint(10, 20));
        arrow.setEndPoint(new SkitchDomPoint(110, 20));
        arrow.setPath("M 10 20 L 110 20");
        doc.add(arrow);
        stamp = new ApprovedStamp();
        stamp.setFrame(new SkitchDomRect(300, 50, 50, 50));
        // After a right turn, 315 degrees becomes 45: a step of plus 90, taken modulo 360.
        stamp.setTailAngleInDegrees(315);
        doc.add(stamp);
        text = new SkitchDomTextImpl();
        text.setOrigin(new SkitchDomPoint(5, 150));
        doc.add(text);
    }

    @Test
    public void aClockwiseTurnMovesEveryNodeWithThePage() {
        buildPage();
        // A right turn of the 400 by 200 page maps a point (x, y) to (200 - y, x). The arrow's
        // start (10, 20) goes to (180, 10), and the text origin (5, 150) goes to (50, 5).
        new RotateAllElementsRightTraverser().execute(doc);

        assertEquals(new SkitchDomRect(0, 0, 200, 400), doc.getFrame());
        assertEquals(new SkitchDomRect(0, 0, 200, 400), image.getFrame());
        assertEquals(20, image.getBitmap().getWidth());
        assertEquals(new SkitchDomPoint(180, 10), arrow.getStartPoint());
        assertEquals(new SkitchDomPoint(180, 110), arrow.getEndPoint());
        // The path's flattened coordinates hold x and y in pairs, so indices 2 and 3 are its
        // second point, which must turn with the end point.
        assertEquals(new SkitchDomPoint(180, 110), new SkitchDomPoint(
                arrow.getEnumerablePath().getPoints()[2], arrow.getEnumerablePath().getPoints()[3]));
        // A rectangle turns by its far corner: the stamp at (300, 50) of size 50 gets x = 200 - 50
        // - 50 = 100 and y = 300, and keeps its size.
        assertEquals(new SkitchDomRect(100, 300, 50, 50), stamp.getFrame());
        assertEquals(Integer.valueOf(45), stamp.getTailAngleInDegrees());
        assertEquals(new SkitchDomPoint(50, 5), text.getOrigin());
    }

    @Test
    public void turningLeftUndoesTurningRight() {
        buildPage();
        new RotateAllElementsRightTraverser().execute(doc);
        // A left turn after a right one must restore every value, including the bitmap's width.
        new RotateAllElementsLeftTraverser().execute(doc);

        assertEquals(new SkitchDomRect(0, 0, 400, 200), doc.getFrame());
        assertEquals(new SkitchDomPoint(110, 20), arrow.getEndPoint());
        assertEquals(new SkitchDomRect(300, 50, 50, 50), stamp.getFrame());
        assertEquals(Integer.valueOf(315), stamp.getTailAngleInDegrees());
        assertEquals(40, image.getBitmap().getWidth());
    }

    @Test
    public void markupIsCountedAndErasedWithoutTheImage() {
        buildPage();
        RejectedStamp second = new RejectedStamp();
        doc.add(second);
        // The empty second page adds only a document, so documents count 2 while the markup counts
        // stay as on the first page.
        SkitchMultipageDomDocument pages = new SkitchMultipageDomDocument();
        pages.addPage(doc);
        pages.addPage(new SkitchDomDocument());

        AnnotationsCount count = new AnnotationsCounter().getAnnotationsCount(pages);
        assertEquals(2, count.get(SkitchDomDocument.class));
        assertEquals(1, count.get(SkitchDomVector.class));
        assertEquals(1, count.get(SkitchDomText.class));
        assertEquals(1, count.get(ApprovedStamp.class));
        assertEquals(1, count.get(RejectedStamp.class));
        // The total of 4 is the arrow, the text and the two stamps; documents and the background
        // bitmap are not counted.
        assertEquals(4, count.getAnnotationsCount());

        // Erasing takes the same four markup nodes and leaves the background image.
        assertEquals(4, new SkitchEraseMarkupTraverser().getEraseableNodes(doc).size());
    }
}
