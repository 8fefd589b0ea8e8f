package com.evernote.util.media;

/**
 * What a view told of drops by DragDropHelper hands the dropped items to.
 */
public interface DropListener extends NoteFilter {
}
