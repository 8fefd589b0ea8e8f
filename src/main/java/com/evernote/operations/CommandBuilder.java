/*
 * Turns an active editing node into an undoable Command through visitor dispatch.
 * createRectangleOperation takes the lock and clears mCommand. It then copies the editor state,
 * its document and its view-to-model transform into fields and calls
 * node.acceptProducerVisitor(this). The visit or execute overload that matches the node builds a
 * command from those fields and stores it in mCommand, which is then returned. The overloads
 * therefore rely on that field snapshot having been taken first, while createStampOperation and
 * createOperation build their commands directly without the visitor pass.
 */
package com.evernote.operations;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeGroup;
import com.evernote.skitchkit.views.active.ActiveRoundRect;
import com.evernote.skitchkit.views.active.ArrowActiveNode;
import com.evernote.skitchkit.views.active.BaseVectorActiveNode;
import com.evernote.skitchkit.views.active.BoundingRectShape;
import com.evernote.skitchkit.views.active.CropElement;
import com.evernote.skitchkit.views.active.LineActiveNode;
import com.evernote.skitchkit.views.active.PolygonActiveNode;
import com.evernote.skitchkit.views.active.RectShape2;
import com.evernote.skitchkit.views.active.RectangleActiveNode;
import com.evernote.skitchkit.views.active.StampPlacer;
import com.evernote.skitchkit.views.active.StraightLine;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TextStampEditor;
import com.evernote.skitchkit.views.active.TransformedDomStamp;
import com.evernote.skitchkit.views.active.TransformedTextNode;
import com.evernote.skitchkit.views.active.VectorActiveNode;
import com.evernote.skitchkit.views.active.highlighter.HighlighterStroke;
import com.evernote.skitchkit.views.editor.EditorState;

import java.util.concurrent.locks.ReentrantLock;

public class CommandBuilder implements ToolVisitor {
    private boolean mScaleEnabled;

    /**
     * Source of the editor state for each snapshot, of the renderer, and of the view itself for a
     * few commands.
     */
    private SkitchActiveDrawingView mDrawingView;

    /**
     * Guards the field snapshot and mCommand, so one thread's visitor pass is not overwritten by
     * another's before its result is read. Being reentrant, the owning thread may lock it again.
     */
    private ReentrantLock mLock;

    private EditorState mEditState;
    private SkitchDomDocument mDocument;
    /**
     * View-to-model transform from the last snapshot, handed to the create-style commands together
     * with mDocument.
     */
    private SkitchMatrix mTransform;
    /**
     * Result slot written by the visitor overloads and read back by createRectangleOperation.
     */
    private Command mCommand;

    public CommandBuilder(SkitchActiveDrawingView currentView) {
        mDrawingView = currentView;
        mScaleEnabled = true;
        mLock = new ReentrantLock();
    }

    /**
     * Stores the command and, while scaling is enabled, wraps it in a BoundingOperationGroup with
     * the editor state and asks that state to set its content scale factor if needed. Scaling is
     * set true in the constructor and is not changed here. Overloads that assign mCommand directly
     * skip both steps.
     */
    private void setCommand(BoundedCommand bc) {
        mCommand = bc;
        if (mScaleEnabled) {
            mCommand = new BoundingOperationGroup(bc, mEditState);
            mEditState.setContentScaleFactorIfNeeded();
        }
    }

    /**
     * Builds nothing, so a freehand node reached through createRectangleOperation yields null.
     */
    @Override
    public void visitFreehand(ActiveNode node) {
    }

    @Override
    public void visitRectangle(RectangleActiveNode node) {
        RectangleEditCommand command = new RectangleEditCommand(node);
        setCommand(command);
    }

    @Override
    public void visitCallout(ActiveEllipse ellipse) {
        EllipseCreateCommand command = new EllipseCreateCommand(ellipse, mTransform, mDocument);
        setCommand(command);
    }

    @Override
    public void visitStampRectangle(StraightLine line) {
        LineCreateCommand command = new LineCreateCommand(line, mTransform, mDocument);
        setCommand(command);
    }

    @Override
    public void visitArrowTool(LineActiveNode line) {
        LineEditCommand command = new LineEditCommand(line);
        setCommand(command);
    }

    /**
     * If the document already holds the node's text, the edit becomes a TextEditCommand without
     * the bounding wrapper. Otherwise the text is new, and a TextOperation is built and passed
     * through setCommand.
     */
    @Override
    public void execute(TextEditNode node) {
        if (mDocument.containsNode(node.getDomText())) {
            mCommand = new TextEditCommand(node, mDrawingView);
        } else {
            SkitchDomText textView = node.getDomText();
            TextOperation command = new TextOperation(textView, mDocument, mDrawingView.getRenderer());
            setCommand(command);
        }
    }

