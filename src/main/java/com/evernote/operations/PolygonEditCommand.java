/*
 * The old vertices are read from the wrapped polygon at construction. The new ones come from the
 * active node, mapped one by one through its view-to-model matrix. apply and unapply let the base
 * class swap the path, then set the matching vertex array.
 */
package com.evernote.operations;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.views.active.PolygonActiveNode;

/**
 * Replaces the path and the vertices of an existing polygon.
 */
public class PolygonEditCommand extends VectorEditCommand
{
    private SkitchDomPolygon mPolygon;
    private SkitchDomPoint[]      mOldVertices;
    private SkitchDomPoint[]      mNewVertices;
    
    public PolygonEditCommand(PolygonActiveNode polygonActiveNode)
    {
        super(polygonActiveNode);
        
        mPolygon = polygonActiveNode.getWrappedNode();

        mOldVertices = polygonActiveNode.getWrappedNode().getVertices();
        mNewVertices= polygonActiveNode.getVertices();

        SkitchMatrix model2View = polygonActiveNode.getViewToModelMatrix();
        // Each vertex is mapped with the same matrix the base class applies to the path; an empty
        // array maps nothing.
        for (SkitchDomPoint newVertex : mNewVertices)
        {
            model2View.mapPoint(newVertex);
        }
    }

    @Override
    public String getAnalyticsString()
    {
        return null;
    }

    @Override
    public void apply()
    {
        super.apply(); // update the path first
        mPolygon.setVertices(mNewVertices);
    }

    @Override
    public void unapply()
    {
        super.unapply();
        mPolygon.setVertices(mOldVertices);
    }
}
