package com.evernote.ui.animation;

/**
 * Held by a drawer screen whose fragment switches animate: FragmentSwitchRunnable sets
 * transitions only while the screen has one.
 */
public class TransitionAnimator {
}
