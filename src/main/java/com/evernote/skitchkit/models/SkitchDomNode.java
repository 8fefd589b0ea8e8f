package com.evernote.skitchkit.models;

import com.evernote.bezier.settings.FillPaint;
import com.evernote.skitchkit.models.traversal.Traversable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a markup document: a layer holding other nodes, or one drawn element.
 */
public interface SkitchDomNode extends Traversable {
    String TYPE_NODE = "Node";
    String TYPE_LAYER = "Layer";
    String TYPE_DOCUMENT = "Document";
    String TYPE_VECTOR = "Vector";
    String TYPE_ARROW = "Arrow";
    String TYPE_LINE = "Line";
    String TYPE_ELLIPSE = "Ellipse";
    String TYPE_RECTANGLE = "Rectangle";
    String TYPE_POLYGON = "Polygon";
    String TYPE_TEXT = "Text";
    String TYPE_STAMP = "Stamp";
    String TYPE_BITMAP = "Bitmap";

    CopyOnWriteArrayList<SkitchDomNode> getChildren();

    void setChildren(CopyOnWriteArrayList<SkitchDomNode> children);

    boolean hasChildren();

    /** The tool colour this node was drawn with, or null for nodes with no such colour. */
    FillPaint getColor();

    Map<Object, Object> getExtension();

    void setExtension(Map<Object, Object> extensions);

    SkitchDomRect getFrame();

    void setFrame(SkitchDomRect frame);

    String getGuid();

    void setGuid(String guid);

    void setGuid(UUID uuid);

    SkitchAffineTransform getTransform();

    void setTransform(SkitchAffineTransform transform);

    String getType();

    /** False for a node the user cannot pick on the canvas, such as one being edited. */
    boolean isSelectable();
}
