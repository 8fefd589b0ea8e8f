/*
 * Builds ImageMarkupActivity and MarkupPDFActivity under Robolectric's native graphics mode, using
 * intents like those the note view sends. Strokes are drawn by feeding MotionEvents to a
 * MarkupCanvasView, and toolbar buttons are found by their position in the layout. The image test
 * writes a white 40 x 30 PNG, draws across it and checks the saved output file pixel by pixel. The
 * PDF test swaps PdfRenderer and its Page for the TwoPagePdf and BlankPage shadows, so an empty
 * file opens as two pages. It then checks that undo on page two leaves page one's stroke.
 */
package com.evernote.ui.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Marking up a note's image or PDF, opened with the intents the note view builds for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMarkupActivityTest {

    @Test
    public void aStrokeDrawnOnTheImageIsSavedIntoTheOutputFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "photo.png");
        File result = new File(dir, "marked.png");
        // A plain white picture, so any drawn pixel stands out from the background.
        Bitmap white = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(ImageMarkupActivity.ACTION_INNER_MARKUP_IMAGE);
        intent.setClass(RuntimeEnvironment.getApplication(), ImageMarkupActivity.class);
        intent.setDataAndType(Uri.fromFile(source), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // EXTRA_OUTPUT names the file the activity writes and returns as its result data.
        intent.putExtra(ImageMarkupActivity.EXTRA_OUTPUT, Uri.fromFile(result));

        ImageMarkupActivity markup = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
        // The first child of the content is a vertical layout: the toolbar at index 0, the canvas
        // at 1.
        LinearLayout root = (LinearLayout) ((ViewGroup) markup.findViewById(android.R.id.content)).getChildAt(0);
        MarkupCanvasView canvas = (MarkupCanvasView) root.getChildAt(1);
        // a stroke from (5, 5) to (35, 25) of the picture, where the fitted picture shows on the screen
        float[] at = {5, 5, 35, 25};
        // mapPoints turns picture coordinates into view coordinates in place, so the events land
        // on the picture wherever the fit placed and scaled it.
        canvas.getImageMatrix().mapPoints(at);
        // Down, move and up at event times 0, 10 and 20 ms form one stroke.
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        canvas.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[2], at[3], 0));
        canvas.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at[2], at[3], 0));
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();

        // The third toolbar child clicked above saves: the activity finishes with RESULT_OK and
        // the output Uri.
        assertTrue(markup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(markup).getResultCode());
        assertEquals(Uri.fromFile(result), shadowOf(markup).getResultIntent().getData());
        Bitmap saved = BitmapFactory.decodeFile(result.getPath());
        // The output keeps the source width of 40, so pixel positions below are in picture
        // coordinates.
        assertEquals(40, saved.getWidth());
        // (20, 15) is the midpoint of the stroke from (5, 5) to (35, 25), so its green channel
        // falls below half; white has green 255.
        assertTrue(Color.green(saved.getPixel(20, 15)) < 128);
        // (35, 5) lies well away from the stroke and stays white.
        assertEquals(Color.WHITE, saved.getPixel(35, 5));
    }

    /** The host has no PDF engine: every file reads as two blank pages of 30 x 40. */
    @Implements(PdfRenderer.class)
    public static class TwoPagePdf {
        /**
         * Robolectric fills this with the renderer being shadowed; openPage passes it to each Page
         * it builds.
         */
        @RealObject PdfRenderer real;

        /**
         * Does nothing with the descriptor, so an empty file opens without error.
         */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
        }

        @Implementation
        protected int getPageCount() {
            return 2;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calls the real Page constructor, which the BlankPage shadow in turn makes empty.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class BlankPage {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 30;
        }

        @Implementation
        protected int getHeight() {
            return 40;
        }

        /**
         * Draws nothing into the bitmap, so the page canvas shows only what the activity put there
         * itself.
         */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * Two events from (10, 10) to (20, 20) in view coordinates with no move between; enough to
     * leave one stroke.
     */
    private static void stroke(MarkupCanvasView canvas) {
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    @Config(shadows = {TwoPagePdf.class, BlankPage.class})
    public void undoOnTheSecondPageOfAPdfTakesBackItsStrokeNotTheFirstPages() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        // A zero-byte file is enough, since the shadows never read it.
        new FileOutputStream(pdf).close();
        Intent intent = new Intent(MarkupPDFActivity.ACTION_VIEW_PDF_WITH_ANNOTATE);
        intent.setClass(RuntimeEnvironment.getApplication(), MarkupPDFActivity.class);
        intent.putExtra(MarkupPDFActivity.EXTRA_IS_PREMIUM, true);
        intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");

        MarkupPDFActivity markup = Robolectric.buildActivity(MarkupPDFActivity.class, intent).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) markup.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 holds the canvas of the page shown; child 2 is the page bar.
        ViewGroup shown = (ViewGroup) root.getChildAt(1);
        ViewGroup pageBar = (ViewGroup) root.getChildAt(2);
        MarkupCanvasView first = (MarkupCanvasView) shown.getChildAt(0);
        stroke(first);
        // The page bar's third child moves to the next page; the shown container then holds the
        // second page's canvas at index 0.
        pageBar.getChildAt(2).performClick();
        MarkupCanvasView second = (MarkupCanvasView) shown.getChildAt(0);
        stroke(second);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();

        // The toolbar's first child clicked above is undo, and it must take back only the stroke
        // on the page shown.
        assertTrue(first.hasStrokes());
        assertFalse(second.hasStrokes());
    }
}
