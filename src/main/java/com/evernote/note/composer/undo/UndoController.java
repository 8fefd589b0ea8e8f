package com.evernote.note.composer.undo;

/**
 * Undo and redo of a note editor: the native composer's UndoManager and the web editor's
 * RichTextUndoHandler.
 */
public interface UndoController {
    boolean undo();

    boolean redo();

    boolean canUndo();

    boolean canRedo();
}
