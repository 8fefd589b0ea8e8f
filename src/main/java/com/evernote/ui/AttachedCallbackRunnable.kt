/*
 * Refreshes the fragment's item count, but only while it is still attached to an activity.
 */
package com.evernote.ui

class AttachedCallbackRunnable(private val callback: DraftSaveCallback) : Runnable {

    override fun run() {
        if (callback.fragment.isAttachedToActivity()) {
            callback.fragment.postItCount()
        }
    }

}
