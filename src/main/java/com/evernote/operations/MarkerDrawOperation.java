/*
 * Turns the freehand path of an active marker node into a new document vector. Each subpath is
 * smoothed with a Bezier fitter and the joined result is transformed by the given matrix. The
 * transformed path, the scaled line width and the stroke color are stored on a fresh node. Apply
 * adds that node to the document and unapply removes it. The transformed bounds are kept for
 * getDomBounds.
 */
package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.bezier.BezierFitter;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.BaseVectorActiveNode;

public class MarkerDrawOperation implements BoundedCommand {
    private SkitchDomVector mNode;
    private SkitchDomDocument mDocument;
    /**
     * Marked transient, so Java serialization skips these bounds and they are null after
     * deserialization.
     */
    private transient RectF bounds;

    public MarkerDrawOperation(BaseVectorActiveNode activeNode, SkitchMatrix transform, SkitchDomDocument document) {
        if (transform == null || document == null)
            throw new NullPointerException("document or transform  can not be null");

        EnumerablePath path = activeNode.getEnumerablePath();
        float[] values = path.getPoints();
        char[] commands = path.getCommands();
        StringBuilder pathStrSB = new StringBuilder();
        // Points are stored as x,y pairs, so this is the number of points. The commands array is
        // indexed per point, and a point whose command is 'M' starts a new subpath.
        int valueCount = path.getValueCount() / 2;
        int iStartPoint=0;
        float[] curSegPoints;
        // Starting at 1 skips the first point's own move. For points 0..9 with a move at point 5,
        // points 0..4 are fitted inside the loop and points 5..9 after it.
        for (int i = 1; i < valueCount; i++) {
            if (commands[i] == 'M') {
                curSegPoints = new float[(i-iStartPoint)*2];
                System.arraycopy(values, iStartPoint*2, curSegPoints, 0, curSegPoints.length);
        
                // The third argument is the point count of the segment, and 15 is passed as the
                // fitter's last argument. Each fitted string is followed by a space so all of them
                // can be parsed later as one path.
                BezierFitter fitter1 = new BezierFitter(curSegPoints, 0, curSegPoints.length/2, 15);
                EnumerablePath enumerablePath1 = fitter1.toPath();
                 pathStrSB.append(enumerablePath1.toString()).append(" ");
                iStartPoint = i;
    
            }
        }
        // The final subpath, from the last move to the end, is fitted here. With no move after the
        // first point, this covers the whole stroke.
        curSegPoints = new float[(valueCount-iStartPoint)*2];
        System.arraycopy(values, iStartPoint*2, curSegPoints, 0, curSegPoints.length);
        BezierFitter fitter1 = new BezierFitter(curSegPoints, 0, curSegPoints.length/2, 15);
        EnumerablePath enumerablePath1 = fitter1.toPath();
        pathStrSB.append(enumerablePath1.toString());
        // transform BezierFitter's result
        EnumerablePath enumerablePath2 = new EnumerablePath();
        // The joined string is parsed, written back and parsed again, and the transform is applied
        // only to that second copy.
        enumerablePath2.parsePath(pathStrSB.toString());
        EnumerablePath transformPath = new EnumerablePath();
        transformPath.parsePath(enumerablePath2.toString());
        transformPath.transform(transform);
        
        String pathStr = transformPath.toString();
        mNode = new SkitchDomVectorImpl();
        mNode.setPath(pathStr);
        float lineWidth = activeNode.getLineWidth();
        // The width is multiplied by the transform's scale so it keeps pace with the scaled path.
        mNode.setLineWidth(lineWidth * transform.getScale());
        mNode.setStrokeColor(activeNode.getStrokeColor());
        // Bounds come from the transformed path, so they are in the same coordinates as the stored
        // node.
        bounds = transformPath.getBounds();
    
        mDocument = document;
        
    }

    @Override
    public void apply() {
        // These null checks do not fail after a normal construction, because the constructor
        // throws on a null document and always creates the node.
        if (mDocument != null && mNode != null)
            mDocument.add(mNode);
    }

    @Override
    public RectF getDomBounds() {
        return bounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mNode != null)
            mDocument.remove(mNode);
    }

    @Override
    public String getAnalyticsString() {
        return "marker";
    }
    
    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }
    
    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
