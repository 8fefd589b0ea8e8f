package com.evernote.skitchkit.models.traversal;

/**
 * Something a {@link SkitchDomVisitor} can be handed to: a DOM node, or a view-side wrapper of one.
 */
public interface Traversable {
    void acceptVisitor(SkitchDomVisitor visitor);
}
