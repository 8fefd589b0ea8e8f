/*
 * When run, hides the soft keyboard for the handler's view, using that view's window token.
 */
package com.evernote.ui

import com.evernote.util.ClipboardUtils

/**
 * hide inputting keyboard
 */
internal class HideKeyboardRunnable(private val handler: SplitTestPreferenceActivity.InputViewHandler) : Runnable {

    override fun run() {
        ClipboardUtils.getInstance(handler.activity).hideSoftInputFromWindow(handler.view.windowToken,  0)
    }
}
