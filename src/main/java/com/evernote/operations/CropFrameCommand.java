/*
 * Crops the document to a rectangle drawn on screen and makes the crop undoable. The constructor
 * maps the crop rectangle into model space and clamps it to the current document frame. It then
 * decides whether the crop is worth applying and records, for each background bitmap, a pair of
 * old and new crop rectangles. apply writes the new frame and each bitmap's new crop, unapply
 * writes the old ones back, and both hand the document back to the editor state.
 */
package com.evernote.operations;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import android.util.Pair;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.views.active.CropElement;
import com.evernote.skitchkit.views.editor.EditorState;

import java.util.HashMap;
import java.util.Map;

public class CropFrameCommand implements Command {

    /**
     * Marked transient, so Java serialization of this command skips it.
     */
    private transient EditorState mViewState;

    private SkitchDomRect mOldFrame;
    private SkitchDomRect mNewFrame;
    private SkitchDomDocument mDocument;
    /**
     * For each bitmap, first is its crop rect before this command and may be null; second is the
     * one this command sets.
     */
    private Map<SkitchDomBitmap, Pair<SkitchDomRect, SkitchDomRect>> mBitmapsToOldFrameNewFrame;
    /**
     * When false, apply makes no model change and the command stays off the back stack.
     */
    private boolean mShouldApply;

    public CropFrameCommand(CropElement cropElement, EditorState viewState) {
        super();
        if (viewState == null) {
            throw new NullPointerException("view state or resources can not be null");
        }
        mViewState = viewState;
        mDocument = mViewState.getDocument();
        // Without a document the command stays inert: mNewFrame and the map stay null, so apply
        // and unapply skip their model changes.
        if (mDocument == null) {
            return;
        }
        mBitmapsToOldFrameNewFrame = new HashMap<SkitchDomBitmap, Pair<SkitchDomRect, SkitchDomRect>>();
        mOldFrame = mDocument.getFrame();
        RectF cropRect = cropElement.getCropRect();

        // convert the crop rectangle from the current screen coordinates into the context of the the model
        Matrix viewToModelMatrix = mViewState.getViewToModelTransform();
        RectF cropRectf = new RectF(cropRect);
        viewToModelMatrix.mapRect(cropRectf);

        Rect domRect = mOldFrame.getRect();

        // The crop misses the frame when it lies wholly past any edge. For example, a crop with
        // top 500 against a frame whose bottom is 400 returns here with mNewFrame null and
        // mShouldApply false.
        boolean locationOutsideBounds = cropRectf.top > domRect.bottom
                || cropRectf.left > domRect.right
                || cropRectf.right < domRect.left
                || cropRectf.bottom < domRect.top;

        if (locationOutsideBounds) {
            return;
        }

        // trim the crop rectangle to the boundaries of the document frame.
        clampRect(mOldFrame, cropRectf);
        // This clamped rectangle becomes the document's frame on apply.
        mNewFrame = new SkitchDomRect(cropRectf);

        mViewState.setContentScaleFactorIfNeeded();
        // a frame smaller than 100 square units or an unchanged frame is not cropped
        float originalFrameArea = mOldFrame.getWidth() * mOldFrame.getHeight();
        // The size test reads the old frame, so a 9 by 10 frame (area 90) is never cropped; a crop
        // that matches the old frame after rounding is skipped too.
        if (originalFrameArea < 100.0F
                || mOldFrame.roundedEquals(cropRectf)) {
            mShouldApply = false;
        } else {
            mShouldApply = true;
        }

        // The cast below requires every background-layer child to be a SkitchDomBitmap.
        if (mDocument.getBackgroundLayer() != null) {
            for (SkitchDomNode node : mDocument.getBackgroundLayer().getChildren()) {
                SkitchDomBitmap bitmap = (SkitchDomBitmap) node;
                SkitchDomRect oldNodeCropRect = bitmap.getCropRect();
                // A bitmap with no crop yet gets the document crop limited to its own frame; its
                // recorded old value is null, which unapply passes back to setCropRect.
                if (oldNodeCropRect == null) {
                    RectF newCropRect = new RectF(cropRectf);
                    // fit the new crop rectangle into the bitmap's frame
                    clampRect(bitmap.getFrame(), newCropRect);
                    SkitchDomRect newNodeCropRect = new SkitchDomRect(newCropRect);

                    mBitmapsToOldFrameNewFrame.put(bitmap, new Pair<SkitchDomRect, SkitchDomRect>(oldNodeCropRect, newNodeCropRect));
                    continue;
                }
                // An existing crop is intersected edge by edge with the new one, so it can only
                // shrink. For example, an old crop spanning 0 to 300 with a new crop spanning 50
                // to 200 becomes 50 to 200.
                RectF oldCropRectF = oldNodeCropRect.getRectF();
                if (oldCropRectF.left < cropRectf.left) {
                    oldCropRectF.left = cropRectf.left;
                }
                if (oldCropRectF.top < cropRectf.top) {
                    oldCropRectF.top = cropRectf.top;
                }
                if (oldCropRectF.bottom > cropRectf.bottom) {
                    oldCropRectF.bottom = cropRectf.bottom;
                }
                if (oldCropRectF.right > cropRectf.right) {
                    oldCropRectF.right = cropRectf.right;
                }
                SkitchDomRect newNodeCropRect = new SkitchDomRect(oldCropRectF);
                mBitmapsToOldFrameNewFrame.put(bitmap, new Pair<SkitchDomRect, SkitchDomRect>(oldNodeCropRect, newNodeCropRect));
            }
        }
    }

