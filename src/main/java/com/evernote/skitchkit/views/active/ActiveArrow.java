/*
 * Holds an arrow while it is being drawn: the two gesture points fix its ends, swapped when the
 * editor draws arrows backwards. The head size shrinks for short arrows, and the outline is
 * rebuilt from a path string on every request, so it always follows the latest points. The flag
 * methods tell the drawing code to finish the arrow on touch up or when a scale starts or ends,
 * and not to let it be dragged mid-draw.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.editor.EditorState;

public class ActiveArrow extends SkitchDomArrowImpl
        implements SkitchDomArrow, ActiveNode {

    /**
     * Copied once from the editor state in the constructor; it only decides which event becomes
     * the start point in onNewPoint.
     */
    protected boolean mBackwards = false;
    
    protected float mStartX;
    protected float mStartY;
    
    protected float mEndX;
    protected float mEndY;
    
    /**
     * Head size set from the editor; it stays zero with the no-argument constructor, and then
     * getToolArrowSize returns zero.
     */
    protected float mArrowSize;

    public ActiveArrow(EditorState editorState) {
        this.mBackwards = editorState.isArrowBackwards();
        this.setToolArrowSize(editorState.getMatrixAdjustedToolArrowSize());
        this.setFillColor(new SkitchDomColor(editorState.getCurrentlySelectedColor()));
    }

    public ActiveArrow() {

    }

    public float getStartX() {
        return mStartX;
    }
    public void setStartX(float x) {
        mStartX = x;
    }
    public float getStartY() {
        return mStartY;
    }
    public void setStartY(float y) {
        mStartY = y;
    }
    public float getEndX() {
        return mEndX;
    }
    public void setEndX(float x) {
        mEndX = x;
    }
    public float getEndY() {
        return mEndY;
    }
    public void setEndY(float y) {
        mEndY = y;
    }

    @Override
    public float getLineWidth() {        
        return super.getLineWidth();
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    public boolean isFinishedOnTouchDown() {
        return false;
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
    public SkitchDomPoint getStartPoint() {
        return new SkitchDomPoint(getStartX(), getStartY());
    }

    @Override
    public void setStartPoint(SkitchDomPoint p) {
        setStartX(p.getX());
        setStartY(p.getY());
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        return new SkitchDomPoint(getEndX(), getEndY());
    }

    @Override
    public void setEndPoint(SkitchDomPoint p) {
        setEndX(p.getX());
        setEndY(p.getY());
    }
    
    @Override
    public void setToolArrowSize(Float sizePixels) {
        mArrowSize = sizePixels.floatValue();
    }
    
    public void setToolArrowSize(float sizePixels) {
        mArrowSize = sizePixels;
    }
    
    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void finish() {
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void onNewPoint(MotionEvent e1, MotionEvent e2, float dX, float dY, Traversable traversable) {
        // e1 is the gesture's first event and e2 the current one, so each call rebuilds the whole
        // arrow from the drag origin instead of accumulating dX and dY.
        if (!mBackwards) {
            mStartX = e1.getX();
            mEndX = e2.getX();
            mStartY = e1.getY();
            mEndY = e2.getY();
        } else {
            // Backwards mode swaps the ends, so the start point sits under the finger.
            mStartX = e2.getX();
            mEndX = e1.getX();
            mStartY = e2.getY();
            mEndY = e1.getY();
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
    }

    @Override
    public void onScale(ScaleEvent event) {
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor v) {
        v.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor v) {
        v.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor v) {
        v.execute(this);
    }

    @Override
    public Float getToolArrowSize() {
        float[] p1 = { getStartX(), getStartY() };
        float[] p2 = { getEndX(), getEndY() };
        // Euclidean distance between start and end, the arrow's length.
        double arrowSize = Math.sqrt(Math.pow((p2[0] - p1[0]), 2) + Math.pow((p2[1] - p1[1]), 2));
        //Need to make sure the arrowhead is proportional to the length of the arrow
        if (arrowSize < (5 * mArrowSize)) {
            arrowSize = arrowSize / 5;
        } else {
            arrowSize = mArrowSize;
        }
        return (float) arrowSize;
    }

    @Override
    public Path getAndroidPath() {
        return getEnumerablePath().toAndroidPath();
    }

    public EnumerablePath getEnumerablePath() {
        // computeArrowPath comes from the superclass; a new EnumerablePath is parsed on every
        // call, so callers get a fresh object each time.
        String pathData = computeArrowPath();
        EnumerablePath enumerablePath = new EnumerablePath();
        enumerablePath.parsePathString(pathData);
        return enumerablePath;
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }
}
