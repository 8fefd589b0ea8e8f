/*
 * Holds the template gallery's screen state as a pair: one pending action for the UI to carry out,
 * and the source the web view should load. Actions form a closed set, so a `when` over them can be
 * exhaustive. Most actions wrap a request or event object, one carries a raw URI and one carries
 * raw template data.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplatePayWallEvent

data class TemplateGalleryState(
    val ceAction: TemplateGalleryAction,
    val webViewUrl: WebViewSource
) {

    sealed class TemplateGalleryAction {
        /**
         * Stateless singleton for a state that carries no action to perform.
         */
        object EmptyAction : TemplateGalleryAction()
        data class OpenLink(val uri: Uri) : TemplateGalleryAction()
        data class OptionsPopup(val optionsPopupRequest: OptionsPopupRequest) : TemplateGalleryAction()
        data class ActivateAppCe(val app: ActivateAppCeEvent) : TemplateGalleryAction()
        data class DialogRequest(val formDialogRequest: FormDialogRequest) : TemplateGalleryAction()
        data class NotificationRequest(val notificationRequest: ActionNotificationRequest) : TemplateGalleryAction()
        data class ConfirmAlert(val confirmAlertRequest: ConfirmAlertRequest) : TemplateGalleryAction()
        data class CloseSuperTemplate(val closeSuperTemplateEvent: CloseSuperTemplateEvent) : TemplateGalleryAction()
        data class ApplySuperTemplate(val templateData: String) : TemplateGalleryAction()
        data class SuperTemplatePayWall(val payWallEvent: SuperTemplatePayWallEvent) : TemplateGalleryAction()
        data class ApplyPersonalTemplate(val applyPersonalTemplateEvent: ApplyPersonalTemplateEvent) : TemplateGalleryAction()
    }

    sealed class WebViewSource {
        /**
         * Server-fetched HTML paired with its URL, as built by ServerHtmlMapper.
         */
        data class WebViewFromServer(val url: String, val html: String) : WebViewSource()
        /**
         * Carries only a URL, with no HTML supplied.
         */
        data class WebViewFromLocal(val url: String) : WebViewSource()
        /**
         * Singleton source with neither a URL nor HTML.
         */
        object BlankPage : WebViewSource()
    }

}
