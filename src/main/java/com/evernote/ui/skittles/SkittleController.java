package com.evernote.ui.skittles;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * The new-note button of a screen and the note types it opens into (the skittles). Screens get it
 * from their activity ({@link SkittleView}) and drive it from their own lifecycle.
 */
public interface SkittleController {

    /** Told when a skittle is picked, in place of the controller starting the note itself. */
    interface Listener {
        void onSkittleClick(View view, QuickNoteSkittle skittle);

        void onSkittleCancel();
    }

    /** A {@link Listener} whose methods do nothing, for listeners that need only some of them. */
    abstract class SimpleListener implements Listener {
        @Override
        public void onSkittleClick(View view, QuickNoteSkittle skittle) {
        }

        @Override
        public void onSkittleCancel() {
        }
    }

    /** Told of picks in a create-note menu. */
    interface ItemClickListener {
        void onItemClick(View item, QuickNoteSkittle noteType);

        void onCreateVoiceNote();
    }

    /** True while the button is shown and can start a note. */
    boolean isEnabled();

    /** Opens the list of skittles. */
    void open(boolean animate);

    void setCollapsed(boolean collapsed);

    void setVisibility(int visibility);

    /** In business mode picks go to the listener and notes are made for the business. */
    void setBusinessMode(boolean businessMode);

    void setListener(Listener listener);

    /** Back closes an open list; returns true when the key was used. */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);

    /** Puts the controller in the state a re-created screen starts in. */
    void restoreState(Bundle savedState);

    void onKeyboardShown();

    void onKeyboardHidden();

    /** While a tutorial runs the list stays open. */
    void setTutorialMode(boolean tutorialMode);

    void onSnackbarShown();

    void onSnackbarDismissed();

    void onDestroy();
}
