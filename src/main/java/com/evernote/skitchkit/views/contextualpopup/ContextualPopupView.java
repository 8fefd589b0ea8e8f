/*
 * Hosts one contextual popup and moves itself to sit beside the view state's active node. It
 * observes a SkitchViewState, and on each update it rebuilds the popup through its
 * ContextualPopupBuilder with the current model-to-view transform. It then picks a place above or
 * below the node, clamps it to the screen's right edge and adds the popup as its child.
 * Full-screen text editing, or an update with no active node, removes the popup. setStampRenderer
 * and setOperationProducer pass through to the builder, and setViewState must run before any
 * update can be handled.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.skitchcore.operations.OperationProducer;
import com.evernote.skitchcore.rendering.DomRenderer;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.editor.SkitchViewState;

import java.util.Observable;
import java.util.Observer;

public class ContextualPopupView extends FrameLayout implements Observer {
    private ContextualPopupBuilder popupBuilder;
    private DomRenderer stampRenderer;
    private SkitchViewState viewState;
    private AbstractContextualNodePopup popup = null;
    private Point anchor = null;

    public ContextualPopupView(Context context) {
        super(context);
        initVisitor();
    }

    /**
     * The builder adds popups to this view and takes their context from it.
     */
    private void initVisitor() {
        this.popupBuilder = new ContextualPopupBuilder(this);
    }

    public void removePopup() {
        if (this.popup != null) {
            removeView(this.popup);
            this.popup = null;
        }
    }

    public DomRenderer getStampRenderer() {
        return this.stampRenderer;
    }

    public void setOperationProducer(OperationProducer producer) {
        this.popupBuilder.setOperationProducer(producer);
    }

    public void setStampRenderer(DomRenderer renderer) {
        this.stampRenderer = renderer;
        this.popupBuilder.setStampRenderer(this.stampRenderer);
    }

    /**
     * Moves the observer registration from the old state to the new one so that a single state
     * drives updates, and hands the new state to any current popup for its undo and text-style
     * calls.
     */
    public void setViewState(SkitchViewState viewState) {
        if (this.viewState != null) {
            this.viewState.deleteObserver(this);
        }
        this.viewState = viewState;
        this.viewState.addObserver(this);
        if (this.popup != null) {
            this.popup.setViewState(this.viewState);
        }
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object data) {
        if (this.viewState.isEditingTextFullScreen()) {
            removeView(this.popup);
        } else if (observable == this.viewState && this.viewState.getActiveNode() != null) {
            SkitchDomNode node = this.viewState.getActiveNode();
            SkitchMatrix modelToViewTransform = this.viewState.getModelToViewTransform();
            this.popupBuilder.setModelToViewTransform(modelToViewTransform);
            // The previous popup is removed before a new one is built, so only one is shown at a
            // time.
            if (this.popup != null) {
                removeView(this.popup);
            }
            this.popup = this.popupBuilder.createPopup(node);
            if (this.popup != null) {
                // Place the popup above the node when it fits, otherwise below it.
                this.anchor = this.popupBuilder.getTopAnchor(node);
                // Example: an anchor y of 300 and a measured height of 120 leave 180, so the popup
                // goes above; an anchor y of 80 gives -40, so the popup is rebuilt with the below
                // styling and attached at the node's bottom edge.
                boolean top = this.anchor.y - this.popup.getMeasuredHeight() > 0;
                if (!top) {
                    this.popup = this.popupBuilder.createMeasuredPopup(node);
                    this.anchor = this.popupBuilder.getBottomAnchor(node);
                }
                this.popup.setViewState(this.viewState);
                int posY = top ? this.anchor.y - this.popup.getMeasuredHeight() : this.anchor.y;
                int posX = this.anchor.x - (this.popup.getMeasuredWidth() / 2);
                // Right-edge clamp: with a screen width of 1080, an anchor x of 1000 and a width
                // of 300, the right edge would reach 1150, so posX becomes 780.
                if (this.anchor.x + (this.popup.getMeasuredWidth() / 2) > this.viewState.getScreenWidth()) {
                    posX = this.viewState.getScreenWidth() - this.popup.getMeasuredWidth();
                }
                // The container view itself is positioned, not the popup inside it.
                setX(posX);
                setY(posY);
                addView(this.popup);
            }
        } else {
            removeView(this.popup);
            this.popup = null;
        }
    }

    public ContextualPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVisitor();
    }

    public ContextualPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVisitor();
    }
}
