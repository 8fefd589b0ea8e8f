/*
 * Empty type through which the traverser holds its image source.
 */
package com.evernote.imports;

public interface ImageSource {
}
