/*
 * Ellipse shape drawn inside the bounding rect inherited from BoundingRectShape. Its radii and
 * center are not stored but read back from the bounds of a freshly built path, so they always
 * follow the current rect, while the Android path is rebuilt through one reused EnumerablePath.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.editor.EditorState;

public class ActiveEllipse extends BoundingRectShape
        implements SkitchDomEllipse {

    public ActiveEllipse() {
        super();
    }

    public ActiveEllipse(RectF rect) {
        super(rect);
    }

    /**
     * Colour and width are copied from the editor state at creation; later editor changes don't
     * reach this shape.
     */
    public ActiveEllipse(EditorState editorState) {
        this();
        this.setStrokeColor(new SkitchDomColor(editorState.getCurrentlySelectedColor()));
        this.setLineWidth(editorState.getMatrixAdjustedLineWidth());
    }

    /** Recycle a single path instead of creating many. */
    private EnumerablePath mPath = new EnumerablePath();

    @Override
    public Float getXRadius() {
        // Each radius call builds a new path just to read its bounds; a path 40 wide gives an x
        // radius of 20.
        RectF er = getEnumerablePath().getBounds();
        float xR = (er.right - er.left) / 2;
        return xR;
    }

    @Override
    public Float getYRadius() {
        RectF er = getEnumerablePath().getBounds();
        float yR = (er.bottom - er.top) / 2;
        return yR;
    }

    @Override
    public void setXRadius(float xRadius) {
        
    }

    @Override
    public void setYRadius(float yRadius) {

    }

    @Override
    public SkitchDomPoint getCenter() {
        RectF er = getEnumerablePath().getBounds();
        SkitchDomPoint center = new SkitchDomPoint();
        // Center is half the extent plus the near edge: bounds left 10 and right 50 give x = 20 +
        // 10 = 30.
        center.setX(((er.right - er.left) / 2) + er.left);
        center.setY(((er.bottom - er.top) / 2) + er.top);
        return center;
    }

    @Override
    public void setCenter(SkitchDomPoint point) {

    }

    @Override
    public Float getTheta() {
        return 0.0f;
    }

    @Override
    public void setTheta(float theta) {

    }

    @Override
    public EnumerablePath getEnumerablePath() {
        EnumerablePath path = new EnumerablePath();
        // The ellipse is given by the rect's left and bottom plus width and top minus bottom, the
        // same arguments getAndroidPath uses, so both paths match.
        path.addEllipse(mBoundingRect.left, mBoundingRect.bottom,
                mBoundingRect.right - mBoundingRect.left,
                mBoundingRect.top - mBoundingRect.bottom);
        return path;
    }

    @Override
    public Path getAndroidPath() {

        /** Clear the path, then calculate and return it. */
        mPath.reset();

        // The reset just above keeps ellipses from earlier calls out of the shared path.
        mPath.addEllipse(mBoundingRect.left, mBoundingRect.bottom,
                mBoundingRect.right - mBoundingRect.left,
                mBoundingRect.top - mBoundingRect.bottom);

        return mPath.toAndroidPath();
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor v) {
        v.visitCallout(this);

    }

}
