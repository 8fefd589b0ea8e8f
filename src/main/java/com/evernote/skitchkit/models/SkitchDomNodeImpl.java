/*
 * Base document node keeping children, an extension map, frame, guid, transform and a fixed type
 * string. The children list and extension map are created lazily by their getters, which is why
 * hasChildren reads the field directly instead of calling getChildren. acceptVisitor walks the
 * tree depth first and calls execute only on leaves, so a node with children is never handed to
 * the visitor itself. containsNode searches the same tree by identity.
 */
package com.evernote.skitchkit.models;

import com.evernote.bezier.settings.FillPaint;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain node. With children it is a layer: it passes a visitor on to each child in order.
 */
public class SkitchDomNodeImpl implements SkitchDomNode {
    /**
     * Copy-on-write, so acceptVisitor can iterate while a visitor adds or removes nodes; the loop
     * sees the list as it was when iteration began.
     */
    private CopyOnWriteArrayList<SkitchDomNode> children;
    private Map<Object, Object> extension;
    private SkitchDomRect frame;
    private String guid;
    private SkitchAffineTransform transform;
    private final String type;

    public SkitchDomNodeImpl() {
        this(TYPE_NODE);
    }

    public SkitchDomNodeImpl(String type) {
        this.type = type;
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        // An empty children list counts as a leaf, so an emptied layer is passed to execute
        // itself.
        if (hasChildren()) {
            for (SkitchDomNode child : children) {
                child.acceptVisitor(visitor);
            }
        } else {
            visitor.execute(this);
        }
    }

    @Override
    public CopyOnWriteArrayList<SkitchDomNode> getChildren() {
        if (children == null) {
            children = new CopyOnWriteArrayList<>();
        }
        return children;
    }

    @Override
    public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children) {
        this.children = children;
    }

    @Override
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    @Override
    public FillPaint getColor() {
        return null;
    }

    @Override
    public Map<Object, Object> getExtension() {
        if (extension == null) {
            extension = new HashMap<>();
        }
        return extension;
    }

    @Override
    public void setExtension(Map<Object, Object> extensions) {
        this.extension = extensions;
    }

    @Override
    public SkitchDomRect getFrame() {
        return frame;
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        this.frame = frame;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public void setGuid(UUID uuid) {
        // Null clears the guid; otherwise the UUID's standard string form is stored.
        this.guid = uuid == null ? null : uuid.toString();
    }

    @Override
    public SkitchAffineTransform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(SkitchAffineTransform transform) {
        this.transform = transform;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /** True when node is this node or lies anywhere below it. */
    public boolean containsNode(SkitchDomNode node) {
        if (node == this) {
            return true;
        }
        if (children != null) {
            for (SkitchDomNode child : children) {
                // Identity comparison, not equals; the search only descends into SkitchDomNodeImpl
                // children, so other node types are not searched below.
                if (child == node || child instanceof SkitchDomNodeImpl && ((SkitchDomNodeImpl) child).containsNode(node)) {
                    return true;
                }
            }
        }
        return false;
    }
}
