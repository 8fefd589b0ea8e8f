package com.evernote.skitchkit.models;

import android.graphics.PointF;

/**
 * One markup page. Its first child is the background layer (the images being marked up); the
 * annotations follow it in drawing order. The frame is the page's extent in model coordinates.
 */
public class SkitchDomDocument extends SkitchDomNodeImpl {
    public static final String BACKGROUND_LAYER_GUID = "background";

    /** The scale the content was drawn at; null for a document that has not been scaled yet. */
    private Float contentScaleFactor;

    public SkitchDomDocument() {
        super(TYPE_DOCUMENT);
        SkitchDomNodeImpl background = new SkitchDomNodeImpl(TYPE_LAYER);
        background.setGuid(BACKGROUND_LAYER_GUID);
        getChildren().add(background);
    }

    public Float getContentScaleFactor() {
        return contentScaleFactor;
    }

    public void setContentScaleFactor(Float contentScaleFactor) {
        this.contentScaleFactor = contentScaleFactor;
    }

    /** The layer holding the background images, or null if a document was built without one. */
    public SkitchDomNodeImpl getBackgroundLayer() {
        for (SkitchDomNode child : getChildren()) {
            if (TYPE_LAYER.equals(child.getType()) && BACKGROUND_LAYER_GUID.equals(child.getGuid())) {
                return (SkitchDomNodeImpl) child;
            }
        }
        return null;
    }

    /** True for a blank page, with nothing in a background layer. */
    public boolean hasEmptyBackground() {
        SkitchDomNodeImpl background = getBackgroundLayer();
        return background == null || !background.hasChildren();
    }

    /** The largest width and the largest height among the background images' frames. */
    public PointF getLargestHeightWidthBackground() {
        PointF size = new PointF();
        SkitchDomNodeImpl background = getBackgroundLayer();
        if (background != null) {
            for (SkitchDomNode child : background.getChildren()) {
                SkitchDomRect f = child.getFrame();
                if (f != null) {
                    size.x = Math.max(size.x, f.getWidth());
                    size.y = Math.max(size.y, f.getHeight());
                }
            }
        }
        return size;
    }

    /** Adds an annotation on top of the others. */
    public void add(SkitchDomNode node) {
        getChildren().add(node);
    }

    /** Removes the node from wherever it lies in the document. */
    public void remove(SkitchDomNode node) {
        remove(this, node);
    }

    private static boolean remove(SkitchDomNode parent, SkitchDomNode node) {
        if (!parent.hasChildren()) {
            return false;
        }
        if (parent.getChildren().remove(node)) {
            return true;
        }
        for (SkitchDomNode child : parent.getChildren()) {
            if (child instanceof SkitchDomNodeImpl && remove(child, node)) {
                return true;
            }
        }
        return false;
    }
}
