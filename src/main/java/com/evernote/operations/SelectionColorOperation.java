/*
 * Groups two steps for the editor's active node: recoloring it with the currently selected color,
 * then a factory-built command for the same node. The parent class runs them in that order for
 * both apply and unapply.
 */
package com.evernote.operations;

import com.evernote.bezier.settings.FillPaint;
import com.evernote.bezier.settings.StrokeSettings;
import com.evernote.skitchkit.views.editor.EditorState;

public class SelectionColorOperation extends PathCommand implements Command {

    /**
     * The color comes from the state's current selection. Both child commands read the node while
     * being built here, so the old color is recorded before either one runs.
     */
    public SelectionColorOperation(EditorState state, FillPaint fillPaint, StrokeSettings strokeSettings) {
        addOperation(new NodeColorOperation(state.getActiveNode(), state.getCurrentlySelectedColor()));

        NodesOperation operation = new NodesOperation(state.getActiveNode(), state);
        addOperation(operation);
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
