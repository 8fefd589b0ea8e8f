/*
 * The constructor maps the edited frame into model coordinates and hands it to the superclass as
 * the bounding rect. apply and unapply run the superclass's canvas change first, then set or
 * restore the frame and tail angle.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.active.TransformedDomStamp;

/**
 * Command that represents the transformation of a stamp: its frame and tail angle.
 * It expands the document dimensions if necessary.
 */
public class StampResizeCommand extends ExpandFrameOperation {
    private SkitchDomStamp mStamp;
    private SkitchDomRect mOldFrame;
    private SkitchDomRect mNewFrame;
    private boolean mExpandingCanvas;
    private Integer mOldTail;
    private Integer mNewTail;

    public StampResizeCommand(TransformedDomStamp cols, SkitchDomDocument doc) {
        setDocument(doc);
        // Expansion is on by default. setExpandingCanvas(false) must be called before apply to
        // keep the canvas as is, and the same flag gates unapply so the two stay paired.
        mExpandingCanvas = true;
        mStamp = cols.getWrappedNode();
        mOldFrame = mStamp.getFrame();
        mNewFrame = new SkitchDomRect(cols.getFrame());
        // The result of mapDomRect is not stored, so it converts mNewFrame in place from view to
        // model coordinates.
        cols.getViewtoModelMatrix().mapDomRect(mNewFrame);
        mOldTail = mStamp.getTailAngleInDegrees();
        mNewTail = cols.getTailAngleInDegrees();

        setBoundingRect(mNewFrame.getRectF());
    }

    @Override
    public void apply() {

        //expand the canvas if necessary
        if (mExpandingCanvas) {
            super.apply();
        }
        mStamp.setFrame(mNewFrame);
        mStamp.setTailAngleInDegrees(mNewTail);
    }

    public void setExpandingCanvas(boolean value) {
        mExpandingCanvas = value;
    }

    @Override
    public void unapply() {
        if (mExpandingCanvas) {
            super.unapply();
        }
        mStamp.setFrame(mOldFrame);
        mStamp.setTailAngleInDegrees(mOldTail);
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
