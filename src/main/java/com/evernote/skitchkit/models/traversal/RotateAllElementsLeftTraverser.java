package com.evernote.skitchkit.models.traversal;

/** Turns a page a quarter turn counter-clockwise. */
public class RotateAllElementsLeftTraverser extends RotateAllElementsTraverser {
    public RotateAllElementsLeftTraverser() {
        super(false);
    }
}
