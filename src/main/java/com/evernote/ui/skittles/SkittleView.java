package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

/** An activity that shows a new-note button (skittles) for its fragments. */
public interface SkittleView {

    /** The controller of the button that [fragment] shows; the activity creates it on first use. */
    SkittleController getSkittleController(EvernoteFragment fragment);

    default SkittleController skittleFor(EvernoteFragment fragment) {
        return getSkittleController(fragment);
    }
}
