/*
 * Turns a finished on-screen arrow into a new model arrow, then adds it to or removes it from a
 * layer document as an undoable command. The constructor maps the end points, path and head size
 * into model space once. apply and unapply then only add or remove that same arrow object.
 * getDomBounds reports the model-space area the transformed path covers.
 */
package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.ActiveArrow;

public class ArrowCreateCommand implements BoundedCommand
{
    /**
     * The model arrow is built once in the constructor, and apply and unapply add and remove this
     * same instance.
     */
    private SkitchDomArrow mArrow;
    private transient RectF bounds; // don't serialize
    /**
     * The layer document that receives the arrow; a null document makes apply and unapply do
     * nothing.
     */
    private SkitchDomDocument mDocument;

    /**
     * Creates a new arrow in model space from the active arrow, using the given
     * view-to-model transform.
     */
    public ArrowCreateCommand(ActiveArrow arrow, SkitchMatrix xform, SkitchDomDocument doc)
    {
        float x[] = new float[] { arrow.getStartX(), arrow.getStartY() };
        float y[] = new float[] { arrow.getEndX(), arrow.getEndY() };
        EnumerablePath path = arrow.getEnumerablePath();
        // The bounds come from a copy rebuilt from the path's string form, which is transformed
        // separately from the active arrow's path.
        EnumerablePath toTransform = new EnumerablePath();
        toTransform.setFromString(path.toString());

        xform.mapPoints(x);
        xform.mapPoints(y);
        toTransform.applyTransform(xform);

        float arrowToolSize = arrow.getToolArrowSize();
        // The head size scales with the transform, so a head of 24 view units under a scale of 0.5
        // becomes 12 in model space.
        float _arrowToolSize = arrowToolSize * xform.getScale();
                
        mArrow = new SkitchDomArrowImpl();
        mArrow.setFillColor(arrow.getFillColor());
        mArrow.setStartPoint(new SkitchDomPoint(x[0], x[1]));
        mArrow.setEndPoint(new SkitchDomPoint(y[0], y[1]));
        mArrow.setToolArrowSize(_arrowToolSize);
        path.applyTransform(xform); // the active arrow's own path is moved into model space too
        bounds = toTransform.getBounds();
        mDocument = doc;
    }

    @Override
    public void apply()
    {
        if (mDocument != null && mArrow != null)
            mDocument.add(mArrow);
    }

    @Override
    public RectF getDomBounds()
    {
        // bounds is transient, so after deserialization this returns null.
        return bounds;
    }

    @Override
    public void unapply()
    {
        if (mDocument != null && mArrow != null)
            mDocument.remove(mArrow);
    }


    @Override
    public String getAnalyticsString()
    {
        return "arrow";
    }


    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }


    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
        return false;
    }


    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay()
    {
        return true;
    }


    @Override
    public boolean shouldResetToDefaultTool()
    {
        return true;
    }
}
