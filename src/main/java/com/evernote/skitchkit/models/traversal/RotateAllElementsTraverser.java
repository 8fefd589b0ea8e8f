/*
 * Rotates a page a quarter turn by building one matrix from the page frame and applying it to
 * every node the traversal reaches. execute on the document must come first. It resets the shared
 * matrix for that page's frame, swaps the page's width and height, then traverses the nodes so
 * each kind's execute maps its frame and geometry with that matrix. Paths are parsed, transformed
 * and written back as strings, and ellipses swap their radii. Image pixels are turned separately,
 * text moves only its frame and origin, and stamp tails add a quarter turn to their angle.
 */
package com.evernote.skitchkit.models.traversal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.EnumerablePath;

/**
 * Turns a whole page a quarter turn: the page frame, every node's geometry and the images' pixels.
 * Texts keep reading horizontally from their moved origin; stamp tails turn with the page.
 */
public abstract class RotateAllElementsTraverser extends SkitchDomTraverser {
    private final boolean clockwise;
    /**
     * Shared by every execute call and rebuilt for each document, so a node must be visited after
     * its page's execute, and two traversals must not interleave on one instance.
     */
    private final Matrix rotation = new Matrix();

    RotateAllElementsTraverser(boolean clockwise) {
        this.clockwise = clockwise;
    }

    /** Turns the page when given a document; any other node is left as it is. */
    @Override
    public void execute(SkitchDomNode node) {
        // Only a document with a frame starts a rotation, because the page size is what fixes the
        // translations.
        if (!(node instanceof SkitchDomDocument) || node.getFrame() == null) {
            return;
        }
        SkitchDomRect frame = node.getFrame();
        rotation.reset();
        // In y-down page space, a clockwise turn takes (x, y) to (H - y, x); the other way (y, W - x).
        rotation.postTranslate(-frame.getX(), -frame.getY());
        rotation.postRotate(clockwise ? 90 : -90);
        // For example, a page 100 wide and 50 tall turned clockwise takes (10, 20) through the
        // first shift unchanged to (10, 20), through the rotation to (-20, 10), and through the
        // shift by the height to (30, 10), which lies inside the new 50 by 100 page.
        rotation.postTranslate(clockwise ? frame.getHeight() : 0, clockwise ? 0 : frame.getWidth());
        // The new frame swaps width and height and sits at (0, 0), where the translations above
        // place the turned content.
        node.setFrame(new SkitchDomRect(0, 0, frame.getHeight(), frame.getWidth()));
        // Children are mapped only after the matrix is set up for this page.
        traverseNodes(node);
    }

    private void mapFrame(SkitchDomNode node) {
        if (node.getFrame() != null) {
            node.setFrame(map(node.getFrame()));
        }
    }

    private SkitchDomRect map(SkitchDomRect rect) {
        // mapRect stores the bounding box of the turned rect, which for a quarter turn is exactly
        // the turned rect with width and height swapped.
        RectF r = rect.getRectF();
        rotation.mapRect(r);
        return new SkitchDomRect(r);
    }

    private SkitchDomPoint map(SkitchDomPoint p) {
        if (p == null) {
            return null;
        }
        // mapPoints overwrites the x, y pair in place with the turned coordinates.
        float[] xy = {p.getX(), p.getY()};
        rotation.mapPoints(xy);
        return new SkitchDomPoint(xy[0], xy[1]);
    }

    @Override
    public void execute(SkitchDomVector vector) {
        mapFrame(vector);
        if (vector.getPath() != null) {
            // The vector stores only its path string, so the path is parsed afresh, transformed,
            // and written back with setPath.
            EnumerablePath path = vector.getEnumerablePath();
            path.transform(rotation);
            vector.setPath(path.toString());
        }
        if (vector instanceof SkitchDomLine) {
            SkitchDomLine line = (SkitchDomLine) vector;
            line.setStartPoint(map(line.getStartPoint()));
            line.setEndPoint(map(line.getEndPoint()));
        }
        if (vector instanceof SkitchDomEllipse) {
            SkitchDomEllipse ellipse = (SkitchDomEllipse) vector;
            ellipse.setCenter(map(ellipse.getCenter()));
            Float rx = ellipse.getXRadius();
            Float ry = ellipse.getYRadius();
            if (rx != null && ry != null) {
                // A quarter turn swaps the axes, so the two radii trade places; this happens only
                // when both are set, and theta is left unchanged.
                ellipse.setXRadius(ry);
                ellipse.setYRadius(rx);
            }
        }
        if (vector instanceof SkitchDomPolygon && ((SkitchDomPolygon) vector).getVertices() != null) {
            SkitchDomPoint[] vertices = ((SkitchDomPolygon) vector).getVertices();
            SkitchDomPoint[] turned = new SkitchDomPoint[vertices.length];
            for (int i = 0; i < vertices.length; i++) {
                turned[i] = map(vertices[i]);
            }
            ((SkitchDomPolygon) vector).setVertices(turned);
        }
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        // Runs the vector steps first (frame, path, and any line, ellipse or polygon geometry),
        // then turns the arrow's own end points.
        execute((SkitchDomVector) arrow);
        arrow.setStartPoint(map(arrow.getStartPoint()));
        arrow.setEndPoint(map(arrow.getEndPoint()));
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
        mapFrame(bitmap);
        if (bitmap.getCropRect() != null) {
            bitmap.setCropRect(map(bitmap.getCropRect()));
        }
        Bitmap pixels = bitmap.getBitmap();
        // When the node holds pixels, createBitmap makes a new, filtered copy turned by the same
        // quarter turn, so its width and height come out swapped.
        if (pixels != null) {
            Matrix turn = new Matrix();
            turn.postRotate(clockwise ? 90 : -90);
            bitmap.setBitmap(Bitmap.createBitmap(pixels, 0, 0, pixels.getWidth(), pixels.getHeight(), turn, true));
        }
    }

    @Override
    public void execute(SkitchDomText text) {
        mapFrame(text);
        // Only the frame and origin move; the text's font, style and direction stay as they are.
        text.setOrigin(map(text.getOrigin()));
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        mapFrame(stamp);
        if (stamp.hasTail()) {
            // Counter-clockwise adds 270 instead of subtracting 90, so a non-negative angle stays
            // non-negative; for example, 300 turned clockwise gives 390 % 360 = 30.
            stamp.setTailAngleInDegrees((stamp.getTailAngleInDegrees() + (clockwise ? 90 : 270)) % 360);
        }
    }
}
