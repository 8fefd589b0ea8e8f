/*
 * A tool factory that builds the same tools as its parent except the pan tool.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.bezier.settings.DrawingTool;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.editor.EditorState;

public class NoPanToolFactory extends ActiveToolFactory
{

    public NoPanToolFactory(SkitchActiveDrawingView view)
    {
        super(view);
    }

    @Override
    public ActiveNode createTool(EditorState state)
    {
        // Returning null here means selecting pan produces no active node.
        if (state.getCurrentlySelectedTool() == DrawingTool.PAN)
            return null;
        return super.createTool(state);
    }
}
