/*
 * When the draft save finishes, posts ShareStartActivityRunnable to the fragment's handler, which
 * starts the share intent.
 */
package com.evernote.ui

import android.content.Intent
import com.evernote.note.composer.draft.Draft

internal class ShareDraftCallback(val listener: ShareClickListener, val intent: Intent) : Draft.SaveCallback {

    override fun onSaved() {
        listener.fragment.mHandler.post(ShareStartActivityRunnable(this))
    }
}
