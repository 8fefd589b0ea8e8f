/*
 * Declares a visitor over the editor's active nodes. Implementations get one callback per active
 * node type, through the overloaded execute methods or the visit methods. Three further methods
 * return a Command: one for a DOM node, one for a stamp and one for an active node. The visit and
 * execute methods return nothing, so any result they produce stays inside the implementation.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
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

public interface ToolVisitor {
	public void visitFreehand(EllipseActiveNode aVectorElement);

	public void visitCallout(ActiveEllipse aVectorElement);

	public void visitRectangle(ActiveNode aVectorElement);

	public void visitStampRectangle(StraightLine straightLine);

	public void visitArrowTool(LineActiveNode aVectorElement);

	/**
	 * Java picks among the execute overloads by the argument's declared type at compile time, so a
	 * caller holding a node in a more general type can reach a different overload, or none, than
	 * its runtime class would suggest.
	 */
	public void execute(ActiveArrow arrowElement);

	public void execute(CropElement cropElement);

	public void execute(VectorActiveNode aVectorElement);

	public void execute(BaseVectorActiveNode baseVectorActiveNode);

	public void execute(TransformedDomStamp transformedDomStamp);

	public void execute(StampPlacer stampPlacer);

	public void execute(TransformedTextNode tl);

	public void execute(TextEditNode tl);

	public void execute(TextStampEditor tl);

	public void execute(RectShape2 selection);

	/**
	 * Returns a Command instead of acting on the node, unlike the visit and execute methods.
	 */
	public Command createOperation(SkitchDomNode aVectorElement);

	public void visitArrowSize(HighlighterStroke activeNode);

	public void visitSelection(PolygonActiveNode activeNode);

	public void visitRoundRectangleTool(ActiveRoundRect activeRect);

	public void visitText(ArrowActiveNode arrowActiveNode);

	/**
	 * tail is a boxed Integer, so callers can pass null; stampPack is a plain string.
	 */
	public Command createStampOperation(SkitchDomStamp skitchDomStamp, String stampPack, Integer tail);

    public void visitRectangleSelection(BoundingRectShape r);

    /**
     * Builds a command from an active node rather than from a DOM node.
     */
    public Command createRectangleOperation(ActiveNode activeNode);

    public void visitRoundedRectangle(ActiveNodeGroup activeNode);
}
