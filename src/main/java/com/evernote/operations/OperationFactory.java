/*
 * Lazily created singleton that turns a DOM node into a command applying the editor's current size
 * setting: arrows get the arrow size, vectors the line width and text nodes the font size. Any
 * other node type yields null.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.editor.EditorState;

public class OperationFactory {


	private static OperationFactory instance;

	private OperationFactory() {
	}

	/**
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized OperationFactory getInstance() {

		if(instance == null) {
			instance = new OperationFactory();
		}

		return instance;
	}

	public Command createOperation(SkitchDomNode node, EditorState editorState) {

		// The checks run in order, so a node that matches more than one type takes the first
		// branch it matches.
		if(node instanceof SkitchDomArrow) {

			SkitchDomArrow arrow = (SkitchDomArrow) node;
			float arrowSize = editorState.getToolArrowSize();

			return new ArrowOperation(arrow, arrowSize);
		}
		else if(node instanceof SkitchDomVector) {

			SkitchDomVector vector = (SkitchDomVector) node;
			float size = editorState.getLineWidth();

			return new LineWidthOperation(vector, size);
		}
		else if(node instanceof SkitchDomText) {

			float fontSize = editorState.getFontSize();

			return new FontSizeOperation((SkitchDomText) node, fontSize);
		}

		// Callers must handle null for unsupported node types.
		return null;
	}



}
