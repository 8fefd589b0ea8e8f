/*
 * Builds the undoable command for a finished active drawing node by handing this factory to the
 * node as a visitor. createRectangleOperation clears the shared command slot, passes the factory
 * to the node, and returns whatever a visit method stored there. Methods that create new content
 * first call selectTargetAt, which fills the shared document and transform fields that the command
 * constructor reads next, so those two steps must stay in that order. Several edit commands for
 * existing nodes are built straight from the active node, without a layer lookup.
 */
package com.evernote.operations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.CanvasView;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeGroup;
import com.evernote.skitchkit.views.active.ActiveRoundRect;
import com.evernote.skitchkit.views.active.ArrowActiveNode;
import com.evernote.skitchkit.views.active.BaseVectorActiveNode;
import com.evernote.skitchkit.views.active.BoundingRectShape;
import com.evernote.skitchkit.views.active.CropElement;
import com.evernote.skitchkit.views.active.EllipseActiveNode;
import com.evernote.skitchkit.views.active.LineActiveNode;
import com.evernote.skitchkit.views.active.PolygonActiveNode;
import com.evernote.skitchkit.views.active.RectShape2;
import com.evernote.skitchkit.views.active.StampPlacer;
import com.evernote.skitchkit.views.active.StraightLine;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TextStampEditor;
import com.evernote.skitchkit.views.active.TransformedDomStamp;
import com.evernote.skitchkit.views.active.TransformedTextNode;
import com.evernote.skitchkit.views.active.VectorActiveNode;
import com.evernote.skitchkit.views.active.highlighter.HighlighterStroke;
import com.evernote.skitchkit.views.render.ShadowSwitchableRenderer;

/**
 * Builds commands for active nodes. The target layer document and transform are picked
 * from the canvas view by the position of the active node.
 */
public class EditCommandFactory implements ToolVisitor
{
    /**
     * Must be set with setCanvasView first, because createRectangleOperation returns null while it
     * is null.
     */
    private CanvasView             canvasView;
    /**
     * The result slot, written by the visit methods and read back by createRectangleOperation; it
     * stays null when the visited method builds nothing.
     */
    private Command             command;
    /**
     * The layer document and transform chosen by the last selectTargetAt call; they keep that pick
     * until the next call.
     */
    private SkitchDomDocument document;
    private SkitchMatrix      transform;
    /**
     * Passed to the text commands; it stays null until setStyleProvider is called.
     */
    private ShadowSwitchableRenderer         styleProvider;
    private SkitchActiveDrawingView drawingView;

    
    public EditCommandFactory(SkitchActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }


    private void selectTargetAt(float x, float y)
    {
        // The layer index found at the point picks both the document and its transform, so the two
        // always come from the same layer.
        int layerIndex = canvasView.getLayerIndexAt(x, y);
        document = canvasView.getLayerDocument(layerIndex);
        transform = canvasView.getLayerTransform(layerIndex);
    }
    
    private void selectStampTarget(SkitchDomStamp domStamp, TransformedDomStamp stamp) {
        SkitchDomRect frame = domStamp.getFrame();
        // Maps the stamp's frame with the model-to-view matrix and looks up its top-left corner,
        // so a frame at (10, 20) under a 2x scale is looked up at (20, 40).
        Matrix m = stamp.getModelToViewMatrix();
        RectF mapped = frame.getRectF();
        m.mapRect(mapped);
        selectTargetAt(mapped.left, mapped.top);
    }


    @Override public void visitArrowSize(HighlighterStroke highlighterStroke)
    {
        command = new PenDryCommand(highlighterStroke, drawingView);
    }

    @Override public void visitText(ArrowActiveNode textTool) {
        command = new ArrowEditCommand(textTool, null);
    }

    @Override public void visitFreehand(EllipseActiveNode freehand) 
    {
        command = new EllipseEditCommand(freehand);
    }
    
    @Override public void visitCallout(ActiveEllipse ellipse)
    {
        PointF startPoint = ellipse.getFirstTouch();
        // The first touch decides which layer the new ellipse goes into.
        selectTargetAt(startPoint.x, startPoint.y);
        command = new EllipseCreateCommand(ellipse, transform, document);
    }
    
    @Override public void visitRoundRectangleTool(ActiveRoundRect instance)
    {
        PointF startPoint = instance.getFirstTouch();
        selectTargetAt(startPoint.x, startPoint.y);
        command = new RoundRectangleOperation(instance, transform, document);
    }
    
    @Override public void visitStampRectangle(StraightLine line)
    {
        SkitchDomPoint point = line.getStartPoint();
        selectTargetAt(point.getX(), point.getY());
        command = new LineCreateCommand(line, transform, document);
    }
    
    @Override public void visitArrowTool(LineActiveNode arrow)
    {
        command = new LineEditCommand(arrow);
    }
    
    @Override public void visitRoundedRectangle(ActiveNodeGroup node) {
        // A group yields one command that wraps all its member nodes and is built with this same
        // factory.
        Command cmd = new ActiveViewsOperation(node.getActiveNodes(), this);
        command = cmd;
    }

    public void setCanvasView(CanvasView canvasView) {
        this.canvasView = canvasView;
    }

