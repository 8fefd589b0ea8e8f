/*
 * Turns a finished straight line on screen into a new model line, then adds it to or removes it
 * from a layer document as an undoable command. The constructor requires a transform and document
 * and maps the path, end points and line width into model space. It also records the transformed
 * path's bounds for getDomBounds.
 */
package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.StraightLine;

public class LineCreateCommand implements Command, BoundedCommand
{
    private SkitchDomLine mLine;
    /**
     * It is final and checked for null in the constructor, so the null guards in apply and unapply
     * never skip.
     */
    private final SkitchDomDocument mDocument;
    private transient RectF bounds;

    /**
     * Creates a new line in model space from the active line, using the given
     * view-to-model transform.
     */
    public LineCreateCommand(StraightLine line, SkitchMatrix xform, SkitchDomDocument doc)
    {
        if (xform == null || doc == null) throw new NullPointerException("document or transform can not be null");
        EnumerablePath path = line.getEnumerablePath();
        // The bounds and the stored path come from a copy rebuilt from the path's string form, not
        // from the active line's path.
        EnumerablePath toTransform = new EnumerablePath();
        toTransform.setFromString(path.toString());
        toTransform.applyTransform(xform);
        
        SkitchDomPoint start = line.getStartPoint();
        SkitchDomPoint end = line.getEndPoint();
        xform.mapPoint(start);
        xform.mapPoint(end);
        String pathString = toTransform.toString();

        mLine = new SkitchDomLineImpl();
        mLine.setPath(pathString);

        float lineWidth = line.getLineWidth();
        // The stroke width scales with the transform, so a width of 6 under a scale of 1.5 is
        // stored as 9.
        lineWidth = xform.getScale() * lineWidth;

        mLine.setLineWidth(lineWidth);
        mLine.setStrokeColor(line.getStrokeColor());
        
        mLine.setStartPoint(start);
        mLine.setEndPoint(end);

        mDocument = doc;
        bounds = toTransform.getBounds();
    }

    @Override
    public void apply()
    {
        if (mDocument != null)
            mDocument.add(mLine);
    }

    @Override
    public RectF getDomBounds()
    {
        // bounds is transient, so this is null after deserialization.
        return bounds;
    }

    @Override
    public void unapply()
    {
        if (mDocument != null)
            mDocument.remove(mLine);
    }

    @Override
    public String getAnalyticsString()
    {
        return "line";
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
