/*
 * Applies a font size and origin change to a text node, growing the document frame through
 * ExpandFrameOperation when the restyled text needs more room. The constructor sets the new font
 * and origin on the node only long enough to measure its bounding rect, then restores the old
 * ones, so nothing changes before apply.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.active.TransformedTextNode;
import com.evernote.skitchkit.views.render.DomCanvasRenderer;
import com.evernote.skitchkit.views.render.ShadowSwitchableRenderer;
import com.evernote.skitchkit.views.shape.Shape;
import com.evernote.skitchkit.views.shape.ShapeFactory;

public class TextStyleCommand extends ExpandFrameOperation {

    private SkitchDomText mText;
    private SkitchDomFont mOldFont;
    private SkitchDomFont mNewFont;
    private SkitchDomPoint mOldPoint;
    private SkitchDomPoint mNewPoint;

    public TextStyleCommand(TransformedTextNode node,
            SkitchDomDocument doc,
            ShadowSwitchableRenderer renderer) {
        super();
        // A null renderer is refused; a non-null one must also be a DomCanvasRenderer, or the cast
        // below throws ClassCastException.
        if (renderer == null) {
            throw new NullPointerException("the transform,  or renderer cannot be null");
        }
        mText = node.getWrappedNode();
        mOldPoint = mText.getOrigin();
        mOldFont = mText.getFont();
        // The new font is a fresh SkitchDomFont given only the edited node's size, so its other
        // attributes are whatever a new SkitchDomFont starts with.
        mNewFont = new SkitchDomFont();
        mNewFont.setSize(node.getFont().getSize());
        mNewPoint = node.getOrigin();
        Shape shape = new ShapeFactory(((DomCanvasRenderer) renderer).getTransform()).createShape();

        setDocument(doc);
        mText.setFont(mNewFont);
        mText.setOrigin(mNewPoint);
        setBoundingRect(shape.getBoundingRect(node.getWrappedNode()));
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);

    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        // The frame change runs before the font and origin are set; unapply keeps the same order.
        super.apply();
        mText.setFont(mNewFont);
        mText.setOrigin(mNewPoint);
    }

    @Override
    public void unapply() {
        super.unapply();
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);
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

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
