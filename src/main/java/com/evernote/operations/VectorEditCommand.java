/*
 * Holds the previous and new path strings of one vector node so an edit can be applied and undone.
 * The constructor snapshots the node's current path, transforms the active node's path into model
 * space, and keeps that path's string and bounds. The edit subclasses here call apply and unapply
 * first, then set their own fields.
 */
package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.VectorActiveNode;

/**
 * Replaces the path of an existing vector node with the active node's path in model space.
 */
public class VectorEditCommand implements BoundedCommand
{
    private SkitchDomVector mNode;
    private String                    mPreviousPath;
    private String                    mNewPath;
    private transient RectF bounds;

    public VectorEditCommand(VectorActiveNode baseVectorActiveNode)
    {
        // Throws ClassCastException if the wrapped node is not a SkitchDomVector.
        mNode = (SkitchDomVector) baseVectorActiveNode.getWrappedNode();
        mPreviousPath = mNode.getPath();
        EnumerablePath path = baseVectorActiveNode.getEnumerablePath();
        SkitchMatrix model2View = baseVectorActiveNode.getViewToModelMatrix();
        // The transform acts on the active node's path object itself, not on a copy as in the
        // create commands.
        path.applyTransform(model2View);
        mNewPath = path.toString();
        bounds = path.getBounds();
    }

    @Override
    public String getAnalyticsString()
    {
        return null;
    }

    @Override
    public void apply()
    {
        mNode.setPath(mNewPath);
    }

    @Override
    public RectF getDomBounds()
    {
        return bounds;
    }

    @Override
    public void unapply()
    {
        mNode.setPath(mPreviousPath);
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
        // Removes the drawing view right away rather than after a delay, unlike the create
        // commands.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay()
    {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool()
    {
        return true;
    }
}
