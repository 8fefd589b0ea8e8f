/*
 * Marks the create-note prompt as shown once a tap-target prompt finishes hiding. It does this by
 * writing true to a shared preference through the main tab view's context. The earlier hide event
 * does nothing.
 */
package com.obnevio.main.activity

import android.view.MotionEvent
import com.evernote.AppPrefs
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

class CreateNotePromptCallback internal constructor(
    private val activity: MainActivity
) : MaterialTapTargetPrompt.OnHidePromptListener {

    override fun onHidePromptComplete() {
        AppPrefs.putBoolean(
            activity.mainTabView.context,
            "sp_home_main_tab_create_note_show_prompt",
            true
        )
    }

    override fun onHidePrompt(
        motionEvent: MotionEvent?,
        shouldDisableClose: Boolean
    ) {
    }
}
