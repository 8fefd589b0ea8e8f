/*
 * The old radii and center are read from the wrapped ellipse when the command is built, and the
 * new ones come from the active node. The base class handles the path. Each apply or unapply runs
 * the base step before setting the three ellipse values.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.EllipseActiveNode;

/**
 * Replaces the path, radii and center of an existing ellipse.
 */
public class EllipseEditCommand extends VectorEditCommand
{
    private SkitchDomEllipse mEllipse;
    private float            mNewXRadius;
    private float            mOldXRadius;

    private float            mNewYRadius;
    private float            mOldYRadius;

    private SkitchDomPoint      mNewCenter;
    private SkitchDomPoint      mOldCenter;

    public EllipseEditCommand(EllipseActiveNode freehandActiveVector)
    {
        super(freehandActiveVector);
        mEllipse = freehandActiveVector.getWrappedNode();
        mOldXRadius = mEllipse.getXRadius();
        mOldYRadius = mEllipse.getYRadius();

        mNewXRadius = freehandActiveVector.getXRadius();
        mNewYRadius = freehandActiveVector.getYRadius();

        mOldCenter = mEllipse.getCenter();
        // The new center and radii are taken from the active node as they are; only the path goes
        // through the base class's model-space transform.
        mNewCenter = freehandActiveVector.getCenter();
    }

    @Override
    public String getAnalyticsString()
    {
        return null;
    }

    @Override
    public void apply()
    {
        super.apply();
        if (mEllipse != null)
        {
            mEllipse.setYRadius(mNewYRadius);
            mEllipse.setXRadius(mNewXRadius);
            mEllipse.setCenter(mNewCenter);
        }
    }

    @Override
    public void unapply()
    {
        // Restores the old path first, then the ellipse's old radii and center, in the same order
        // apply uses.
        super.unapply();
        if (mEllipse != null)
        {
            mEllipse.setYRadius(mOldYRadius);
            mEllipse.setXRadius(mOldXRadius);
            mEllipse.setCenter(mOldCenter);
        }
    }
}
