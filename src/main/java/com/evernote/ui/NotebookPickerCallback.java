/*
 * Holds a notebook picker listener under the ViewMarker type; it adds no behavior of its own.
 */
package com.evernote.ui;

class NotebookPickerCallback implements ViewMarker {
    final NotebookPickerFragment.Listener fragmentListener;

    NotebookPickerCallback(NotebookPickerFragment.Listener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }
}
