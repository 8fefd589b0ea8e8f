/*
 * Rotates every element of the editor's current document with a traverser. Clockwise selects the
 * rotate-right traverser on apply and any other direction the rotate-left one; unapply runs the
 * opposite traverser. The document is fetched from the editor state on each call rather than
 * stored, so undo acts on whatever document the state holds at that moment.
 */
package com.evernote.operations;

import android.graphics.Path;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.traversal.RotateAllElementsLeftTraverser;
import com.evernote.skitchkit.models.traversal.RotateAllElementsRightTraverser;
import com.evernote.skitchkit.views.editor.EditorState;

public class RotateOperation implements Command {

    private EditorState mState;

    /**
     * Any value other than CW, null included, is handled as the left rotation on apply.
     */
    private Path.Direction mDirection;

    public RotateOperation(Path.Direction direction, EditorState document) {
        mState = document;
        mDirection = direction;
    }

    @Override
    public void apply() {
        // With no state or no document, apply and unapply both do nothing.
        if (mState == null || mState.getDocument() == null)
            return;

        SkitchDomDocument document = mState.getDocument();
        (mDirection == Path.Direction.CW ? new RotateAllElementsRightTraverser()
                : new RotateAllElementsLeftTraverser()).execute(document);
        
        // The same document object is handed back to the state after the traverser has run over
        // it.
        mState.setDocument(document);
    }

    @Override
    public void unapply() {
        if (mState == null || mState.getDocument() == null)
            return;

        // Undo picks the opposite traverser: CW is undone with rotate-left, and any other
        // direction with rotate-right.
        SkitchDomDocument document = mState.getDocument();
        (mDirection == Path.Direction.CW ? new RotateAllElementsLeftTraverser()
                : new RotateAllElementsRightTraverser()).execute(document);
        
        mState.setDocument(document);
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
