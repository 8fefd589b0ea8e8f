/*
 * Turns color, size and tool choices on the editor into analytics events and node operations.
 * applyColorAndSize records the new color and size, then, if a node is selected, applies a
 * SelectionColorOperation built from the starting values and puts it on the undo stack when the
 * operation asks for that. The two applyToActiveNode methods apply the editor's current color or
 * size to the active node without an undo entry. Every public method except setCanvasView does
 * nothing while no editor has been set.
 */
package com.evernote.skitchkit.views.menu;

import com.evernote.analytics.AnalyticsEvent;
import com.evernote.analytics.Tracker;
import com.evernote.bezier.settings.FillPaint;
import com.evernote.bezier.settings.StrokeSettings;
import com.evernote.operations.NodeColorOperation;
import com.evernote.operations.NodesOperation;
import com.evernote.operations.SelectionColorOperation;
import com.evernote.skitchkit.views.editor.EditorState;

import java.util.Locale;

public class CanvasStateTracker implements StateChangedListener {

    private EditorState canvasView;

    /**
     * startingColor and startingSize describe the node before the change; the editor's current
     * values describe it after.
     */
    public void applyColorAndSize(FillPaint startingColor, StrokeSettings startingSize) {

        if (canvasView != null) {
            String backColString = canvasView.getCurrentlySelectedColor().name().toLowerCase(Locale.US);
            String backSizeString = canvasView.getCurrentSize().name();

            // Size labels get a numeric suffix, so MEDIUM is reported as medium_2; any other size
            // name is only lower-cased.
            if (backSizeString.equalsIgnoreCase("SMALL")) {
                backSizeString = "small_1";
            } else if (backSizeString.equalsIgnoreCase("MEDIUM")) {
                backSizeString = "medium_2";
            } else if (backSizeString.equalsIgnoreCase("LARGE")) {
                backSizeString = "large_3";
            } else if (backSizeString.equalsIgnoreCase("XLARGE")) {
                backSizeString = "xlarge_4";
            } else if (backSizeString.equalsIgnoreCase("XXLARGE")) {
                backSizeString = "xxlarge_5";
            } else {
                backSizeString = backSizeString.toLowerCase(Locale.US);
            }

            // Analytics are sent only when the editor exposes a markup tracker.
            if (hasMarkupTracker()) {
                if (canvasView.getCurrentlySelectedColor() != null && canvasView.getCurrentSize() != null) {
                    getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "color_changed", backColString, 0));
                    getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "size_changed", backSizeString, 0));
                }
            }


            // The undoable operation is built only when something is selected; with no active node
            // only the events above are sent.
            if (canvasView.hasActiveNode()) {

                SelectionColorOperation sco = new SelectionColorOperation(canvasView, startingColor, startingSize);
                sco.apply();

                // The operation decides whether it belongs on the undo stack; when it does not, it
                // has still been applied.
                if (sco.shouldAddToBackstack()) {
                    canvasView.addOperationToUndoStack(sco);
                }

                if (hasMarkupTracker() && canvasView.getCurrentlySelectedColor() != null) {
                    getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "object_interact", "color_changed", 0));
                }

                if (hasMarkupTracker() && canvasView.getCurrentSize() != null) {
                    getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "object_interact", "size_changed", 0));
                }
            }
        }
    }

    /**
     * Callers check hasMarkupTracker first; with no editor set this throws.
     */
    private Tracker getMarkupTracker() throws NullPointerException {

        return canvasView.getMarkupTracker();
    }

    private boolean hasMarkupTracker() {

        return canvasView != null && canvasView.getMarkupTracker() != null;

    }

    /**
     * Applies the editor's current color straight to the active node with no undo entry; the
     * controller calls this while the editor holds the previous color.
     */
    public void applyColorToActiveNode() {
        if (canvasView != null && canvasView.hasActiveNode()) {
            NodeColorOperation backColOp = new NodeColorOperation(canvasView.getActiveNode(), canvasView.getCurrentlySelectedColor());
            backColOp.apply();
        }

    }

    public void applySizeToActiveNode() {
        if (canvasView != null && canvasView.hasActiveNode()) {
            NodesOperation backSizeOp = new NodesOperation(canvasView.getActiveNode(), canvasView);
            backSizeOp.apply();
        }
    }


    /**
     * Sends a tool_changed event with a label for the current tool; nothing is sent when there is
     * no tracker or no selected tool.
     */
    public void trackToolChange() {

        String stringTrackToolEvent = null;

        if (canvasView == null || !hasMarkupTracker()) return;

        if (canvasView.getCurrentlySelectedTool() != null) {

            // Tool labels are shortened or renamed: PIXELATOR becomes pixel, PEN becomes marker
            // and MARKER becomes highlighter, and any unmatched name is lower-cased, so ARROW
            // becomes arrow.
            String toolStringTrack = canvasView.getCurrentlySelectedTool().name();

            if (toolStringTrack.equalsIgnoreCase("STAMP")) {
                // For stamps the label comes from the stamp name, so com.evernote.skitch.approved
                // becomes stamp_check; a current stamp must exist whenever STAMP is selected.
                toolStringTrack = canvasView.getCurrentStamp().getStampName();

                if (toolStringTrack.equalsIgnoreCase("com.evernote.skitch.approved")) {
                    toolStringTrack = "stamp_check";
                } else if (toolStringTrack.equalsIgnoreCase("com.evernote.skitch.exclaim")) {
                    toolStringTrack = "stamp_bang";
                } else if (toolStringTrack.equalsIgnoreCase("com.evernote.skitch.perfect")) {
                    toolStringTrack = "stamp_heart";
                } else if (toolStringTrack.equalsIgnoreCase("com.evernote.skitch.question")) {
                    toolStringTrack = "stamp_question";
                } else if (toolStringTrack.equalsIgnoreCase("com.evernote.skitch.rejected")) {
                    toolStringTrack = "stamp_x";
                } else {
                    toolStringTrack = toolStringTrack.toLowerCase(Locale.US);
                }
            } else if (toolStringTrack.equalsIgnoreCase("PIXELATOR")) {
                toolStringTrack = "pixel";
            } else if (toolStringTrack.equalsIgnoreCase("RECTANGLE")) {
                toolStringTrack = "rect";
            } else if (toolStringTrack.equalsIgnoreCase("ROUND_RECT")) {
                toolStringTrack = "round_rect";
            } else if (toolStringTrack.equalsIgnoreCase("CIRCLE")) {
                toolStringTrack = "ellipse";
            } else if (toolStringTrack.equalsIgnoreCase("PEN")) {
                toolStringTrack = "marker";
            } else if (toolStringTrack.equalsIgnoreCase("MARKER")) {
                toolStringTrack = "highlighter";
            } else {
                toolStringTrack = toolStringTrack.toLowerCase(Locale.US);
            }

            stringTrackToolEvent = toolStringTrack;

            getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "tool_changed", stringTrackToolEvent, 0));
        }
    }

    public void setCanvasView(EditorState view) {
        this.canvasView = view;
    }

}
