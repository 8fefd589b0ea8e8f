package com.evernote.ui.tablet;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.evernote.help.Tutorial;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The tablet's main screen. Its fragments put their toolbars in turn into the action bar
 * (applyToolbar); the root fragment (the main one) shows no home icon. It also keeps whether the
 * soft keyboard is up, as the note editor reports it.
 */
public class TabletMainActivity extends EvernoteFragmentActivity implements Tutorial.TutorialHost {

    private Toolbar activeToolbar;

    /** Whether the fragment is the screen's root, the one the screen opened with. */
    public boolean isRootFragment(EvernoteFragment fragment) {
        return fragment != null && fragment == getMainFragment();
    }

    /** The toolbar set as the action bar last. */
    public Toolbar getActiveToolbar() {
        return activeToolbar;
    }

    /** Makes the toolbar the screen's action bar. */
    public void applyToolbar(Toolbar toolbar) {
        activeToolbar = toolbar;
        setSupportActionBar(toolbar);
        invalidateOptionsMenu();
    }

    private boolean fullScreen;
    private int toolbarState;

    /** The note pane fills the screen (the lists beside it are hidden). */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (activeToolbar != null) {
            activeToolbar.setVisibility(fullScreen ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    /** The state of the action bar's toolbar that a fragment set last (kept when it sets its own). */
    public int getToolbarState() {
        return toolbarState;
    }

    public void setToolbarState(int state) {
        toolbarState = state;
        invalidateOptionsMenu();
    }

    private boolean searchExpanded;

    /** A fragment's search bar is open over the screen. */
    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(EvernoteFragment fragment, boolean expanded) {
        searchExpanded = expanded;
        invalidateOptionsMenu();
    }

    private boolean softKeyboardVisible;

    public void setSoftKeyboardVisible(boolean visible) {
        softKeyboardVisible = visible;
    }

    @Override
    public boolean isSoftKeyboardVisible() {
        return softKeyboardVisible || super.isSoftKeyboardVisible();
    }

    /** The screen has no mask of its own; its main fragment masks its content. */
    @Override
    public void setMaskVisibility(boolean hide) {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment instanceof Tutorial.TutorialHost) {
            ((Tutorial.TutorialHost) mainFragment).setMaskVisibility(hide);
        }
    }

    /** The main fragment builds the screen's steps. */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle args) {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment instanceof Tutorial.TutorialHost) {
            return ((Tutorial.TutorialHost) mainFragment).loadTutorialStep(id, args);
        }
        return null;
    }
}
