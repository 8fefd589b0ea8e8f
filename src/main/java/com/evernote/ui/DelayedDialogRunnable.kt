/*
 * Runs 400 ms after a tutorial step shows. Unless the fragment exited or has no skittles, it
 * collapses them and shows the step's dialog.
 */
package com.evernote.ui

import com.evernote.ui.skittles.SkittleController

class DelayedDialogRunnable(
    private val task: DelayedDialogTask,
) : Runnable {
    override fun run() {
        if (task.fragment.mbIsExited) return
        val skittleController: SkittleController = task.fragment.skittles ?: return
        skittleController.setCollapsed(true)
        task.fragment.betterShowDialog(task.dialogId)
    }
}
