/*
 * Tracks whether a note was edited and where it stands in a DIRTY, SAVING, SAVED cycle. Each
 * setSaveState call sets saveRequested to true only for DIRTY and then runs the change listener,
 * so markChanged always notifies; reset restores the initial state without notifying.
 */
package com.evernote.note.composer;

import com.evernote.logging.tagged.TaggedLogger;

public class NoteSaveState {

    protected static final TaggedLogger logger = TaggedLogger.of(NoteSaveState.class);

    private boolean noteChanged = false;
    private SaveState saveState = SaveState.SAVED;
    private boolean saveRequested;
    private final Runnable changeListener;

    public NoteSaveState(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    public synchronized boolean isNoteChanged() {
        return noteChanged;
    }

    public boolean isNoteSaved() {
        logger.debug("####### isNoteSaved = " + (SaveState.SAVED == saveState), null);
        return SaveState.SAVED == saveState;
    }

    public boolean isSaveRequested() {
        return saveRequested;
    }

    public void reset() {
        saveState = SaveState.SAVED;
        saveRequested = false;
        noteChanged = false;
    }

    public synchronized void markChanged() {
        noteChanged = true;
        logger.debug("setNoteChanged(): note changed!", null);
        setSaveState(SaveState.DIRTY);
    }

    public enum SaveState {
        DIRTY, SAVING, SAVED
    }

    public void setSaveRequested(boolean saveRequested) {
        this.saveRequested = saveRequested;
        changeListener.run();
    }

    /**
     * Example: setSaveState(SAVING) clears saveRequested and runs the listener once.
     */
    public void setSaveState(SaveState state) {
        saveState = state;
        setSaveRequested(state == SaveState.DIRTY);
        logger.debug("setSaveState(): " + state, null);
    }
}
