/*
 * Tracks a rectangle selection dragged out by touch and draws it as a closed outline. Each
 * onNewPoint call rebuilds all four edges of mBoundingRect from the two events it gets, so left
 * never exceeds right and top never exceeds bottom. getEnumerablePath turns that rectangle into a
 * fresh path on every call. Scaling, taps and finish do nothing here, and the node reports itself
 * finished as soon as a scale begins or ends.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.editor.EditorState;

public class BoundingRectShape extends BaseVectorActiveNode {

    /**
     * Position of the earlier event in the first onNewPoint call; the null check sets it only
     * once, and Java serialization skips it because it is transient.
     */
    private transient PointF firstTouch;
    protected Rect mBoundingRect;

    public BoundingRectShape() {
        mBoundingRect = new Rect();
    }

    /**
     * Coordinates are cast to int, which truncates toward zero, so 10.9 becomes 10 and -0.5
     * becomes 0.
     */
    public BoundingRectShape(RectF boundsToUse) {
        mBoundingRect = new Rect((int) boundsToUse.left, (int) boundsToUse.top, (int) boundsToUse.right, (int) boundsToUse.bottom);
    }

    public BoundingRectShape(EditorState editorState) {
        this();
        setStrokeColor(new SkitchDomColor(editorState.getCurrentlySelectedColor()));
        setLineWidth(editorState.getMatrixAdjustedLineWidth());
    }

    public Rect getBoundingRect() {
        return mBoundingRect;
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.visitRectangleSelection(this);
    }

    @Override
    public void onNewPoint(MotionEvent previousEvent, MotionEvent newEvent, float distanceX, float distanceY, Traversable parent) {
        if (firstTouch == null) {
            firstTouch = new PointF(previousEvent.getX(), previousEvent.getY());
        }
        // Orders the two x values so the rectangle stays normalized whichever way the finger
        // moved; previous x 100 and new x 40 give left 40 and right 100. Casting drops fractions,
        // so 40.7 is stored as 40.
        if (previousEvent.getX() < newEvent.getX()) {
            mBoundingRect.left = (int) previousEvent.getX();
            mBoundingRect.right = (int) newEvent.getX();
        } else {
            mBoundingRect.right = (int) previousEvent.getX();
            mBoundingRect.left = (int) newEvent.getX();
        }

        if (previousEvent.getY() < newEvent.getY()) {
            mBoundingRect.top = (int) previousEvent.getY();
            mBoundingRect.bottom = (int) newEvent.getY();
        } else {
            mBoundingRect.bottom = (int) previousEvent.getY();
            mBoundingRect.top = (int) newEvent.getY();
        }
    }

    public PointF getFirstTouch() {
        return firstTouch;
    }

    @Override
    public Path getAndroidPath() {
        return this.getEnumerablePath().toAndroidPath();
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        EnumerablePath path = new EnumerablePath();
        // Traces the corners from top-left to top-right, bottom-right and bottom-left and closes
        // back, giving a four-sided outline even when the rectangle has zero width or height.
        RectF rectangle = new RectF(mBoundingRect);
        path.moveTo(rectangle.left, rectangle.top);
        path.lineTo(rectangle.right, rectangle.top);
        path.lineTo(rectangle.right, rectangle.bottom);
        path.lineTo(rectangle.left, rectangle.bottom);
        path.close();
        return path;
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
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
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
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public void finish() {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

}
