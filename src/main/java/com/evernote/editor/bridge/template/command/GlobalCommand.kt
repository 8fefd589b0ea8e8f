package com.evernote.editor.bridge.template.command

import com.evernote.android.ce.event.messageId
import com.evernote.ce.bridge.command.BridgeMethodCommand

/** Methods of the super note template editor's object on the page, which take a value. */
sealed class GlobalCommand(name: String) : BridgeMethodCommand(name, BRIDGE_NAME) {
    object SetAccountType : GlobalCommand("setaccounttype")

    object ConfirmAlertResponse : GlobalCommand(messageId(com.evernote.android.ce.event.ConfirmAlertResponse::class.java))

    object FormDialogResponse : GlobalCommand(messageId(com.evernote.android.ce.event.FormDialogResponse::class.java))

    /** Tells the page whether applying templates succeeded, with the error if not. */
    object CreateContent : BridgeMethodCommand.ObjectCommand("createcontent", BRIDGE_NAME)

    companion object {
        /** The name of the template editor's object on the page. */
        const val BRIDGE_NAME = "templateEditor"
    }
}
