package com.evernote.ui.note;

/**
 * The note that the editor shows now, as the screens that export it read it (its title names the
 * exported file). The editor sets it each time it shows the note's title.
 */
public final class CurrentNoteState {

    private static final CurrentNoteState INSTANCE = new CurrentNoteState();

    private volatile String title;

    private CurrentNoteState() {
    }

    public static CurrentNoteState getInstance() {
        return INSTANCE;
    }

    /** The shown note's title; null while no note is shown or it has none. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
