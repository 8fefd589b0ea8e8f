package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.AppPrefs as Pref
import q.a.a.a.a.j_2

/**
 * Clears the create-first-text-note prompt flag when b() is called.
 */
class FirstNotePromptListener : j_2 {
    override fun b() {
        // Setting this to false keeps the prompt from showing again.
        Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.set(false)
    }

    override fun c(e: MotionEvent?, hasFocus: Boolean) {
        //do nothing
    }
}
