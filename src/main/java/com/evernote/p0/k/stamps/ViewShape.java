/*
 * Abstract StampShape subtype that adds nothing; five glyph shapes extend it.
 */
package com.evernote.p0.k.stamps;

public abstract class ViewShape extends StampShape {
}
