/*
 * Turns a finished on-screen ellipse into a new model ellipse, then adds it to or removes it from
 * a layer document as an undoable command. The constructor checks that a transform and document
 * were given and maps the path, radii, center and line width into model space once. apply and
 * unapply then add or remove that one node, and getDomBounds reports the transformed path's
 * bounds.
 */
package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.ActiveEllipse;

public class EllipseCreateCommand implements BoundedCommand 
{
    private SkitchDomEllipse mNode;
    private SkitchDomDocument      mDocument;
    private transient RectF bounds;
    
    /**
     * Creates a new ellipse in model space from the active ellipse, using the given
     * view-to-model transform.
     */
    public EllipseCreateCommand(ActiveEllipse ellipse, SkitchMatrix xform, SkitchDomDocument doc)
    {
        // Both are required: the transform is used for every mapping below, and the document is
        // where apply adds the node.
        if (xform == null || doc == null) throw new NullPointerException("docuemnt or transform can not be null");
        EnumerablePath path = ellipse.getEnumerablePath();
        // The transform is applied to a copy rebuilt from the path's string form, not to the
        // active ellipse's path.
        EnumerablePath toTransform = new EnumerablePath();
        toTransform.setFromString(path.toString());
        toTransform.applyTransform(xform);

        String pathString = toTransform.toString();
        float xrad = ellipse.getXRadius();
        // The radii are mapped into model space, along with the path and center.
        xrad = xform.mapRadius(xrad);
        float yrad = ellipse.getYRadius();
        yrad = xform.mapRadius(yrad);
        
        // The angle is stored as the active ellipse reports it, without the transform.
        float theta = ellipse.getTheta();
        
        SkitchDomPoint center = ellipse.getCenter();
        xform.mapPoint(center);
        
        mNode = new SkitchDomEllipseImpl();
        mNode.setPath(pathString);

        float lineWidth = ellipse.getLineWidth();
        // A 4-unit stroke under a scale of 0.5 is stored as 2.
        lineWidth = xform.getScale() * lineWidth;
        mNode.setLineWidth(lineWidth);
        mNode.setStrokeColor(ellipse.getStrokeColor());
        
        mNode.setXRadius(xrad);
        mNode.setYRadius(yrad);
        mNode.setTheta(theta);
        mNode.setCenter(center);
        
        mDocument = doc;
        
        bounds = toTransform.getBounds();
    }

    @Override
    public void apply()
    {
        if (mDocument != null && mNode != null) 
            mDocument.add(mNode);
    }

    @Override
    public RectF getDomBounds()
    {
        // bounds is transient, so a deserialized command returns null here.
        return bounds;
    }

    @Override
    public void unapply()
    {
        if (mDocument != null && mNode != null)
            mDocument.remove(mNode);
    }

    @Override
    public String getAnalyticsString()
    {
        return "ellipse";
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
