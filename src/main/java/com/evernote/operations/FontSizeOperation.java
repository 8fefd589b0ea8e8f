/*
 * Records a text node's font size at construction and switches between that old size and a new one
 * on apply and unapply.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomText;

public class FontSizeOperation implements Command {
    private float mOldFontSize;
    private float mNewFontSize;
    private SkitchDomText mText;

    public FontSizeOperation(SkitchDomText node, float newFontSize) {
        mText = node;
        // The old size is read here, not in apply, so undo restores the size current when the
        // command was built; build it before the font changes.
        mOldFontSize = node.getFont().getSize();
        mNewFontSize = newFontSize;

    }

    @Override
    public void apply() {
        // Apply and unapply both act on whatever font object getFont returns at the time of the
        // call.
        mText.getFont().setSize(mNewFontSize);
    }

    @Override
    public void unapply() {

        mText.getFont().setSize(mOldFontSize);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
    
    @Override
    public boolean shouldAddToBackstack() {
        return true;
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
