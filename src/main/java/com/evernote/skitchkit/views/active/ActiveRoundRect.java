/*
 * Rounded rectangle tool shape whose outline follows the inherited bounding rect. The corner
 * radius comes from the editor and is clamped each time the path is built, so shrinking the rect
 * below twice the radius still gives corners that don't cross each other.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Rect;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.editor.EditorState;

public class ActiveRoundRect extends BoundingRectShape {

    public ActiveRoundRect(float radius) {
        super();
        mRadius = radius;
    }

    public ActiveRoundRect(EditorState editorState) {
        this(editorState.getCornerRadius());
        this.setStrokeColor(new SkitchDomColor(editorState.getCurrentlySelectedColor()));
        this.setLineWidth(editorState.getMatrixAdjustedLineWidth());
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        Rect boundingRect = mBoundingRect;
        float theta = getCornerRadius();
        EnumerablePath enumerablePath = new EnumerablePath();
        // The outline starts just right of the top-left corner and goes around right, bottom, left
        // and back, each corner a quadratic curve with the rect corner as control point; theta
        // holds the clamped radius.
        enumerablePath.moveTo(boundingRect.left + theta, boundingRect.top);
        enumerablePath.lineTo(boundingRect.right - theta, boundingRect.top);
        enumerablePath.quadTo(boundingRect.right, boundingRect.top, boundingRect.right, boundingRect.top + theta);
        enumerablePath.lineTo(boundingRect.right, boundingRect.bottom - theta);
        enumerablePath.quadTo(boundingRect.right, boundingRect.bottom, boundingRect.right - theta, boundingRect.bottom);
        enumerablePath.lineTo(boundingRect.left + theta, boundingRect.bottom);
        enumerablePath.quadTo(boundingRect.left, boundingRect.bottom, boundingRect.left, boundingRect.bottom - theta);
        enumerablePath.lineTo(boundingRect.left, boundingRect.top + theta);
        enumerablePath.quadTo(boundingRect.left, boundingRect.top, boundingRect.left + theta, boundingRect.top);
        return enumerablePath;
    }
    
    /**
     * With a stored radius of 20 and a 30 by 100 rect the result is min(20, 15) = 15.
     */
    public float getCornerRadius() {
        //Ensures that the rounded rectangle is drawn correctly when the width or height of the rectangle
        //is smaller than the radius of the corner. In this case, move the corner radius inwards to fit the rectangle.
        return Math.min(mRadius, Math.min((float) getBoundingRect().height(), (float) getBoundingRect().width()) / 2);
    }

    /**
     * Requested radius before clamping; only read through getCornerRadius.
     */
    private float mRadius;

    @Override
    public void acceptProducerVisitor(ToolVisitor v) {
        v.visitRoundRectangleTool(this);
    }

}
