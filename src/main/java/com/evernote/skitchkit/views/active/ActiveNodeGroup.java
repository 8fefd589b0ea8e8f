/*
 * Wraps the editor's current active node in a group that passes visits on to its children and
 * holds a pinch scale until the next visit. The constructor builds one child from the editor state
 * through the element factory. onScale only stores the event, and each acceptVisitor call hands
 * that stored event to every child just before visiting it, then drops it. Touch, tap and finish
 * callbacks do nothing, and the group wraps no document node.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.editor.EditorState;

import java.util.ArrayList;
import java.util.Collection;

public class ActiveNodeGroup implements ActiveNode {

	/**
	 * Children in insertion order; the constructor leaves exactly one entry.
	 */
	private Collection<ActiveNode> activeNodes;
	
	/**
	 * Pending scale from onScale, null once a visit has used it.
	 */
	private ScaleEvent scale;

	public ActiveNodeGroup(
			ElementFactory activeElementFactory,
			EditorState editorState )
	{
		activeNodes = new ArrayList<ActiveNode>(1);

		SkitchDomNode activeNode = editorState.getActiveNode();
		SkitchMatrix modelToViewTransform = editorState.getModelToViewTransform();
		// The factory must be an ActiveElementFactory, or this cast throws ClassCastException.
		ActiveNode node = ((ActiveElementFactory)activeElementFactory)
				.createElement(activeNode,
					modelToViewTransform, 0f, 0f);
		this.activeNodes.add(node);
	}

	/**
	 * Returns the live list, so callers that change it also change which children later visits
	 * reach.
	 */
	public Collection<ActiveNode> getActiveNodes() {
          return this.activeNodes;
	}

        @Override
        public void acceptProducerVisitor( ToolVisitor toolVisitor ) {
          toolVisitor.visitRoundedRectangle(this);
        }

        @Override
        public void acceptVisitor(SkitchDomVisitor domVisitor) {
	  for (ActiveNode n : this.activeNodes) {
	    // The stored scale is sent on the next visit only, then cleared, so no child applies it
	    // twice; a null scale returns early in the children.
	    n.onScale(this.scale);
		n.acceptVisitor(domVisitor);
	  }
	  this.scale = null;
        }

        @Override
        public boolean isFinishedOnNewScale(){
          return false;
        }

        @Override
        public boolean isFinishedOnScaleEnd() {
          return true;
        }

	@Override
	public void onScale( ScaleEvent scaleEvent ) {
	  this.scale = scaleEvent;
	}

	@Override
	public SkitchDomNode getWrappedNode() {
      return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
      return false;
    }

    /**
     * Same pending-scale handoff as the DOM visit, so a stored scale reaches the children through
     * whichever of the two visits runs first.
     */
    @Override
    public void acceptVisitor( SkitchCurrentDrawingVisitor currentDrawingVisitor ) {
      for (ActiveNode n : this.activeNodes) {
	    n.onScale(this.scale);
	    n.acceptVisitor(currentDrawingVisitor);
      }
      this.scale = null;
    }

    @Override
    public void wipeDelayedDrawingState() {
      // Method stub
    }

    @Override
    public void finish() {
      // Method stub
    }
	
    @Override
    public boolean isFinishedOnTouchUp() {
	    return false;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
	    return false;
    }

    @Override
    public void onNewPoint( MotionEvent motionDown, MotionEvent motionMove, float distanceX,
			float distanceY, Traversable newPointEvaluator ) {
	  // Method stub
    }

    @Override
    public void onSingleTapUp( MotionEvent releaseEvent ) {
      // Method stub
    }

}
