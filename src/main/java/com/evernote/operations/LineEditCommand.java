/*
 * The old end points are read from the wrapped line at construction, and the new ones come from
 * the active node, mapped through its view-to-model matrix. The base class swaps the path, and
 * apply and unapply then set the matching pair of end points.
 */
package com.evernote.operations;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.LineActiveNode;

/**
 * Replaces the path and the end points of an existing line.
 */
public class LineEditCommand extends VectorEditCommand
{
    private SkitchDomLine mLine;
    private SkitchDomPoint     mOldStart;
    private SkitchDomPoint     mOldEnd;

    private SkitchDomPoint     mNewStart;
    private SkitchDomPoint     mNewEnd;
    
    public LineEditCommand(LineActiveNode baseVectorActiveNode)
    {
        super(baseVectorActiveNode);
        
        mLine = baseVectorActiveNode.getWrappedNode();
        mOldStart = mLine.getStartPoint();
        mOldEnd = mLine.getEndPoint();

        mNewStart = baseVectorActiveNode.getStartPoint();
        mNewEnd = baseVectorActiveNode.getEndPoint();

        // The new points go through the same view-to-model matrix the base class applies to the
        // path, so the path and end points share one space.
        SkitchMatrix model2View = baseVectorActiveNode.getViewToModelMatrix();
        model2View.mapPoint(mNewStart);
        model2View.mapPoint(mNewEnd);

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
        if (mLine != null)
        {
            mLine.setStartPoint(mNewStart);
            mLine.setEndPoint(mNewEnd);
        }
    }

    @Override
    public void unapply()
    {
        super.unapply();
        // The path is restored before the end points, mirroring apply.
        if (mLine != null)
        {
            mLine.setStartPoint(mOldStart);
            mLine.setEndPoint(mOldEnd);
        }
    }

}
