/*
 * Handles the posted result of draft creation, always dismissing the progress dialog first. An
 * unsuccessful save stops there, and a detached fragment abandons the draft. When a draft exists
 * and there is no error, the intent is applied and the views refreshed. Otherwise the message is
 * shown, the draft is cleaned up and the activity finishes.
 */
package com.evernote.ui

import android.text.TextUtils
import android.widget.Toast
import com.evernote.util.ToastUtils

internal class DraftCreatedRunnable(val create: DraftCreateRunnable, private val unsaved: Boolean, private val message: String?) : Runnable {
    override fun run() {
        create.fragment.dismissProgressDialog()
        if (unsaved) {
            return
        }
        if (!create.fragment.isAttachedToActivity) {
            create.fragment.abandonDraft(true)
        } else if (create.fragment.draft != null && TextUtils.isEmpty(message)) {
            create.fragment.applyIntent(create.intent)
            create.fragment.refreshViews()
        } else {
            ToastUtils.Builder(message, Toast.LENGTH_LONG).run {
                prepare()
                show()
            }
            create.fragment.cleanupDraft()
            create.fragment.finishActivity()
        }
    }
}
