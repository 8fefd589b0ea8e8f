/*
 * Logs the onboarding-sync page view, then shows the dialog with the callback's id on the
 * callback's fragment.
 */
package com.evernote.ui

import com.evernote.client.analytics.EventTracker2

internal class OnboardingSyncDialogTask(private val task: HomeDrawerFragment.OnboardingSyncCallback) : Runnable {
    override fun run() {
        EventTracker2.trackPageView("/onboardingSync")
        task.fragment.betterShowDialog(task.dialogId)
    }
}