    /**
     * Builds its command from the editor state's own document and active node, and returns null
     * when there is no drawing view or no editor state.
     */
    @Override
    public Command createOperation(SkitchDomNode node) {
        if (mDrawingView != null && mDrawingView.getEditorState() != null) {
            return new NodeInsertCommand(mDrawingView.getEditorState().getDocument(), mDrawingView.getEditorState().getActiveNode());
        } else {
            return null;
        }
    }

    @Override
    public void visitArrowSize(HighlighterStroke penView) {
        PenDryCommand penDryOperation = new PenDryCommand(penView, mDrawingView);
        mCommand = penDryOperation;
    }

    @Override
    public void visitSelection(PolygonActiveNode tool) {
        PolygonEditCommand command = new PolygonEditCommand(tool);
        setCommand(command);
    }

    @Override
    public void visitRoundRectangleTool(ActiveRoundRect tool) {
        RoundRectangleOperation command = new RoundRectangleOperation(tool, mTransform, mDocument);
        setCommand(command);
    }

    @Override
    public void visitText(ArrowActiveNode node) {
        ArrowEditCommand command = new ArrowEditCommand(node, mDocument);
        mCommand = command;
    }

    @Override
    public void visitRectangleSelection(BoundingRectShape tool) {
        RectangleOperation command = new RectangleOperation(tool, mTransform, mDocument);
        setCommand(command);
    }

    /**
     * A null node returns null before the lock is taken.
     */
    @Override
    public Command createRectangleOperation(final ActiveNode node) {
        if (node == null) {
            return null;
        }

        mLock.lock();
        try {
            // Clearing first means a node whose overload sets nothing yields null rather than the
            // previous call's command.
            mCommand = null;
            mEditState = mDrawingView.getEditorState();
            mDocument = mEditState.getDocument();
            mTransform = mEditState.getViewToModelTransform();
            // Double dispatch: the node calls back the overload for its own type, which fills
            // mCommand.
            node.acceptProducerVisitor(this);
            return mCommand;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The group's nodes are handed to ActiveViewsOperation together with this builder, and the
     * result skips the setCommand wrapper.
     */
    @Override
    public void visitRoundedRectangle(ActiveNodeGroup nodeGroup) {
        ActiveViewsOperation viewOp = new ActiveViewsOperation(nodeGroup.getActiveNodes(), this);
        mCommand = viewOp;
    }

    /**
     * Refreshes the same field snapshot under the lock but builds the stamp edit directly, leaving
     * mCommand untouched.
     */
    @Override
    public Command createStampOperation(SkitchDomStamp stamp, String identifierString, Integer humanPosition) {
        mLock.lock();
        try {
            mEditState = mDrawingView.getEditorState();
            mDocument = mEditState.getDocument();
            mTransform = mEditState.getViewToModelTransform();
            return new StampEditOperation(stamp, identifierString, humanPosition, mDocument);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Uses the editor state from the last snapshot; CropFrameCommand throws NullPointerException
     * if that is still null.
     */
    @Override
    public void execute(CropElement node) {
        mCommand = new CropFrameCommand(node, mEditState);
    }

    /**
     * The drawing view's renderer is passed on; TextStyleCommand rejects a null one and casts it
     * to DomCanvasRenderer.
     */
    @Override
    public void execute(TransformedTextNode node) {
        mCommand = new TextStyleCommand(node, mDocument, mDrawingView.getRenderer());
    }

    @Override
    public void execute(VectorActiveNode node) {
        VectorEditCommand command = new VectorEditCommand(node);
        setCommand(command);
    }

    @Override
    public void execute(ActiveArrow node) {
        ArrowCreateCommand command = new ArrowCreateCommand(node, mTransform, mDocument);
        setCommand(command);
    }

    @Override
    public void execute(BaseVectorActiveNode node) {
        MarkerDrawOperation op = new MarkerDrawOperation(node, mTransform, mDocument);
        setCommand(op);
    }

    /**
     * Built from the drawing view rather than from the field snapshot, and not wrapped.
     */
    @Override
    public void execute(RectShape2 node) {
        mCommand = new PixelateOperation(node, mDrawingView);

    }

    @Override
    public void execute(TransformedDomStamp node) {
        mCommand = new StampResizeCommand(node, mDocument);
    }

    @Override
    public void execute(StampPlacer node) {
        // Also reads the stamp pack loader from mEditState, so a snapshot must already have been
        // taken.
        StampOperation op = new StampOperation(node, mTransform, mDocument, mEditState.getStampPackLoader());
        setCommand(op);
    }

    @Override
    public void execute(TextStampEditor node) {
        StampLabelCommand command = new StampLabelCommand(node, mDocument);
        mCommand = command;
    }
}
