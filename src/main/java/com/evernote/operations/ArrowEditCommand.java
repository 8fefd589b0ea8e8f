/*
 * Moves an existing model arrow to the end points and head size of the arrow being edited, and
 * keeps the arrow's prior values so the change can be undone. The constructor maps the active
 * node's coordinates through its view-to-model matrix and snapshots the old start, end and size
 * from the wrapped arrow. It then hands the document and the mapped path bounds to the base
 * operation. apply and unapply swap the three values and then call the base class.
 */
package com.evernote.operations;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.ArrowActiveNode;

public class ArrowEditCommand extends ExpandFrameOperation
{
    private SkitchDomArrow      mArrow;
    
    private SkitchDomPoint mNewStartPoint;
    private SkitchDomPoint mNewEndPoint;
    private float              mNewArrowToolSize;
    

    /**
     * Old values are read from the wrapped arrow in the constructor, so unapply restores the state
     * the arrow had when this command was built.
     */
    private SkitchDomPoint mOldStartPoint;
    private SkitchDomPoint mOldEndPoint;
    private float              mOldArrowToolSize;
    
    public ArrowEditCommand(ArrowActiveNode activeVector, SkitchDomDocument parent) {
        mArrow = activeVector.getWrappedNode();
        SkitchMatrix mat = activeVector.getViewToModelMatrix();
        float [] startPoint = new float []{activeVector.getStartX(), activeVector.getStartY()};
        mat.mapPoints(startPoint);
        
        float[] endPoint = new float[]{activeVector.getEndX(), activeVector.getEndY()};
        mat.mapPoints(endPoint);
        
        mNewStartPoint = new SkitchDomPoint(startPoint[0], startPoint[1]);
        mNewEndPoint = new SkitchDomPoint(endPoint[0], endPoint[1]);
        
        float size = activeVector.getToolArrowSize();
        // The size is scaled like the end points, so a size of 20 under a scale of 2 is stored as
        // 40.
        mNewArrowToolSize = size * mat.getScale();

        mOldStartPoint = mArrow.getStartPoint();
        mOldEndPoint = mArrow.getEndPoint();
        mOldArrowToolSize = mArrow.getToolArrowSize();
        
        EnumerablePath path = activeVector.getEnumerablePath();

        // The transform is applied to a copy rebuilt from the path's string form, not to the
        // active node's path.
        EnumerablePath path2 = new EnumerablePath();
        path2.setFromString(path.toString());
        path2.applyTransform(mat);
        setDocument(parent);
        setBoundingRect(path2.getBounds());
    }

    @Override
    public void apply() {
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setEndPoint(mNewEndPoint);
        mArrow.setToolArrowSize(mNewArrowToolSize);
        
        // The base operation runs only after the new geometry is already on the arrow.
        super.apply();

    }
    
    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setEndPoint(mOldEndPoint);
        mArrow.setToolArrowSize(mOldArrowToolSize);
        
        super.unapply();
    }

    @Override
    public String getAnalyticsString()
    {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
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
