/*
 * Pixelates the part of the document's background image under a selection rectangle, as an
 * undoable command. The constructor does all the work: it maps the selection into model space,
 * clips it to the image's crop rect or frame, maps that into bitmap pixels, shrinks those pixels
 * into blocks and scales them back up, and wraps the result in a new pixelate bitmap framed at the
 * clipped selection. apply appends that bitmap to the background layer's children and unapply
 * removes it from the document. Any early return in the constructor leaves mShouldPutOnBackstack
 * false and mNewBitmap null, so apply then adds nothing.
 */
package com.evernote.operations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.markup.bitmap.BitmapHelper;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomPixelateBitmap;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.RectShape2;
import com.evernote.skitchkit.views.editor.EditorState;

public class PixelateOperation implements Command {
    private boolean mShouldPutOnBackstack;
    private SkitchDomDocument mDoc;
    /**
     * Working rectangles: selectionBounds holds model coordinates and bitmapBounds holds the
     * bitmap's pixel coordinates.
     */
    private transient RectF selectionBounds;
    private transient RectF bitmapBounds;
    private SkitchDomPixelateBitmap mNewBitmap;
    
    public PixelateOperation(RectShape2 selection, SkitchActiveDrawingView aActiveView) {
    	EditorState editorState=aActiveView.getEditorState();
        selectionBounds = new RectF();
        bitmapBounds = new RectF();

        mDoc = editorState.getDocument();
        
        // figure out how much of the bitmap has been selected
        Rect rect = selection.getRect();
        // Fills selectionBounds with the selection's screen rect mapped through the view-to-model
        // transform.
        editorState.getViewToModelTransform().mapRect(selectionBounds, new RectF(rect));
    
        SkitchDomBitmap bMap = null;
        if (mDoc != null) {
            SkitchDomNodeImpl bgLayer = mDoc.getBackgroundLayer();
            if (bgLayer.getChildren() != null && bgLayer.getChildren().size() != 0) {
                // Only the first child of the background layer is used, and it is cast to
                // SkitchDomBitmap, so any other node type in that position throws
                // ClassCastException.
                bMap = (SkitchDomBitmap) bgLayer.getChildren().get(0);
            }
        }
        
        if (bMap == null) {
            return;
        }
        Bitmap bitmap = bMap.getBitmap();
        if (bitmap == null) {
            return;
        }

        Rect frame = bMap.getFrame().getRect();
        // This test uses the frame, while the clipping below uses the crop rect whenever one
        // exists.
        if (selectionBounds.top > frame.bottom || selectionBounds.left > frame.right || selectionBounds.right < frame.left
                || selectionBounds.bottom < frame.top) {
            // selection is completely outside image
            return;
        }

        // if the selection box is larger than the image, clip it
        Rect bitmapRect = bMap.getCropRect() != null ? bMap.getCropRect().getRect() : bMap.getFrame().getRect();
        // Clamps each edge into the image rect; a selection that does not intersect it becomes an
        // empty rect, which gives zero width and height and ends the constructor below.
        if (RectF.intersects(selectionBounds, new RectF(bitmapRect))) {
            if (selectionBounds.right > bitmapRect.right) {
                selectionBounds.right = bitmapRect.right;
            }
            if (selectionBounds.left < bitmapRect.left) {
                selectionBounds.left = bitmapRect.left;
            }
            if (selectionBounds.bottom > bitmapRect.bottom) {
                selectionBounds.bottom = bitmapRect.bottom;
            }
            if (selectionBounds.top < bitmapRect.top) {
                selectionBounds.top = bitmapRect.top;
            }
        }
        else {
            selectionBounds = new RectF(0, 0, 0, 0);
        }

        // convert from frame co-ordinates to bitmap co-ordinates
        bMap.getFrameToBitmapMatrix().mapRect(bitmapBounds, selectionBounds);

        // Sizes are truncated to whole pixels, so a selection narrower than one bitmap pixel gives
        // zero and returns early.
        int w = (int) (bitmapBounds.right - bitmapBounds.left);
        int h = (int) (bitmapBounds.bottom - bitmapBounds.top);

        if (w == 0 || h == 0) {
            return;
        }

        // go to the bitmap bits and extract what we need
        int[] pixels = new int[w * h];
        // Reads a w by h block starting at the selection's top-left pixel, with a row stride of w
        // so the array is tightly packed.
        bitmap.getPixels(pixels, 0, w, (int) bitmapBounds.left, (int) bitmapBounds.top, w, h);

        // RGB_565 stores no alpha channel.
        Bitmap tmp = BitmapHelper.createBitmap("SkitchPixelateOperation", w, h, Bitmap.Config.RGB_565);
        tmp.setPixels(pixels, 0, w, 0, 0, w, h);

        // scale the bitmap down in order to create blocks
        // of color
        int blockSize = h < 64 || w < 64 ? 6 : 16;
        // Example: a 200 by 100 selection uses 16-pixel blocks; integer division gives 6 and 12
        // loops, so it shrinks to 16 by 16 and is scaled back to 200 by 100, with blocks of about
        // 12 by 6 pixels. A 40 by 30 selection uses 6-pixel blocks: 5 and 6 loops, shrinking to 6
        // by 6.
        int vRULoops = roundAtLeastOne(h / blockSize);
        int hRULoops = roundAtLeastOne(w / blockSize);
        int newH = roundAtLeastOne(h / vRULoops);
        int newW = roundAtLeastOne(w / hRULoops);
        // Filtering is off in both scalings, so pixels are copied without blending and the block
        // edges stay hard.
        Bitmap tmp2 = Bitmap.createScaledBitmap(tmp, newW, newH, false);

        // scale the bitmap back up- this should give it a pixelated
        // look

        Bitmap scaled = Bitmap.createScaledBitmap(tmp2, w, h, false);

        SkitchDomRect selectionRect = new SkitchDomRect(selectionBounds);
        // create the new image
        mNewBitmap = new SkitchDomPixelateBitmap();
        mNewBitmap.setFrame(selectionRect);
        mNewBitmap.setBitmap(scaled);

        // Set only here, after the new bitmap is fully built.
        mShouldPutOnBackstack = true;

        // The two intermediate bitmaps are recycled; scaled is kept as the new node's bitmap.
        tmp.recycle();
        tmp2.recycle();
    }

    /**
     * Rounds and raises zero to one, so the loop counts used as divisors and the scaled sizes
     * never reach zero; a height of 5 with 6-pixel blocks gives 0 loops, which is raised to 1 and
     * keeps newH at 5.
     */
    private int roundAtLeastOne(final float num) {
        final int i = Math.round(num);
        return (i == 0 ? 1 : i);
    }

    @Override
    public void apply() {
        // Nothing is added unless the constructor finished building the bitmap.
        if (mDoc != null && mDoc.getBackgroundLayer() != null && mShouldPutOnBackstack) {
            mDoc.getBackgroundLayer().getChildren().add(mNewBitmap);
        }
    }

    @Override
    public void unapply() {
        if (mDoc != null) {
            mDoc.remove(mNewBitmap);
        }
    }

	@Override
	public String getAnalyticsString() {
		return "pixelate_tool";
	}
	
	@Override
	public boolean shouldAddToBackstack() {
		return mShouldPutOnBackstack;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return true;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}
	
	@Override
	public boolean shouldResetToDefaultTool() {
		return true;
	}
}
