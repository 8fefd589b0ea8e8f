/*
 * Checks that DomCanvasRenderer draws each layer and node of a document through its model-to-view
 * matrix, and that a filtered render skips the nodes its filter rejects. A recording canvas
 * captures the drawing calls instead of painting them, and page builds the same page for each
 * test. Before any render call, renderer sets up the paint, a matrix that doubles every
 * coordinate, the stamp pack, the font shadow settings and the canvas.
 */
package com.evernote.skitchkit.views.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.p0.k.stamps.StampPackFactory;
import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.views.render.effects.ShadowStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DomCanvasRendererTest {

    /** Keeps what is drawn: path colours, texts with their positions, bitmap destinations. */
    private static class RecordingCanvas extends Canvas {
        final List<Integer> pathColors = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<float[]> textAt = new ArrayList<>();
        final List<Rect> bitmapsAt = new ArrayList<>();

        RecordingCanvas() {
            // The canvas needs a backing bitmap; 400 by 400 fits the 200 by 200 page once the
            // matrix doubles it.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        /**
         * None of the overrides call the superclass, so nothing reaches the bitmap; the lists are
         * the only record of what was drawn.
         */
        @Override
        public void drawPath(Path path, Paint paint) {
            pathColors.add(paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // Each entry holds x, y and the paint's text size in view units, so one drawn line can
            // be checked for both position and scale.
            textAt.add(new float[]{x, y, paint.getTextSize()});
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // The destination is copied, so later changes to the Rect passed in cannot alter the
            // recorded value.
            bitmapsAt.add(new Rect(dst));
        }
    }

    private static SkitchDomDocument page() {
        SkitchDomDocument doc = new SkitchDomDocument();
        doc.setFrame(new SkitchDomRect(0, 0, 200, 200));
        SkitchDomBitmap image = new SkitchDomBitmap();
        image.setFrame(new SkitchDomRect(0, 0, 200, 200));
        image.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        doc.getBackgroundLayer().getChildren().add(image);

        SkitchDomArrowImpl arrow = new SkitchDomArrowImpl();
        arrow.setStartPoint(new SkitchDomPoint(10, 10));
        arrow.setEndPoint(new SkitchDomPoint(100, 10));
        // The arrow is drawn as this closed path in its own fill colour, which the test later
        // looks for among the drawn path colours.
        arrow.setPath("M 10 8 L 100 10 L 10 12 Z");
        arrow.setFillColor(new SkitchDomColor(0xff112233));
        doc.add(arrow);

        SkitchDomTextImpl text = new SkitchDomTextImpl();
        // The newline splits the text into two lines, and each line is drawn separately.
        text.setText("one\ntwo");
        text.setOrigin(new SkitchDomPoint(20, 40));
        text.setTextStyle(SkitchDomText.TextStyle.BUBBLE_TEXT);
        text.setFillColor(new SkitchDomColor(0xffffffff));
        text.setStrokeColor(new SkitchDomColor(0xff445566));
        SkitchDomFont font = new SkitchDomFont();
        font.setSize(10);
        text.setFont(font);
        doc.add(text);

        ApprovedStamp stamp = new ApprovedStamp();
        stamp.setFrame(new SkitchDomRect(100, 100, 50, 50));
        doc.add(stamp);
        return doc;
    }

    private static DomCanvasRenderer renderer(Canvas canvas) {
        DomCanvasRenderer renderer = new DomCanvasRenderer();
        renderer.setPaint(new ScaledPaint());
        SkitchMatrix matrix = new SkitchMatrix();
        // The expected numbers come from this scale of 2: the 200 wide image lands in a 400 wide
        // rectangle, and the 10 point font is drawn at 20.
        matrix.postScale(2, 2);
        renderer.setMatrix(matrix);
        renderer.setStampRenderer(new StampPackFactory(RuntimeEnvironment.getApplication().getResources())
                .createStampPack());
        renderer.setFontSettings(new ShadowStyle(0x80000000, 2, 1));
        renderer.setCanvas(canvas);
        return renderer;
    }

    /** The job: a page is drawn through the model-to-view matrix, every layer and node once. */
    @Test
    public void rendersEveryNodeOfThePageScaled() {
        RecordingCanvas canvas = new RecordingCanvas();
        renderer(canvas).renderDocument(page());

        assertEquals(1, canvas.bitmapsAt.size());
        // The image's frame (0, 0, 200, 200), doubled, gives the destination (0, 0, 400, 400).
        assertEquals(new Rect(0, 0, 400, 400), canvas.bitmapsAt.get(0));
        assertTrue(canvas.pathColors.contains(0xff112233));
        assertTrue(canvas.pathColors.contains(0xFF00B950));
        // Bubble text: each line outlined, then filled, at twice the size below (40, 80).
        assertEquals(List.of("one", "two", "one", "two"), canvas.texts);
        assertEquals(40f, canvas.textAt.get(0)[0], 0f);
        assertEquals(20f, canvas.textAt.get(0)[2], 0f);
        // Lines are (1.2 + 10) model units apart: 22.4 in the view.
        assertEquals(102.4f, canvas.textAt.get(0)[1], 1e-3);
        assertEquals(124.8f, canvas.textAt.get(1)[1], 1e-3);
    }

    @Test
    public void aFilteredRenderDrawsOnlyAcceptedNodes() {
        RecordingCanvas canvas = new RecordingCanvas();
        // Only the text passes the filter, so neither the bitmap nor the arrow's colour appears.
        // The text still makes its four outline and fill calls.
        renderer(canvas).renderDocumentFiltered(page(), node -> node instanceof SkitchDomText);

        assertTrue(canvas.bitmapsAt.isEmpty());
        assertEquals(4, canvas.texts.size());
        assertTrue(!canvas.pathColors.contains(0xff112233));
    }
}