    /**
     * Moves each edge of newCropRect inside domRect's bounds, then collapses an inverted result to
     * zero size; only newCropRect is changed. For example, a crop from 250 to 300 against a bound
     * ending at 200 has its right set to 200 and then its left to 200, leaving zero width.
     */
    private void clampRect(SkitchDomRect domRect, RectF newCropRect) {
        RectF boundingRectBounds = domRect.getRectF();
        if (newCropRect.right > boundingRectBounds.right) {
            newCropRect.right = boundingRectBounds.right;
        }
        if (newCropRect.left < boundingRectBounds.left) {
            newCropRect.left = boundingRectBounds.left;
        }
        if (newCropRect.bottom > boundingRectBounds.bottom) {
            newCropRect.bottom = boundingRectBounds.bottom;
        }
        if (newCropRect.top < boundingRectBounds.top) {
            newCropRect.top = boundingRectBounds.top;
        }
        if (newCropRect.left > newCropRect.right) {
            newCropRect.left = newCropRect.right;
        }
        if (newCropRect.top > newCropRect.bottom) {
            newCropRect.top = newCropRect.bottom;
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public void apply() {
        // The frame changes only when a new frame was computed and the size and equality checks
        // passed.
        if (mViewState != null && mDocument != null && mNewFrame != null && mShouldApply) {
            mDocument.setFrame(mNewFrame);
            mViewState.setDocument(mDocument);

            for (Map.Entry<SkitchDomBitmap, Pair<SkitchDomRect, SkitchDomRect>> oldNodeFrameToNodeFrame : mBitmapsToOldFrameNewFrame.entrySet()) {
                SkitchDomRect bitmapNewFrame = oldNodeFrameToNodeFrame.getValue().second;
                oldNodeFrameToNodeFrame.getKey().setCropRect(bitmapNewFrame);
            }
        }
        // return to the previously selected tool
        mViewState.setCurrentToolToPreviouslySelectedTool();
    }

    @Override
    public void unapply() {
        // Restores the old frame whenever a document exists, even if apply made no change.
        if (mViewState != null && mDocument != null && mOldFrame != null) {
            mDocument.setFrame(mOldFrame);
            mViewState.setDocument(mDocument);

            for (Map.Entry<SkitchDomBitmap, Pair<SkitchDomRect, SkitchDomRect>> oldNodeFrameToNodeFrame : mBitmapsToOldFrameNewFrame.entrySet()) {
                SkitchDomRect oldFrame = oldNodeFrameToNodeFrame.getValue().first;
                oldNodeFrameToNodeFrame.getKey().setCropRect(oldFrame);
            }
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
