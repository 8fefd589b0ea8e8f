package com.evernote.ui.animation

/**
 * Shows and hides the dimming mask of a screen (behind a tutorial spotlight); the screen is its
 * [Host].
 */
object MaskAnimator {

    /** The screen that owns the mask. */
    interface Host {
        fun setMaskVisibility(b: Boolean)
    }
}
