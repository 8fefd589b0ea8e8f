/*
 * Wraps JavaScript bridge messages as the template gallery's single event type.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.BridgeMessage

sealed class TemplateGalleryEvent {
    data class HandleJsRequest(val event: BridgeMessage) : TemplateGalleryEvent()
}
