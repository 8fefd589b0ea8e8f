package com.evernote.editor.bridge.template.command

import com.evernote.android.ce.event.messageId
import com.evernote.ce.bridge.command.EnCommand

/** Commands of the template editor that run through its EN object. */
sealed class NativeCommand(name: String) : EnCommand(name) {
    /** Makes the page read-only, or editable again. */
    object ReadOnly : NativeCommand("readonly")

    object ConfirmAlertResponse : NativeCommand(messageId(com.evernote.android.ce.event.ConfirmAlertResponse::class.java))

    object FormDialogResponse : NativeCommand(messageId(com.evernote.android.ce.event.FormDialogResponse::class.java))

    object ActionNotificationResponse : NativeCommand(messageId(com.evernote.android.ce.event.ActionNotificationResponse::class.java))
}
