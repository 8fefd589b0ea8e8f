/*
 * Tests CursorUtils helpers: the int-to-boolean readers, a null check that throws with the
 * caller's message, and a bitmap transform that clears the corners. The last test runs with native
 * graphics so that pixels read back as drawn.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CursorUtilsTest {

    @Test
    public void onlyOneReadsAsTrue() {
        // Three differently named converters are each checked. Only 1 reads as true; 2 is false,
        // just like 0.
        assertTrue(CursorUtils.intToBoolean(1));
        assertFalse(CursorUtils.intToBool(0));
        assertFalse(CursorUtils.toBoolean(2));
    }

    @Test
    public void nullValueFailsWithTheGivenMessage() {
        // A non-null value comes back unchanged.
        assertEquals("x", CursorUtils.checkNotNull("x", "m"));
        try {
            CursorUtils.checkNotNull(null, "instance cannot be null");
            // Reached only if no exception was thrown.
            fail();
        } catch (NullPointerException e) {
            assertEquals("instance cannot be null", e.getMessage());
        }
    }

    @Test
    public void roundedThumbnailClearsCornersAndKeepsCentre() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A 40×40 all-red bitmap must keep its width and its red centre pixel at (20, 20), while
        // the corner pixel at (0, 0) becomes fully transparent.
        Bitmap rounded = CursorUtils.concatTwo(bitmap, 12);
        assertEquals(40, rounded.getWidth());
        assertEquals(Color.RED, rounded.getPixel(20, 20));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
    }
}
