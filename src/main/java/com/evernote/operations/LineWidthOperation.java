/*
 * Sets a vector's line width and restores, on undo, the width read at construction. The requested
 * width is doubled for translucent strokes.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomVector;

public class LineWidthOperation implements Command {
    private float mOldSize;
    private float mNewSize;
    private SkitchDomVector mVector;

    public LineWidthOperation(SkitchDomVector dom, float newSize) {
        float actualNewSize = newSize;
        // Strokes with alpha below 0.9 get twice the requested width. Asking for 4 on a stroke
        // with alpha 0.5 stores 8; with alpha 1.0 it stores 4.
        if (dom.getStrokeColor().getAlpha() < 0.9) {
            actualNewSize *= 2;
        }

        mOldSize = dom.getLineWidth();
        mNewSize = actualNewSize;
        mVector = dom;
    }

    @Override
    public void apply() {
        mVector.setLineWidth(mNewSize);
    }

    @Override
    public void unapply() {
        mVector.setLineWidth(mOldSize);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
    
    @Override
    public boolean shouldAddToBackstack() {
        // Width changes report that they are not to be added to the backstack.
        return false;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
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
