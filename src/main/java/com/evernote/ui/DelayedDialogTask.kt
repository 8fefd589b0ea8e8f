/*
 * Tutorial step that, when shown, posts a DelayedDialogRunnable with a 400 ms delay on the
 * fragment's main handler.
 */
package com.evernote.ui

import com.evernote.help.Tutorial.TutorialStep
import com.evernote.help.Tutorial.TutorialStepId

class DelayedDialogTask(
    val fragment: NoteListFragment, id: TutorialStepId,
    val dialogId: Int,
) : TutorialStep(id) {

    override fun onShow() {
        fragment.mainHandler.postDelayed(DelayedDialogRunnable(this), 400)
    }
}
