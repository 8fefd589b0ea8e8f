/*
 * Builds the contextual popup for a selected drawing node and finds where it should attach, by
 * visiting the node with one mode flag set. createPopup runs the visit with creatingPopup on, so
 * text and stamp nodes build and measure a popup. getTopAnchor and getBottomAnchor run the same
 * visit with the flag off, so it writes the node's top-centre or bottom-centre view point into
 * anchor instead. Other node types leave the popup null and the anchor at (0,0). The lock keeps
 * the flag, the visit and the read of the result together, and setModelToViewTransform must be
 * called first, since with no transform nothing is produced.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.evernote.skitchcore.operations.OperationProducer;
import com.evernote.skitchcore.rendering.DomRenderer;
import com.evernote.p0.k.stamps.StampPainter;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.views.layout.TextLayoutHelper;

import java.util.concurrent.locks.ReentrantLock;

public class ContextualPopupBuilder implements SkitchDomVisitor {
    /**
     * Picks the bottom edge instead of the top edge when an anchor is computed.
     */
    private boolean anchorBottom;
    /**
     * True while createPopup visits and false during anchor visits; the text and stamp visit
     * methods branch on it.
     */
    private boolean creatingPopup;
    private DomRenderer stampRenderer;
    private SkitchMatrix modelToViewTransform = null;
    private ReentrantLock lock = new ReentrantLock();
    private ViewGroup container = null;
    private Point anchor = null;
    private AbstractContextualNodePopup popup = null;
    private OperationProducer operationProducer = null;

    public ContextualPopupBuilder(ViewGroup container) {
        this.container = container;
        this.anchor = new Point();
    }

    /**
     * Returns null when the node is neither text nor stamp, when the text is empty, or when no
     * transform has been set.
     */
    public AbstractContextualNodePopup createPopup(SkitchDomNode node) {
        AbstractContextualNodePopup abstractContextualNodePopup;
        this.lock.lock();
        try {
            // Cleared first so that a node which builds nothing returns null rather than the
            // previous call's popup.
            this.popup = null;
            this.creatingPopup = true;
            node.acceptVisitor(this);
            abstractContextualNodePopup = this.popup;
        } finally {
            this.lock.unlock();
        }
        return abstractContextualNodePopup;
    }

    /**
     * Unlike createPopup, this also applies styleContainer, which gives the popup the background
     * used when it sits below the node; the styling runs outside the lock.
     */
    public AbstractContextualNodePopup createMeasuredPopup(SkitchDomNode node) {
        createPopup(node);
        this.popup.styleContainer();
        return this.popup;
    }

    public Point getTopAnchor(SkitchDomNode node) {
        Point point;
        this.lock.lock();
        try {
            this.anchorBottom = false;
            // A fresh Point on each call, so a Point handed back earlier is not changed by later
            // anchor lookups.
            this.anchor = new Point();
            this.creatingPopup = false;
            node.acceptVisitor(this);
            point = this.anchor;
        } finally {
            this.lock.unlock();
        }
        return point;
    }

    public Point getBottomAnchor(SkitchDomNode node) {
        Point point;
        this.lock.lock();
        try {
            this.anchorBottom = true;
            this.anchor = new Point();
            this.creatingPopup = false;
            node.acceptVisitor(this);
            point = this.anchor;
        } finally {
            this.lock.unlock();
        }
        return point;
    }

    @Override // com.evernote.skitchkit.models.traversal.SkitchDomVisitor
    public void execute(SkitchDomArrow arrow) {
    }

    @Override // com.evernote.skitchkit.models.traversal.SkitchDomVisitor
    public void execute(SkitchDomBitmap bitmap) {
    }

    @Override // com.evernote.skitchkit.models.traversal.SkitchDomVisitor
    public void execute(SkitchDomNode node) {
    }

    @Override // com.evernote.skitchkit.models.traversal.SkitchDomVisitor
    public void execute(SkitchDomText text) {
        if (this.modelToViewTransform != null && !text.getText().isEmpty()) {
            if (this.creatingPopup) {
                this.popup = new ContextualTextPopup(this.container.getContext(), text);
                // Both measure specs are 0, which Android reads as UNSPECIFIED, so the popup takes
                // its natural size and callers can read getMeasuredWidth and getMeasuredHeight
                // before it is attached.
                this.popup.measure(0, 0);
                return;
            }
            // The bounds come out in view coordinates because the layout helper measures through
            // the transform; the int casts truncate, so a centre of 120.8 becomes 120.
            RectF rect = new TextLayoutHelper(this.modelToViewTransform).getMeasurer().measure(text);
            if (!this.anchorBottom) {
                this.anchor.set((int) rect.centerX(), (int) rect.top);
            } else {
                this.anchor.set((int) rect.centerX(), (int) rect.bottom);
            }
        }
    }

    @Override // com.evernote.skitchkit.models.traversal.SkitchDomVisitor
    public void execute(SkitchDomVector vector) {
    }

    public void setModelToViewTransform(SkitchMatrix modelToViewTransform) {
        this.modelToViewTransform = modelToViewTransform;
    }

    public void setStampRenderer(DomRenderer renderer) {
        this.stampRenderer = renderer;
    }

    public void setOperationProducer(OperationProducer producer) {
        this.operationProducer = producer;
    }

    @Override // com.evernote.skitchkit.models.traversal.SkitchDomVisitor
    public void execute(SkitchDomStamp stamp) {
        if (this.modelToViewTransform != null) {
            RectF ovalBounds;
            if (this.creatingPopup) {
                // The stamp renderer must be a StampPainter or this cast throws; the default text
                // it returns becomes the label the stamp popup can add.
                String stampName = ((StampPainter) this.stampRenderer).getStampDefaultText(stamp);
                this.popup = new ContextualStampPopup(this.container.getContext(), stamp, stampName, this.operationProducer);
                this.popup.measure(0, 0);
                return;
            }
            ovalBounds = stamp.getFrame().getRectF();
            // mapRect rewrites ovalBounds with the transformed bounds; for example a frame from
            // (10,20) to (50,60) under a 2x scale becomes (20,40) to (100,120), which gives a top
            // anchor of (60,40) and a bottom anchor of (60,120).
            this.modelToViewTransform.mapRect(ovalBounds);
            if (!this.anchorBottom) {
                this.anchor.set((int) ovalBounds.centerX(), (int) ovalBounds.top);
            } else {
                this.anchor.set((int) ovalBounds.centerX(), (int) ovalBounds.bottom);
            }
        }
    }
}
