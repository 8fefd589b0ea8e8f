/*
 * Rebinds the existing note helper to the list adapter and recounts notes, without a new query. It
 * does nothing when the fragment is destroyed or detached, or has no list adapter.
 */
package com.evernote.ui

class ViewOptionsUiRunnable(private val task: ViewOptionsTask) : Runnable {
    override fun run() {
        val fragment = task.handler.fragment
        if (!fragment.isDestroyed && fragment.isAttachedToActivity) {
            fragment.mActivity.closeContextMenu()
            val adapter = fragment.noteListAdapter
            if (adapter != null) {
                adapter.setDataHelper(fragment.noteAdapter)
                fragment.getNoteCount()
            }
        }
    }
}
