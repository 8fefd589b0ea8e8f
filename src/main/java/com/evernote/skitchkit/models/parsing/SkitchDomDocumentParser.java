/*
 * Turns markup JSON back into a tree of DOM nodes. parserMutlipageDocument reads the whole stream
 * into a string. It takes the "pages" array when there is one, or else treats the root object as
 * the only page, and hands each page to parseNode. parseNode picks the node class from "type" and
 * fills in the fields of each model interface the node implements, one independent block per
 * interface. It then recurses into "children". Malformed JSON, a wrong node class, bad colours and
 * unknown enum names all come out as a single IOException.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomRectangle;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the JSON that {@link com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer}
 * writes. A single page document is read as a one-page document.
 */
public class SkitchDomDocumentParser {

    /**
     * Reads until read returns -1, in chunks of 4096 chars; this method does not close the reader.
     */
    public SkitchMultipageDomDocument parserMutlipageDocument(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1; ) {
            sb.append(buf, 0, n);
        }
        try {
            JSONObject root = new JSONObject(sb.toString());
            SkitchMultipageDomDocument doc = new SkitchMultipageDomDocument();
            // A root without a "pages" array is read as a single-page document, so output from
            // both serialize methods can be parsed.
            JSONArray pages = root.optJSONArray("pages");
            if (pages == null) {
                // When the root's type is not the document type, a node of another class is built
                // and the cast throws ClassCastException, which is reported below as IOException.
                doc.addPage((SkitchDomDocument) parseNode(root));
            } else {
                for (int i = 0; i < pages.length(); i++) {
                    doc.addPage((SkitchDomDocument) parseNode(pages.getJSONObject(i)));
                }
            }
            return doc;
        } catch (JSONException | ClassCastException | IllegalArgumentException e) {
            throw new IOException("Not a markup document", e);
        }
    }

    private static SkitchDomNode parseNode(JSONObject o) throws JSONException {
        // The type key is required, and getString throws without it. An unknown type still yields
        // a generic node that keeps its type, guid, frame and children.
        String type = o.getString("type");
        SkitchDomNode node;
        switch (type) {
            case SkitchDomNode.TYPE_DOCUMENT:
                SkitchDomDocument document = new SkitchDomDocument();
                // The scale factor is set only when the key is present; otherwise the document is
                // left as constructed.
                if (o.has("contentScaleFactor")) {
                    document.setContentScaleFactor((float) o.getDouble("contentScaleFactor"));
                }
                node = document;
                break;
            case SkitchDomNode.TYPE_VECTOR:
                node = new SkitchDomVectorImpl();
                break;
            case SkitchDomNode.TYPE_ARROW:
                node = new SkitchDomArrowImpl();
                break;
            case SkitchDomNode.TYPE_LINE:
                node = new SkitchDomLineImpl();
                break;
            case SkitchDomNode.TYPE_ELLIPSE:
                node = new SkitchDomEllipseImpl();
                break;
            case SkitchDomNode.TYPE_RECTANGLE:
                node = new SkitchDomRectangleImpl();
                break;
            case SkitchDomNode.TYPE_TEXT:
                node = new SkitchDomTextImpl();
                break;
            case SkitchDomNode.TYPE_STAMP:
                node = new SkitchDomStampImpl();
                break;
            case SkitchDomNode.TYPE_BITMAP:
                node = new SkitchDomBitmap();
                break;
            default:
                node = new SkitchDomNodeImpl(type);
                break;
        }
        // optString with a null fallback leaves the guid null when the key is absent, matching the
        // serializer, which omits a null guid.
        node.setGuid(o.optString("guid", null));
        JSONArray frame = o.optJSONArray("frame");
        if (frame != null) {
            node.setFrame(rect(frame));
        }
        // These blocks are independent ifs, not else-ifs, so a node that implements several of the
        // interfaces is filled by each matching block in turn.
        if (node instanceof SkitchDomVector) {
            SkitchDomVector v = (SkitchDomVector) node;
            v.setPath(o.optString("path", null));
            v.setStrokeColor(color(o.optString("strokeColor", null)));
            v.setFillColor(color(o.optString("fillColor", null)));
            // An absent line width reads as 0.
            v.setLineWidth((float) o.optDouble("lineWidth", 0));
        }
        if (node instanceof SkitchDomArrow) {
            SkitchDomArrow a = (SkitchDomArrow) node;
            // point returns null for an absent array, so a missing start or end point stays null.
            a.setStartPoint(point(o.optJSONArray("startPoint")));
            a.setEndPoint(point(o.optJSONArray("endPoint")));
            if (o.has("toolArrowSize")) {
                a.setToolArrowSize((float) o.getDouble("toolArrowSize"));
            }
        }
        if (node instanceof SkitchDomLine) {
            SkitchDomLine l = (SkitchDomLine) node;
            l.setStartPoint(point(o.optJSONArray("startPoint")));
            l.setEndPoint(point(o.optJSONArray("endPoint")));
        }
        if (node instanceof SkitchDomEllipse) {
            SkitchDomEllipse e = (SkitchDomEllipse) node;
            e.setCenter(point(o.optJSONArray("center")));
            if (o.has("xRadius")) {
                e.setXRadius((float) o.getDouble("xRadius"));
            }
            if (o.has("yRadius")) {
                e.setYRadius((float) o.getDouble("yRadius"));
            }
            if (o.has("theta")) {
                e.setTheta((float) o.getDouble("theta"));
            }
        }
        // Vertices are set only when the key exists, and each entry must itself be an array of at
        // least two numbers.
        if (node instanceof SkitchDomPolygon && o.has("vertices")) {
            JSONArray a = o.getJSONArray("vertices");
            SkitchDomPoint[] vertices = new SkitchDomPoint[a.length()];
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = point(a.getJSONArray(i));
            }
            ((SkitchDomPolygon) node).setVertices(vertices);
        }
        if (node instanceof SkitchDomRectangle) {
            ((SkitchDomRectangle) node).setCornerRadius((float) o.optDouble("cornerRadius", 0));
        }
        if (node instanceof SkitchDomText) {
            SkitchDomText t = (SkitchDomText) node;
            // Falls back to the empty string, the same value SkitchDomTextImpl starts with.
            t.setText(o.optString("text", ""));
            t.setOrigin(point(o.optJSONArray("origin")));
            // Only the size is stored in the JSON, so a new font is built that holds just that
            // size.
            if (o.has("fontSize")) {
                SkitchDomFont font = new SkitchDomFont();
                font.setSize((float) o.getDouble("fontSize"));
                t.setFont(font);
            }
            if (o.has("textStyle")) {
                // valueOf matches the constant name exactly and throws IllegalArgumentException
                // for any other string.
                t.setTextStyle(SkitchDomText.TextStyle.valueOf(o.getString("textStyle")));
            }
            if (o.has("direction")) {
                t.setDirection(SkitchDomText.TextDirection.valueOf(o.getString("direction")));
            }
            t.setStrokeColor(color(o.optString("strokeColor", null)));
            t.setFillColor(color(o.optString("fillColor", null)));
            t.setLineWidth((float) o.optDouble("lineWidth", 0));
        }
        if (node instanceof SkitchDomStamp) {
            SkitchDomStamp s = (SkitchDomStamp) node;
            s.setStampName(o.optString("stampName", null));
            // Unlike a text node's text, a stamp's text stays null when the key is absent; hasText
            // treats null and empty alike.
            s.setText(o.optString("text", null));
            s.setLabelGuid(o.optString("labelGuid", null));
            // The conditional keeps an absent tail as null so that hasTail reports false; getInt
            // would throw on a missing key.
            s.setTailAngleInDegrees(o.has("tailAngle") ? o.getInt("tailAngle") : null);
        }
        if (node instanceof SkitchDomBitmap) {
            SkitchDomBitmap b = (SkitchDomBitmap) node;
            b.setUri(o.optString("uri", null));
            JSONArray crop = o.optJSONArray("cropRect");
            if (crop != null) {
                b.setCropRect(rect(crop));
            }
        }
        JSONArray children = o.optJSONArray("children");
        // Every parsed node receives a list, which is empty when there are no children.
        CopyOnWriteArrayList<SkitchDomNode> list = new CopyOnWriteArrayList<>();
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // Recursion goes as deep as the children are nested in the JSON.
                list.add(parseNode(children.getJSONObject(i)));
            }
        }
        node.setChildren(list);
        return node;
    }

    private static SkitchDomRect rect(JSONArray a) throws JSONException {
        // Reads the four numbers in the order the serializer writes them: x, y, width, height.
        return new SkitchDomRect((float) a.getDouble(0), (float) a.getDouble(1),
                (float) a.getDouble(2), (float) a.getDouble(3));
    }

    private static SkitchDomPoint point(JSONArray a) throws JSONException {
        // An absent array gives null, and an array with fewer than two numbers throws
        // JSONException.
        return a == null ? null : new SkitchDomPoint((float) a.getDouble(0), (float) a.getDouble(1));
    }

    private static SkitchDomColor color(String s) {
        // Drops the first character and reads the rest as hex. Parsing as a long and then casting
        // keeps the 32 bits, so eight hex digits with the top bit set do not overflow; ff000000
        // parses to 4278190080, and the cast gives -16777216.
        return s == null ? null : new SkitchDomColor((int) Long.parseLong(s.substring(1), 16));
    }
}
