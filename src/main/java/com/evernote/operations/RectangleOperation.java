/*
 * Turns an on-screen rectangle shape into a rectangle DOM node in model space, as an undoable
 * command. The constructor transforms a copy of the shape's path and its bounding-rect corners
 * with the same view-to-model mapping, scales the line width, and records the transformed path's
 * bounds. apply adds the node to the document and unapply removes it. The node is protected so
 * that a subclass can set extra properties after this constructor runs.
 */
package com.evernote.operations;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRectangle;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.BoundingRectShape;

public class RectangleOperation implements BoundedCommand {
	
	
    /**
     * Built once in the constructor; apply and unapply add and remove this same instance.
     */
    protected SkitchDomRectangle mNode;

    public RectangleOperation(final BoundingRectShape shape, final SkitchMatrix mapping, final SkitchDomDocument document)  {
    	
    	// Both are checked before any work, so a missing mapping or document fails at construction
    	// rather than in apply.
    	if(mapping == null || document == null) {
    		throw new NullPointerException("document or transform can not be null");
    	}
    	
        final EnumerablePath originalPath = shape.getEnumerablePath();
        final EnumerablePath derivedPath = new EnumerablePath();
        // The path is rebuilt from its string form, so the transform below changes this copy and
        // not the shape's own path.
        derivedPath.append(originalPath.toString());
        
        derivedPath.applyTransform(mapping);
        
        final String path =derivedPath.toString();
        
        mNode = new SkitchDomRectangleImpl();
        mNode.setPath(path);
        // The width scales with the mapping, so a 4-pixel stroke under a scale of 0.5 becomes 2 in
        // the model.
        mNode.setLineWidth(shape.getLineWidth() * mapping.getScale());
        mNode.setStrokeColor(shape.getStrokeColor());

        final Rect boundingRect = shape.getBoundingRect();
        
        
        // APPLY THE SAME TRANSFORM TO THEVERTICES AND BOUNDING RECT
        
        SkitchDomPoint[] vertices = new SkitchDomPoint[4];
        
        // One two-element buffer is reused and each result is read back from it, so every corner
        // is reloaded before mapping; the corners go top-left, top-right, bottom-right,
        // bottom-left.
        float srcpoints[] = new float[2];
        srcpoints[0] = boundingRect.left;
        srcpoints[1] = boundingRect.top;
        mapping.mapPoints(srcpoints);
        vertices[0] = new SkitchDomPoint(srcpoints[0],srcpoints[1]);
        	
        srcpoints[0] = boundingRect.right;
        srcpoints[1] = boundingRect.top;
        mapping.mapPoints(srcpoints);
        vertices[1] = new SkitchDomPoint(srcpoints[0],srcpoints[1]);
    
        srcpoints[0] = boundingRect.right;
        srcpoints[1] = boundingRect.bottom;
        mapping.mapPoints(srcpoints);
        vertices[2] = new SkitchDomPoint(srcpoints[0],srcpoints[1]);            
        
        srcpoints[0] = boundingRect.left;
        srcpoints[1] = boundingRect.bottom;
        mapping.mapPoints(srcpoints);
        vertices[3] = new SkitchDomPoint(srcpoints[0],srcpoints[1]);
        
       
        
        mNode.setVertices(vertices); 

        
        // The bounds come from the transformed path, not from the vertices.
        mBounds = derivedPath.getBounds();

        mDocument = document;
    }
    
    @Override
    public void apply() {
    	if (mDocument != null && mNode != null) {
            mDocument.add(mNode);
        }
    }

    private transient RectF mBounds;
    @Override
    public RectF getDomBounds() {
        return mBounds;
    }
    
    @Override
    public void unapply() {
    	if(mDocument != null && mNode != null) {
    		mDocument.remove(mNode);
    	}
    }
    
    private SkitchDomDocument mDocument;

	@Override
	public String getAnalyticsString() {
		return "rect";
	}
	
	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return true;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}
	
	@Override
	public boolean shouldResetToDefaultTool() {
		return true;
	}
	
}
