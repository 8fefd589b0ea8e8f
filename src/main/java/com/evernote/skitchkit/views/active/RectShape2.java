/*
 * Plain ActiveNode that keeps one integer rectangle spanned by two touch events. It is handed to
 * the current-drawing visitor, while the DOM visitor gets nothing from it. It finishes on touch up
 * and on any scale, and it ignores scale, tap and finish calls.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

public class RectShape2 implements ActiveNode {

    protected Rect rect = new Rect();

    /**
     * Returns the live field, not a copy, so any change a caller makes to it alters this node.
     */
    public Rect getRect() {
        return rect;
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void finish() {
    }

    @Override
    public void onScale(ScaleEvent scaleEvent) {
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public void onNewPoint(MotionEvent previousEvent, MotionEvent newEvent, float distanceX, float distanceY, Traversable parent) {
        // Every call overwrites all four edges, so the rectangle reflects only the latest pair of
        // events; previous y 300 and new y 120 give top 120 and bottom 300, and fractions are
        // truncated.
        if (previousEvent.getX() < newEvent.getX()) {
            this.rect.left = (int) previousEvent.getX();
            this.rect.right = (int) newEvent.getX();
        } else {
            this.rect.right = (int) previousEvent.getX();
            this.rect.left = (int) newEvent.getX();
        }

        if (previousEvent.getY() < newEvent.getY()) {
            this.rect.top = (int) previousEvent.getY();
            this.rect.bottom = (int) newEvent.getY();
        } else {
            this.rect.bottom = (int) previousEvent.getY();
            this.rect.top = (int) newEvent.getY();
        }
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }
}
