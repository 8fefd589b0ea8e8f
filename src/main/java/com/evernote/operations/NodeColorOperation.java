/*
 * Recolors a set of drawing nodes and restores their earlier colors on undo. The array constructor
 * records one old color per node, in node order: the fill of an arrow, the stroke of another
 * vector, the fill of text. Apply sets the matching color from the new paint, and unapply puts the
 * recorded colors back by index. Each branch chain tests for an arrow before a plain vector, so
 * arrows always take the arrow path.
 */
package com.evernote.operations;

import android.graphics.Color;

import com.evernote.bezier.settings.FillPaint;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Changes the color of nodes
 */
public class NodeColorOperation implements Command {
    /**
     * Only this paint is kept. The choice between it and its highlighter variant is made for each
     * vector at apply time.
     */
    private FillPaint mCurColor;
    /**
     * Matches mNodes by index, and is shorter than mNodes when a node matches none of the three
     * types.
     */
    private List<SkitchDomColor> oldColors;
    private SkitchDomNode[] mNodes;

    public NodeColorOperation(Collection<SkitchDomNodeImpl> nodes, FillPaint newColor) {
        // Copies the collection into an array so the nodes keep a fixed order for the index-based
        // undo.
        this(nodes.toArray(new SkitchDomNodeImpl[] { }), newColor);
    }

    @Override
    public void apply() {
        for (SkitchDomNode node : mNodes) {
            if (node instanceof SkitchDomArrowImpl) {
                final SkitchDomArrowImpl arrow = (SkitchDomArrowImpl) node;
                arrow.setFillColor(new SkitchDomColor(mCurColor));
            } else if (node instanceof SkitchDomVectorImpl) {
                final SkitchDomVector vector = (SkitchDomVector) node;
                // Vectors whose stroke alpha is below 229 on the 0 to 255 scale get the paint's
                // highlighter color. For example, alpha 128 takes the highlighter color and alpha
                // 255 the plain one.
                if (Color.alpha(vector.getStrokeColor().argb()) < 229) {
                    vector.setStrokeColor(new SkitchDomColor(mCurColor.getHighlighterColor()));
                } else {
                    vector.setStrokeColor(new SkitchDomColor(mCurColor));
                }
            } else if (node instanceof SkitchDomTextImpl) {
                final SkitchDomText text = (SkitchDomText) node;
                text.setFillColor(new SkitchDomColor(mCurColor));
            }
        }
    }

    @Override
    public void unapply() {
        // If any node had no recorded color, the two lists no longer line up by index, so undo
        // does nothing at all rather than assign colors to the wrong nodes.
        if (mNodes.length != oldColors.size()) {
            return;
        }

        for (int i = 0; i < mNodes.length; i++) {
            final SkitchDomNode node = mNodes[i];

            if (node instanceof SkitchDomArrowImpl) {
                final SkitchDomArrowImpl arrow = (SkitchDomArrowImpl) node;
                arrow.setFillColor(oldColors.get(i));
            } else if (node instanceof SkitchDomVectorImpl) {
                final SkitchDomVector vector = (SkitchDomVector) node;
                vector.setStrokeColor(oldColors.get(i));
            } else if (node instanceof SkitchDomTextImpl) {
                final SkitchDomText text = (SkitchDomText) node;
                text.setFillColor(oldColors.get(i));
            }
        }
    }

    /**
     * Wraps one node in an array and records its color through the array constructor.
     */
    public NodeColorOperation(SkitchDomNode skitchDomArrow, FillPaint newColor) {
        this(new SkitchDomNode[] { skitchDomArrow }, newColor);
    }

    /**
     * Old colors are read here, so build this command before the nodes are recolored. The array is
     * stored as given.
     */
    public NodeColorOperation(SkitchDomNode[] nodes, FillPaint newColor) {
        mNodes = nodes;
        oldColors = new ArrayList<SkitchDomColor>();

        for (SkitchDomNode node : mNodes) {
            if (node instanceof SkitchDomArrowImpl) {
                // The arrow is read as a vector for its fill color, the same color that apply
                // changes.
                SkitchDomVector vector = (SkitchDomVector) node;
                oldColors.add(vector.getFillColor());
            } else if (node instanceof SkitchDomVectorImpl) {
                final SkitchDomVector vector = (SkitchDomVector) node;
                oldColors.add(vector.getStrokeColor());
            } else if (node instanceof SkitchDomTextImpl) {
                final SkitchDomText text = (SkitchDomText) node;
                oldColors.add(text.getFillColor());
            }
        }

        mCurColor = newColor;
    }

    @Override
    public String getAnalyticsString() {
        return null;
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
        return false;
    }
    
    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
