/*
 * Declares an empty interface for the presenter's view.
 */
package com.evernote.search.view;

public interface NoteSearchView {
}