    public void setStyleProvider(ShadowSwitchableRenderer styleProvider) {
        this.styleProvider = styleProvider;
    }

    @Override public void visitRectangle(ActiveNode e){}
    @Override public void visitRectangleSelection(BoundingRectShape e)
    {
        PointF pt = e.getFirstTouch();
        selectTargetAt(pt.x, pt.y);
        command = new RectangleOperation(e, transform, document);
    }
    
    @Override public void visitSelection(PolygonActiveNode polygonActiveNode)
    {
        command = new PolygonEditCommand(polygonActiveNode);
    }

    @Override
    public Command createRectangleOperation(ActiveNode node)
    {
        // Resetting the slot first keeps a command from an earlier call out of this result when
        // the node's visit method stores nothing.
        if (node == null) return null;
        command = null;
        if (canvasView != null) 
        {
            // The result is whatever a visit method left in the command slot during this call.
            node.acceptProducerVisitor(this);
        }
        else 
        {
            return null;
        }
        return command;
    }
    
    /**
     * Finds the first layer document, starting at the layer under the origin, that contains
     * the node and builds an insert command for it.
     */
    @Override
    public Command createOperation(SkitchDomNode node) 
    {
        // Example: with three layers and the search starting at index 0, a node held by layer 1
        // stops the loop at index 1.
        int index = canvasView.getLayerIndexAt(0, 0);
        SkitchDomDocument doc = canvasView.getLayerDocument(index);
        // If no layer contains the node, the loop ends at the last layer and its document is used.
        while (index < canvasView.getLayerCount() - 1 && !doc.containsNode(node)) {
            index++;
            doc = canvasView.getLayerDocument(index);
        }
        
        return new NodeInsertCommand(doc, node);
    }

    @Override
    public void execute(TransformedDomStamp stamp) {
        selectStampTarget(stamp.getWrappedNode(), stamp);
        StampResizeCommand cmd = new StampResizeCommand(stamp, document);
        cmd.setExpandingCanvas(false);
        this.command = cmd;
    }

    @Override
    public void execute(StampPlacer stamp) {
        // The frame's x and y are used as the lookup point as they are, unlike selectStampTarget,
        // which maps the frame first.
        SkitchDomRect rect = stamp.getFrame();
        selectTargetAt(rect.getX(), rect.getY());
        command = new StampOperation(stamp, transform, document, drawingView.getViewState().getStampPackLoader());
    }

    @Override
    public void execute(TextStampEditor textEditor) {
        selectStampTarget(textEditor.getWrappedNode(), textEditor);
        command = new StampLabelCommand(textEditor, document);
    }
    
    @Override
    public void execute(RectShape2 shape) {
    }

    @Override
    public void execute(VectorActiveNode vectorNode)
    {
        command = new VectorEditCommand(vectorNode);
    }

    @Override
    public void execute(BaseVectorActiveNode baseVectorActiveNode)
    {
        // The first two values are used as the x and y of the lookup point.
        float[] bounds = baseVectorActiveNode.getEnumerablePath().getPoints();

        // A path with fewer than two values builds nothing, so createRectangleOperation returns
        // null for it.
        if (bounds != null && bounds.length >= 2)
        {
            selectTargetAt(bounds[0], bounds[1]);
            command = new MarkerDrawOperation(baseVectorActiveNode, transform, document);
        }
    }
    
    @Override
    public void execute(ActiveArrow arrow) {
        // The arrow's end point picks the layer. If the canvas does not contain that point, the
        // start point is used instead, so an end dragged off the canvas still resolves to a layer.
        PointF tip = new PointF(arrow.getEndX(), arrow.getEndY());
        if (!canvasView.containsPoint(tip)) tip.set(arrow.getStartX(), arrow.getStartY());
        selectTargetAt(tip.x, tip.y);
        command = new ArrowCreateCommand(arrow, transform, document);
    }
    
    @Override
    public void execute(TransformedTextNode textNode)
    {
        SkitchDomPoint origin = textNode.getOrigin();
        // If the lookup throws IllegalArgumentException, the fallback insert command is stored
        // as the command.
        try {
            selectTargetAt(origin.getX(), origin.getY());
            command = new TextStyleCommand(textNode, null, styleProvider);
        }
        catch (IllegalArgumentException illegal) {
            command = createOperation(textNode.getWrappedNode());
        }
    }
    
    @Override
    public void execute(TextEditNode textEdit)
    {
        SkitchDomText text = textEdit.getText2();
        SkitchDomPoint origin = textEdit.getOriginalOrigin();
        selectTargetAt(origin.getX(), origin.getY());
        // A text already held by the layer document at its original origin gets an edit command;
        // otherwise a TextOperation is built for that document.
        if (document.containsNode(text)) {
            command = new TextEditCommand(textEdit, drawingView);
        }
        else 
        {
            text = textEdit.getText2();
            command = new TextOperation(text, document, styleProvider);
        }
    }
    
    @Override
    public void execute(CropElement crop) {}

    @Override
    public Command createStampOperation(SkitchDomStamp stamp, String label, Integer rotation) {
        // Built directly, without a layer lookup or the canvas view.
        return new StampTextAndAngleOperation(stamp, label, rotation);
    }
}
