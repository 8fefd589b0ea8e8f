package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.ComposerView;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.logging.tagged.TaggedLogger;

public class CheckUndoAction extends UndoAction {

    private boolean checkedState = false;
    private static final TaggedLogger LOG = TaggedLogger.with(CheckUndoAction.class.getSimpleName());

    public CheckUndoAction(final ComposerView pView, final int viewIndex, final boolean checkedState) {
        // Check changes are always marked as performed by the view.
        super(ActionType.CheckChanged, true, pView.getViewId(), false);
        this.checkedState = checkedState;
        this.viewIndex = viewIndex;
    }

    @Override
    public Bundle saveToBundle() {
        Bundle savedInstance = super.writeCommonBundle();
        savedInstance.putBoolean("SI_CHECK_TO", checkedState);
        return savedInstance;
    }

    @Override
    public boolean isStale() {
        // Only a negative view index makes it stale; no view state is kept, so both capture
        // methods just report !isStale().
        return viewIndex < 0;
    }

    @Override
    public boolean captureState(final ComposerView view) {
        return !isStale();
    }

    @Override
    public boolean captureStateFrom(final NoteComposer pNote) {
        return !isStale();
    }

    /**
     * Changes the box only when it differs: with checkedState true, an unchecked box is checked
     * and true returned, an already checked box returns false.
     */
    public boolean applyCheck(final ToDoViewGroup pTodo) {

        boolean applied = false;

        if (pTodo.isChecked() != checkedState) {
            pTodo.setChecked(checkedState);
            applied = true;
        }

        return applied;
    }

    /**
     * Acts only while the box still holds checkedState, setting it to the opposite; otherwise
     * returns false.
     */
    public boolean revertCheck(final ToDoViewGroup pTodo) {
        boolean applied = false;

        if (pTodo.isChecked() == checkedState) {
            pTodo.setChecked(!checkedState);
            applied = true;
        }
        return applied;
    }

    @Override
    public String toString() {
        String msg = super.toString() + String.format(" toCheckState='%b'", checkedState);
        return msg;
    }

}
