package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.AppPrefs as Pref
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * Clears the create-first-text-note prompt flag once the prompt is hidden.
 */
class FirstNotePromptListener : MaterialTapTargetPrompt.OnHidePromptListener {
    override fun onHidePromptComplete() {
        // Setting this to false keeps the prompt from showing again.
        Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.set(false)
    }

    override fun onHidePrompt(e: MotionEvent?, hasFocus: Boolean) {
        //do nothing
    }
}
