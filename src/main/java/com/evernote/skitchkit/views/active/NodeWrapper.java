/*
 * Presents a document node as an active node that does nothing on input. Each finish and drag
 * query it defines returns false, and its gesture, scale, tap and drawing callbacks are empty. The
 * only behaviour passed on to the wrapped node is document visiting, so a SkitchDomVisitor reaches
 * that node while a current-drawing visitor sees nothing.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

public class NodeWrapper implements ActiveNode, Traversable
{

    /**
     * May be null; the visitor forwarding checks for this.
     */
    private SkitchDomNode node;

    public NodeWrapper(SkitchDomNode node){
        this.node = node;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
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
        // Producer visitors see this wrapper through the rectangle overload, whatever the wrapped
        // node's type.
        visitor.visitRectangle(this);
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void onScale(ScaleEvent sEvt) {

    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        // A null node is skipped, so visiting an empty wrapper has no effect.
        if(node != null){
            node.acceptVisitor(visitor);
        }
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void onNewPoint(MotionEvent e1, MotionEvent e2, float dx, float dy, Traversable parent) {

    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    @Override
    public void onSingleTapUp(MotionEvent ev) {

    }
}
