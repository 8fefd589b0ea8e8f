/*
 * Moves the editor's viewport while the user drags, instead of adding anything to the document.
 * Each move callback translates the shared editor state by the negated drag distance. Both visitor
 * hooks are empty, so visitors see nothing of this tool. It reports itself finished on touch up
 * and when a new scale begins, but not at scale end, and finish has nothing to release.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.editor.EditorState;

public class PanTool implements ActiveNode
{

    /**
     * The editor state shared with the view; translate calls change it directly, not a copy held
     * here.
     */
    private EditorState state;

    public PanTool(EditorState state){
        this.state = state;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        // Producer visitors reach this tool through the rectangle overload.
        visitor.visitRectangle(this);
    }

    @Override
    public SkitchDomNode getWrappedNode()
    {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode()
    {
        return false;
    }

    @Override
    public void onScale(ScaleEvent sEvt)
    {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor)
    {
        // nothing to do for this tool, it is never part of the document
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor)
    {
    }

    @Override
    public void finish()
    {
    }

    @Override
    public void onNewPoint(MotionEvent startEvent, MotionEvent endEvent,
                           float distanceX, float distanceY, Traversable parent)
    {
        // pan the viewport by the distance the finger moved
        state.translate(distanceX * -1F, distanceY * -1F);
    }

    @Override
    public void wipeDelayedDrawingState()
    {
    }

    @Override
    public void onSingleTapUp(MotionEvent tap)
    {
    }
}
