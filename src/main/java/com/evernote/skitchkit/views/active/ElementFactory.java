package com.evernote.skitchkit.views.active;

/**
 * Makes the active node that edits a stored node; ActiveElementFactory is the one the editor
 * hands to node groups.
 */
public interface ElementFactory {
}
