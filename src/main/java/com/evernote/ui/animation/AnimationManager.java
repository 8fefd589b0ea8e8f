package com.evernote.ui.animation;

import androidx.fragment.app.Fragment;

/**
 * Sets the transitions that a fragment switch (FragmentSwitchRunnable) gives the incoming and the
 * current page.
 */
public final class AnimationManager {

    /** A page that slides in; a type of 0 means it does not animate. */
    public interface Animated {
        int getAnimationType();
    }

    private AnimationManager() {
    }

    /** Gives the fragment one transition for entering and leaving; null clears both. */
    public static void setTransition(Fragment fragment, Object transition) {
        if (fragment == null) {
            return;
        }
        fragment.setEnterTransition(transition);
        fragment.setExitTransition(transition);
    }
}
