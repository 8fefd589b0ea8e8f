/*
 * Checks stamp painting for the default stamp pack. A Canvas subclass records the paint colour of
 * each path, every text drawn and each arc, so tests can assert what the painter drew without
 * reading pixels. The painter comes from the stamp pack factory. A default stamp is drawn into a
 * rectangle with its label, while a stamp whose name the pack does not know draws no path or text.
 * A further test pins the order of stamp names in the pack and checks that each call makes stamps
 * with new guids.
 */
package com.evernote.p0.k.stamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StampPainterTest {

    /** Keeps what is drawn: the colour of each path, the label texts and the selection arcs. */
    private static class RecordingCanvas extends Canvas {
        final List<Integer> pathColors = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Integer> arcColors = new ArrayList<>();

        RecordingCanvas() {
            // A real 200 by 200 bitmap backs the canvas, so drawing calls that are not overridden
            // still have a target.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // Only the colour is kept, not the path's shape, so tests can check which colours were
            // used but not where.
            pathColors.add(paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            arcColors.add(paint.getColor());
        }
    }

    private static StampPainter painter() {
        // The stamp pack factory is how the editor gets its painter.
        return (StampPainter) new StampPackFactory(RuntimeEnvironment.getApplication().getResources())
                .createStampPack();
    }

    /** The job: a stamp of the default pack is painted with its colour, label and tail. */
    @Test
    public void paintsADefaultStampWithItsLabel() {
        SkitchDomStamp stamp = new DefaultStampPack().getStampsInPack().get(0);
        // The tail angle is set to 180 degrees, but the test checks only the label, a path colour
        // and the arc count.
        stamp.setText("OK");
        stamp.setTailAngleInDegrees(180);
        RecordingCanvas canvas = new RecordingCanvas();

        painter().drawStamp(canvas, new ScaledPaint(), stamp, new RectF(50, 50, 150, 150), false, true);

        assertEquals(List.of("OK"), canvas.texts);
        // 0xFF00B950 is the opaque ARGB value the test expects among the path colours for the
        // first default stamp.
        assertTrue(canvas.pathColors.contains(0xFF00B950));
        assertEquals(1, canvas.arcColors.size());
        // The default text differs from the "OK" label set on the stamp, so it does not come from
        // setText.
        assertEquals("Default accept stamp", painter().getStampDefaultText(stamp));
    }

    @Test
    public void unknownStampsAreNotPainted() {
        SkitchDomStampImpl stamp = new SkitchDomStampImpl();
        // This name is not in the pack, so although a label is set, no path or text may be drawn;
        // arcs are not checked.
        stamp.setStampName("com.example.unknown");
        stamp.setText("x");
        RecordingCanvas canvas = new RecordingCanvas();

        painter().drawStamp(canvas, new ScaledPaint(), stamp, new RectF(0, 0, 100, 100), false, true);

        assertTrue(canvas.pathColors.isEmpty());
        assertTrue(canvas.texts.isEmpty());
    }

    @Test
    public void eachPackStampIsNamedAndNew() {
        List<SkitchDomStamp> first = new DefaultStampPack().getStampsInPack();
        List<SkitchDomStamp> second = new DefaultStampPack().getStampsInPack();

        assertEquals(DefaultStampPack.DEFAULT_ACCEPT_STAMP, first.get(0).getStampName());
        assertEquals(DefaultStampPack.DEFAULT_EXCLAMATION_STAMP, first.get(1).getStampName());
        assertEquals(DefaultStampPack.DEFAULT_QUESTION_STAMP, first.get(2).getStampName());
        assertEquals(DefaultStampPack.DEFAULT_REJECT_STAMP, first.get(3).getStampName());
        assertEquals(DefaultStampPack.DEFAULT_PERFECT_STAMP, first.get(4).getStampName());
        // Two calls give stamps with different guids, so each call builds new stamp objects.
        assertNotEquals(first.get(0).getGuid(), second.get(0).getGuid());
    }
}
