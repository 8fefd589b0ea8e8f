/*
 * Wraps a JavaScript bridge adapter and an event parser to send template-gallery replies to the
 * web content. Each method returns a Single that does its work only when subscribed.
 * Create-content and account-type calls always go through a global command with a value.
 * Confirm-alert and form-dialog replies choose their channel by template type. SUPERNOTE uses a
 * global command with a value, and every other type uses a native command. In both cases the event
 * parser serializes the payload.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.account.AccountPlan
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.bridge.BridgeMessage
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.withQuotes
import com.evernote.editor.bridge.template.command.CreateContentRequest
import com.evernote.editor.bridge.template.command.GlobalCommand
import com.evernote.editor.bridge.template.command.NativeCommand
import com.evernote.editor.bridge.template.model.TemplateType
import io.reactivex.Single

class CeBridgeRequests constructor(
    private val bridge: CeJsBridgeAdapter,
    private val eventParser: CeJavascriptEventParser
) {

    /**
     * Send create content request to javascript
     */
    fun sendRequest(arg: CreateContentRequest): Single<BridgeMessage.Response.UnitResponse> {
        return bridge.executeCommandWithValue(GlobalCommand.CreateContent, arg)
    }

    /**
     * Set account type to javascript
     */
    fun sendAccountType(accountType: AccountPlan): Single<BridgeMessage.Response.UnitResponse> {
        // Unlike sendRequest, the value sent here is not a request object. It is the plan's string
        // form, passed through withQuotes.
        return bridge.executeCommandWithValue(
            GlobalCommand.SetAccountType,
            accountType.toStringValue().withQuotes()
        )
    }

    /**
     * Both branches build the same ConfirmAlertResponse payload; only the command and bridge
     * method change. For example, a SUPERNOTE template sends GlobalCommand.ConfirmAlertResponse
     * through executeCommandWithValue, and any other template sends
     * NativeCommand.ConfirmAlertResponse through executeCommand.
     */
    fun sendConfirmAlert(
        dialogId: String,
        result: ConfirmAlertResult,
        templateType: TemplateType
    ): Single<BridgeMessage.Response.UnitResponse> {
        return if (templateType == TemplateType.SUPERNOTE) {
            bridge.executeCommandWithValue(
                GlobalCommand.ConfirmAlertResponse,
                eventParser.toMessage(
                    ConfirmAlertResponse(
                        dialogId,
                        result
                    )
                )
            )
        } else {
            bridge.executeCommand(
                NativeCommand.ConfirmAlertResponse,
                eventParser.toMessage(
                    ConfirmAlertResponse(
                        dialogId,
                        result
                    )
                )
            )
        }
    }

    /**
     * Follows the same rule as sendConfirmAlert. The response is serialized in either branch, and
     * only SUPERNOTE templates use the global command with a value.
     */
    fun sendFormDialog(response: FormDialogResponse, templateType: TemplateType): Single<BridgeMessage.Response.UnitResponse> {
        return if (templateType == TemplateType.SUPERNOTE) {
            bridge.executeCommandWithValue(
                GlobalCommand.FormDialogResponse,
                eventParser.toMessage(response)
            )
        } else {
            bridge.executeCommand(
                NativeCommand.FormDialogResponse, eventParser.toMessage(response)
            )
        }
    }
}
