package com.evernote.operations;

import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.highlighter.HighlighterStroke;

/**
 * Command that starts drying the pen stroke.
 */
public class PenDryCommand implements Command {

    /**
     * Pen View that is drying out.
     */
    private HighlighterStroke mPenView;

    /**
     * Drawing View the pen is drawing on.
     */
    private SkitchActiveDrawingView mActiveDrawingView;

    /**
     * Create a {@link PenDryCommand} operation.
     *
     * @param penView Pen that is drying out
     * @param activeDrawingView view that the pen is drawing on.
     */
    public PenDryCommand(HighlighterStroke penView, SkitchActiveDrawingView activeDrawingView) {
        mPenView = penView;
        mActiveDrawingView = activeDrawingView;
    }

    /**
     * Dry out the pen.
     */
    @Override
    public void apply() {
        // Dries against the view given at construction; nothing is undone because the command is
        // not added to the backstack.
        mPenView.startDrying(mActiveDrawingView);
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
    }


    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    /**
     * Left empty because drying is never put on the backstack.
     */
    @Override
    public void unapply() { }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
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
