/*
 * Wraps a stored drawing node in the editable active node that matches its type, handing each
 * wrapper the same matrix.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

public class ActiveElementFactory implements ElementFactory {

    public ActiveNode createElement(SkitchDomNode node, SkitchMatrix matrix, float docHeight, float docWidth) {
        // Null in gives null out, as does any node type not listed below.
        if (node == null) {
            return null;
        }

        ActiveNode activeNode = null;

        // The checks run in this order and the first match wins, so a node implementing more than
        // one of these interfaces gets the wrapper for the earliest; reordering the branches
        // changes which class handles it.
        if (node instanceof SkitchDomArrow) {
            activeNode = new ArrowActiveNode((SkitchDomArrow) node, matrix);

        } else if (node instanceof SkitchDomPolygon) {
            activeNode =  new PolygonActiveNode((SkitchDomPolygon) node, matrix);
        }

        else if (node instanceof SkitchDomEllipse) {
            activeNode =  new EllipseActiveNode((SkitchDomEllipse) node, matrix);
        }

        else if (node instanceof SkitchDomLine) {
            activeNode =  new LineActiveNode((SkitchDomLine) node, matrix);
        }

        else if (node instanceof SkitchDomVector) {
            activeNode = new VectorActiveNode((SkitchDomVector) node, matrix);
        }
        else if (node instanceof SkitchDomStamp) {
            activeNode = new TransformedDomStamp((SkitchDomStamp) node, matrix);
        } else if (node instanceof SkitchDomText) {
            activeNode = new TransformedTextNode((SkitchDomText) node, matrix);
        }

        return activeNode;
    }

}
