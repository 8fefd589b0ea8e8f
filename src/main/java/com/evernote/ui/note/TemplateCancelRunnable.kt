package com.evernote.ui.note

import com.evernote.client.analytics.EventTracker2

/**
 * The user turned the custom template upsell down: the dialog just closes and the refusal is
 * tracked.
 */
class TemplateCancelRunnable internal constructor(private val fragment: CeNoteFragment) : Runnable {
    override fun run() {
        EventTracker2.trackEvent("templates", "click_dismiss_upsell", "create_custom_template", null)
    }
}
