package com.obnevio.main.activity

import android.view.MotionEvent
import com.evernote.AppPrefs
import q.a.a.a.a.j_2

class CreateNotePromptCallback internal constructor(
    private val activity: MainActivity
) : j_2 {

    /**
     * Marks the create-note prompt as shown in global prefs.
     */
    override fun b() {
        AppPrefs.putBoolean(
            activity.mainTabView.context,
            "sp_home_main_tab_create_note_show_prompt",
            true
        )
    }

    /**
     * Touch callbacks are ignored, whatever shouldDisableClose is.
     */
    override fun c(
        motionEvent: MotionEvent?,
        shouldDisableClose: Boolean
    ) {
    }
}
