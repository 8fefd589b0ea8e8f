/*
 * Commits an in-place text edit, a new string and origin, and lets ExpandFrameOperation grow the
 * document frame to fit. The constructor briefly puts the new text and origin onto the DOM text so
 * the shape factory can measure its bounding rect, then puts the originals back. The model
 * therefore stays unchanged until apply. apply and unapply run the superclass frame change before
 * touching the text.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.shape.Shape;
import com.evernote.skitchkit.views.shape.ShapeFactory;

public class TextEditCommand extends ExpandFrameOperation {

    private SkitchDomText mWrappedTextView;
    private String mOriginalTextString;
    private String mNewTextString;
    private SkitchDomPoint mOriginalOrigin;
    private SkitchDomPoint mNewOrigin;

    public TextEditCommand(TextEditNode activeNode,
                           SkitchActiveDrawingView activeDrawingView) {
        mWrappedTextView = activeNode.getDomText();
        mOriginalTextString = activeNode.getStartText();
        mNewTextString = activeNode.getText();
        mOriginalOrigin = activeNode.getEditOrigin();
        mNewOrigin = activeNode.getDomText().getOrigin();
        // Set only for the measurement below and restored right after, so construction leaves no
        // visible change.
        mWrappedTextView.setText(mNewTextString);
        mWrappedTextView.setOrigin(mNewOrigin);
        Shape shape = new ShapeFactory(activeDrawingView.getTransform()).createShape();

        setDocument(activeDrawingView.getDocument());
        setBoundingRect(shape.getBoundingRect(activeNode.getDomText()));
        mWrappedTextView.setText(mOriginalTextString);
        mWrappedTextView.setOrigin(mOriginalOrigin);
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        // The frame is expanded before any removal. Because isEmpty is called on the new string,
        // getText must not have returned null.
        super.apply();
        // an emptied text node is removed from the document
        if (mNewTextString.isEmpty()) {
            SkitchDomDocument doc = getDocument();
            if (doc != null) {
                doc.remove(mWrappedTextView);
            }
        }
        mWrappedTextView.setText(mNewTextString);
        mWrappedTextView.setOrigin(mNewOrigin);
    }

    @Override
    public void unapply() {
        super.unapply();

        // Adds back the node that apply removed when the edit emptied the text, so the restored
        // text is in the document again.
        if (mNewTextString.isEmpty()) {
            SkitchDomDocument doc = getDocument();
            if (doc != null) {
                doc.add(mWrappedTextView);
            }
        }
        mWrappedTextView.setText(mOriginalTextString);
        mWrappedTextView.setOrigin(mOriginalOrigin);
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
