/*
 * Tracks undo and redo availability as separate enabled and pending flags and forwards undo and
 * redo requests to the composer. canUndo and canRedo need both their flags true; all four start
 * false, so nothing is available until both setters for that action have set true.
 */
package com.evernote.note.composer.richtext.script;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.undo.UndoController;

public class RichTextUndoHandler
        implements UndoController {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(RichTextUndoHandler.class);

    private RichTextComposerCe editor;
    private boolean undoPending;
    private boolean redoPending;
    private boolean undoEnabled;
    private boolean redoEnabled;

    public RichTextUndoHandler(RichTextComposerCe editor) {
        this.editor = editor;
    }

    @Override
    public boolean redo() {
        LOG.d("doRedo()", null);
        // The result comes from the composer; none of the flags change here.
        return editor.performRedo();
    }

    @Override
    public boolean undo() {
        LOG.d("doUndo()", null);
        return editor.performUndo();
    }

    @Override
    public boolean canRedo() {
        return redoEnabled && redoPending;
    }

    @Override
    public boolean canUndo() {
        return undoEnabled && undoPending;
    }

    /**
     * Reports whether the value changed, e.g. setting true twice returns true then false, so
     * callers can skip redundant updates; setRedoPending works the same way.
     */
    public boolean setUndoPending(boolean newPending) {
        boolean changed = this.undoPending != newPending;
        this.undoPending = newPending;
        return changed;
    }

    public void setUndoEnabled(boolean enabled) {
        this.undoEnabled = enabled;
    }

    public boolean setRedoPending(boolean newPending) {
        boolean changed = this.redoPending != newPending;
        this.redoPending = newPending;
        return changed;
    }

    public void setRedoEnabled(boolean enbled) {
        this.redoEnabled = enbled;
    }
}
