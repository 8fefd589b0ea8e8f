/*
 * Undoes and redoes the insertion or removal of a whole view group in a RichTextComposerNative at
 * viewIndex. Restoring a group needs its RVGSavedInstance, captured in the constructor for
 * removals and later through captureState or captureStateFrom for insertions; until one exists the
 * action is stale. applyGroupChange picks restore or remove from the added flag and the direction,
 * and the saved state travels in a Bundle through saveToBundle and the Bundle constructor.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.ComposerView;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;

public abstract class GroupUndoAction extends UndoAction {

    private RVGSavedInstance savedInstance = null;
    private boolean added = false;

    public GroupUndoAction(final boolean added, final int viewIndex, final ComposerView pView) {
        super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, false, pView.getViewId(), false);
        this.added = added;
        this.viewIndex = viewIndex;

        // capture the view's state if it was removed.
        if (!added) {
            savedInstance = pView.saveInstance();
        }

    }

    @Override
    public Bundle saveToBundle() {
        // The local Bundle shares the field's name; this.savedInstance is the captured view state
        // being stored.
        Bundle savedInstance = super.writeCommonBundle();
        savedInstance.putParcelable("SI_VG_ACTION_SAVED_INSTANCE", this.savedInstance);
        return savedInstance;
    }

    @Override
    public boolean isStale() {
        // Stale while no view state is captured, or when the index is negative.
        return viewIndex < 0 || savedInstance == null;
    }

    @Override
    public boolean captureState(final ComposerView view) {
        if (!isStale()) {
            return true;
        }
        // Capturing needs a valid index and a view; state already captured is kept, not
        // overwritten.
        if (viewIndex < 0) {
            return false;
        }
        if (view == null) {
            return false;
        }
        savedInstance = view.saveInstance();
        return true;
    }

    @Override
    public boolean captureStateFrom(final NoteComposer composer) {
        if (!isStale()) {
            return true;
        }
        if (viewIndex < 0) {
            return false;
        }
        // The composer must be a RichTextComposerNative, or the cast throws ClassCastException.
        RichTextComposerNative editor = (RichTextComposerNative) composer;
        ComposerView view = editor.getViewGroupAt(viewIndex);

        if (view == null) {
            return false;
        }
        savedInstance = view.saveInstance();
        return true;
    }

    /**
     * Helper method to apply a group change: restores the saved group when
     * {@code revert} differs from {@code added}, otherwise removes it.
     */
    protected boolean applyGroupChange(final NoteComposer pNote, final boolean revert) {

        // For an added group, undo removes it and redo restores it; for a removed group, undo
        // restores it and redo removes it.
        final boolean fGroupAdded = revert != added;
        boolean applied = false;
        if (fGroupAdded) {
            applied = ((RichTextComposerNative) pNote).restoreViewGroup(savedInstance, viewIndex);
        } else {
            applied = ((RichTextComposerNative) pNote).removeViewGroupAt(viewIndex);
        }

        return applied;
    }

    public boolean undo(final NoteComposer pNote) {
        return applyGroupChange(pNote, true);
    }

    public boolean redo(final NoteComposer pNote) {
        return applyGroupChange(pNote, false);
    }

    @Override
    public String toString() {
        String msg;
        if (savedInstance != null) {
            msg = super.toString() + String.format(" viewType=%s", savedInstance.viewType);
        } else {
            msg = super.toString() +
                    String.format(" _savedInstance == null", (savedInstance != null));
        }

        return msg;
    }

    public GroupUndoAction(final boolean added, final Bundle savedInstance) {
        // The base Bundle constructor restores the common fields, including viewIndex, before the
        // view state is read.
        super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, savedInstance);
        this.added = added;
        RVGSavedInstance tmp = savedInstance.getParcelable("SI_VG_ACTION_SAVED_INSTANCE");
        this.savedInstance = tmp;
    }
}
