/*
 * Switches the editor's selected tool and switches back on undo. Neither constructor sets the tool
 * to switch to, so the first apply only records the current tool. Unapply saves the tool in use as
 * the new target before restoring the recorded one, so a later apply re-selects it.
 */
package com.evernote.operations;

import com.evernote.bezier.settings.DrawingTool;
import com.evernote.skitchkit.views.editor.EditorState;

public class ToolChangeOperation implements Command {

    private EditorState mViewState;
    private DrawingTool mPrevTool;
    private DrawingTool mCurTool;

    public ToolChangeOperation(EditorState state) {
        mViewState = state;
    }

    /**
     * Without a state, apply and unapply both return at once.
     */
    public ToolChangeOperation() {
    }

    @Override
    public void apply() {
        if (mViewState == null)
            return;
        mPrevTool = mViewState.getCurrentlySelectedTool();
        // A null target leaves the tool unchanged, but the current tool has already been recorded
        // for undo.
        if (mCurTool != null) {
            mViewState.setCurrentlySelectedTool(mCurTool);
        }
    }

    @Override
    public void unapply() {
        // An undo before any apply does nothing, because no previous tool has been recorded yet.
        if (mViewState == null || mPrevTool == null)
            return;
        mCurTool = mViewState.getCurrentlySelectedTool();
        mViewState.setCurrentlySelectedTool(mPrevTool);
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
        return true;
    }
    
    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
