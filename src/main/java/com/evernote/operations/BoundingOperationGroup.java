package com.evernote.operations;

import com.evernote.skitchkit.views.editor.EditorState;

/**
 * This operation extends beyond the BoundedCommand to take into account the
 * fact that we need to generate some other commands in order to account for
 * them. One case might be if we have a stamp that now goes outside the edge of the
 * current document frame, we need to make sure that the document frame grows to take
 * this into account.
 */
public class BoundingOperationGroup extends OperationGroup {

	private BoundedCommand mBoundingOperation;

	/**
	 * The wrapped command is added first so its bounds exist before the frame expansion reads
	 * them, and the tool change runs last.
	 */
	public BoundingOperationGroup(BoundedCommand operation, EditorState editorState) {
		mBoundingOperation = operation;
		addOperation(operation);
		addOperation(new ExpandFrameOperation(editorState.getDocument(),
				operation));
		addOperation(new ToolChangeOperation(editorState));
	}

	/**
	 * The group reports the wrapped command's analytics and flags, not those of the added frame
	 * and tool operations; a null command yields null or false.
	 */
	@Override
	public String getAnalyticsString() {
		return mBoundingOperation != null ? mBoundingOperation
				.getAnalyticsString() : null;
	}
	
	@Override
	public boolean shouldAddToBackstack() {
		return mBoundingOperation != null ? mBoundingOperation
				.shouldAddToBackstack() : false;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return mBoundingOperation != null ? mBoundingOperation
				.shouldRemoveCurrentDrawingViewImmediately() : false;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return mBoundingOperation != null ? mBoundingOperation
				.shouldRemoveCurrentDrawingViewWithDelay() : false;
	}

	@Override
	public boolean shouldResetToDefaultTool() {
		return mBoundingOperation != null ? mBoundingOperation
				.shouldResetToDefaultTool() : false;
	}

}
