package com.evernote.skitchkit.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crop box, as CropElement.onScale shrinks it with a pinch. */
@RunWith(RobolectricTestRunner.class)
public class BoundedRectangleTest {

    @Test
    public void pinchingInStopsAtTheSmallestWidth() {
        RectF view = new RectF(0, 0, 300, 300);
        BoundedRectangle crop = new BoundedRectangle(view, 100);
        // a pinch to a fifth: each side moves in by 120
        crop.constrainSide(view, BoundedRectangle.Side.Left, -120);
        crop.constrainSide(view, BoundedRectangle.Side.Right, 120);
        assertEquals(120f, crop.left, 0f);
        assertEquals(220f, crop.right, 0f);
    }
}
