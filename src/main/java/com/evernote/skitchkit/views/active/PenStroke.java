/*
 * Freehand pen node that turns each touch move into a DrawingPoint for the path kept by its parent
 * class, and lets visitors read that path.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.editor.EditorState;

public class PenStroke extends AbstractPathStroke {

    public PenStroke() {
        super();
    }

    public PenStroke(EditorState editorState) {
        this();
        setLineWidth(editorState.getMatrixAdjustedLineWidth());
        setStrokeColor(new SkitchDomColor(editorState.getCurrentlySelectedColor()));
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.execute(PenStroke.this);
    }
    @Override
    public void onNewPoint(MotionEvent previousEvent, MotionEvent newEvent, float distanceX, float distanceY, Traversable parent) {
        // Passes false for the flag that HighlighterStroke sets to true when it resumes a drying
        // stroke.
        addDrawingPoint(new DrawingPoint(newEvent, false));
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        // Holding mPath's monitor stops other code that synchronizes on the same object from
        // changing the path while the visitor reads it.
        synchronized (mPath) {
            visitor.execute(this);
        }
    }
}
