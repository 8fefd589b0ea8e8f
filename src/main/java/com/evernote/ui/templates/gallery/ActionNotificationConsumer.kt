/*
 * Relays each emitted event to the fragment's JavaScript bridge as a native action-notification
 * response.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.editor.bridge.template.command.NativeCommand
import io.reactivex.functions.Consumer

internal class ActionNotificationConsumer<T> internal constructor(
    private val fragment: TemplateGalleryFragment
) : Consumer<T> {

    override fun accept(t: T) {
        // Each value must be an ActionNotificationResponse, or the cast throws ClassCastException.
        // The returned Single is subscribed and its result discarded.
        fragment.requireBridge().executeCommand(NativeCommand.ActionNotificationResponse, fragment.eventParser.toMessage(t as ActionNotificationResponse)).subscribe()
    }
}
