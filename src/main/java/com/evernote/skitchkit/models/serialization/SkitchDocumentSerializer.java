/*
 * Builds JSON text for one page, or for several pages, by walking the node tree recursively in
 * toJson. Each node's object gets its type, guid and frame, then one independent block for each
 * model interface the node implements, then its children in order. Optional values go through
 * putOpt, so a null leaves its key out, and the parser reads an absent key as unset. A
 * JSONException, raised for a value JSON cannot hold such as a NaN number, is rethrown unchecked.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomRectangle;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a markup document as JSON: each node an object with its "type", "guid", "frame"
 * ([x, y, width, height]), "children" and the fields of its kind. A document of several pages is
 * {"pages": [...]}. {@link com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser} reads it back.
 */
public class SkitchDocumentSerializer {

    public String serialize(SkitchDomDocument document) {
        try {
            // A single page is written as the bare document object, with no "pages" wrapper; the
            // parser accepts both forms.
            return toJson(document).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String serialize(SkitchMultipageDomDocument document) {
        try {
            JSONArray pages = new JSONArray();
            for (SkitchDomDocument page : document.getPages()) {
                pages.put(toJson(page));
            }
            // Pages are written in list order, and the parser adds them back in array order.
            return new JSONObject().put("pages", pages).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJson(SkitchDomNode node) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("type", node.getType());
        // putOpt skips a null guid, and the parser then reads the guid back as null.
        o.putOpt("guid", node.getGuid());
        if (node.getFrame() != null) {
            SkitchDomRect f = node.getFrame();
            o.put("frame", numbers(f.getX(), f.getY(), f.getWidth(), f.getHeight()));
        }
        // Written only when set, mirroring the parser, which sets the scale factor only when the
        // key is present.
        if (node instanceof SkitchDomDocument && ((SkitchDomDocument) node).getContentScaleFactor() != null) {
            o.put("contentScaleFactor", (double) ((SkitchDomDocument) node).getContentScaleFactor());
        }
        if (node instanceof SkitchDomVector) {
            SkitchDomVector v = (SkitchDomVector) node;
            o.putOpt("path", v.getPath());
            o.putOpt("strokeColor", color(v.getStrokeColor()));
            o.putOpt("fillColor", color(v.getFillColor()));
            // The line width is written even when it is 0, and the parser also defaults it to 0.
            o.put("lineWidth", (double) v.getLineWidth());
        }
        if (node instanceof SkitchDomArrow) {
            SkitchDomArrow a = (SkitchDomArrow) node;
            o.putOpt("startPoint", point(a.getStartPoint()));
            o.putOpt("endPoint", point(a.getEndPoint()));
            // An unset arrow size is left out rather than written as null.
            if (a.getToolArrowSize() != null) {
                o.put("toolArrowSize", (double) a.getToolArrowSize());
            }
        }
        if (node instanceof SkitchDomLine) {
            SkitchDomLine l = (SkitchDomLine) node;
            o.putOpt("startPoint", point(l.getStartPoint()));
            o.putOpt("endPoint", point(l.getEndPoint()));
        }
        if (node instanceof SkitchDomEllipse) {
            SkitchDomEllipse e = (SkitchDomEllipse) node;
            o.putOpt("center", point(e.getCenter()));
            // The radii and theta go through putOpt, so null values are omitted and the parser
            // leaves those fields unset.
            o.putOpt("xRadius", e.getXRadius());
            o.putOpt("yRadius", e.getYRadius());
            o.putOpt("theta", e.getTheta());
        }
        // A polygon with null vertices writes no key, and the parser then skips setVertices.
        if (node instanceof SkitchDomPolygon && ((SkitchDomPolygon) node).getVertices() != null) {
            JSONArray vertices = new JSONArray();
            for (SkitchDomPoint p : ((SkitchDomPolygon) node).getVertices()) {
                vertices.put(point(p));
            }
            o.put("vertices", vertices);
        }
        if (node instanceof SkitchDomRectangle) {
            o.put("cornerRadius", (double) ((SkitchDomRectangle) node).getCornerRadius());
        }
        if (node instanceof SkitchDomText) {
            SkitchDomText t = (SkitchDomText) node;
            o.putOpt("text", t.getText());
            o.putOpt("origin", point(t.getOrigin()));
            if (t.getFont() != null) {
                // Only the font size is kept, and the parser rebuilds a font holding just that
                // size.
                o.put("fontSize", (double) t.getFont().getSize());
            }
            // Enums are written by constant name, which the parser passes to valueOf, so renaming
            // a constant stops saved files from parsing.
            o.putOpt("textStyle", t.getTextStyle() == null ? null : t.getTextStyle().name());
            o.putOpt("direction", t.getDirection() == null ? null : t.getDirection().name());
            o.putOpt("strokeColor", color(t.getStrokeColor()));
            o.putOpt("fillColor", color(t.getFillColor()));
            o.put("lineWidth", (double) t.getLineWidth());
        }
        if (node instanceof SkitchDomStamp) {
            SkitchDomStamp s = (SkitchDomStamp) node;
            o.putOpt("stampName", s.getStampName());
            o.putOpt("text", s.getText());
            o.putOpt("labelGuid", s.getLabelGuid());
            // A null angle leaves the key out, which the parser reads back as a stamp with no
            // tail.
            o.putOpt("tailAngle", s.getTailAngleInDegrees());
        }
        if (node instanceof SkitchDomBitmap) {
            SkitchDomBitmap b = (SkitchDomBitmap) node;
            // Only the image's uri and crop rect are written, never its pixels.
            o.putOpt("uri", b.getUri());
            if (b.getCropRect() != null) {
                SkitchDomRect c = b.getCropRect();
                o.put("cropRect", numbers(c.getX(), c.getY(), c.getWidth(), c.getHeight()));
            }
        }
        // A node without children gets no key, and the parser then gives it an empty list.
        if (node.hasChildren()) {
            JSONArray children = new JSONArray();
            for (SkitchDomNode child : node.getChildren()) {
                children.put(toJson(child));
            }
            o.put("children", children);
        }
        return o;
    }

    private static JSONArray numbers(float... values) throws JSONException {
        JSONArray a = new JSONArray();
        for (float v : values) {
            // Floats are widened to double, so 0.1f is written as 0.10000000149011612.
            a.put((double) v);
        }
        return a;
    }

    private static JSONArray point(SkitchDomPoint p) throws JSONException {
        return p == null ? null : numbers(p.getX(), p.getY());
    }

    private static String color(SkitchDomColor c) {
        // The colour's toString form must match the parser's color helper, which drops the first
        // character and reads the rest as hex.
        return c == null ? null : c.toString();
    }
}
