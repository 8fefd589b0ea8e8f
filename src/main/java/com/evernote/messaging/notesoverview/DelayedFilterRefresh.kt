package com.evernote.messaging.notesoverview

/**
 * Leaves search mode on a later pass through the main loop, if it is still on then.
 */
internal class DelayedFilterRefresh(
    private val fragment: SharedWithMeFragment
): Runnable{
    
    override fun run() {
        // The check runs only when the posted block runs, so search mode ended in between is not
        // left again.
        fragment.rootView.post {
            if (fragment.searchModeController.isSearchMode) {
                fragment.updateSearchMode(false)
            }
        }
    }
}
