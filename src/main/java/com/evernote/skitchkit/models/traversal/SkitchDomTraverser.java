package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomNode;

/**
 * A visitor that walks a node's children in order. Plain container nodes (layers) hand the
 * visitor on to their own children, so every drawable node below the root is visited once.
 */
public abstract class SkitchDomTraverser implements SkitchDomVisitor {

    protected void traverseNodes(SkitchDomNode node) {
        if (node == null || !node.hasChildren()) {
            return;
        }
        for (SkitchDomNode child : node.getChildren()) {
            child.acceptVisitor(this);
        }
    }
}
