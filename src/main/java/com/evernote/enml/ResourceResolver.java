package com.evernote.enml;

/**
 * Tells a renderer about the note's resources (their names, sizes and addresses); the renderers
 * use the resource catalog that implements it.
 */
public interface ResourceResolver {
}
