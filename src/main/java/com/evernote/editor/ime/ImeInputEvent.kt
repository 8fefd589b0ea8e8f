/*
 * Describes one recorded input-connection call as a mutable event with a type, two integer
 * arguments and optional payloads. obtain takes an instance from EditEventPool.POOL when acquire
 * returns one, and creates a new one only when it returns null.
 */
package com.evernote.editor.ime

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo

/**
 * Fields are mutable so pooled instances can be refilled; inputContentInfo is held as Any and cast
 * to InputContentInfo by ImeInputConnection before commitContent.
 */
data class ImeInputEvent constructor(
    var type: EventType,
    var first: Int = 0,
    var second: Int = 0,
    var text: CharSequence? = null,
    var completionInfo: CompletionInfo? = null,
    var action: String? = null,
    var keyEvent: KeyEvent? = null,
    var correctionInfo: CorrectionInfo? = null,
    var inputContentInfo: Any? = null,
    var data: Bundle? = null
) {

    /** The type under the name that the input rules read. */
    val kind: EventType get() = type

    companion object Factory {
        fun obtain(
            type: EventType,
            first: Int = 0,
            second: Int = 0,
            text: CharSequence? = null,
            completionInfo: CompletionInfo? = null,
            action: String? = null,
            keyEvent: KeyEvent? = null,
            correctionInfo: CorrectionInfo? = null,
            inputContentInfo: Any? = null,
            data: Bundle? = null
        ): ImeInputEvent {
            val event = EditEventPool.POOL.acquire() ?: ImeInputEvent(type)

            // Every field is set, defaults included, so nothing from an earlier use of a pooled
            // event survives into the new one.
            event.type = type
            event.first = first
            event.second = second
            event.text = text
            event.completionInfo = completionInfo
            event.action = action
            event.keyEvent = keyEvent
            event.correctionInfo = correctionInfo
            event.inputContentInfo = inputContentInfo
            event.data = data

            return event
        }
    }

    enum class EventType {
        /**
         * ImeInputConnection's executeCommand has one branch per constant, so a new constant needs
         * a branch there too.
         */
        BEGIN_BATCH_EDIT, END_BATCH_EDIT, SET_SELECTION, DELETE_SURROUNDING_TEXT, FINISH_COMPOSING_TEXT, COMMIT_TEXT, COMMIT_COMPLETION, SET_COMPOSING_REGION, REQUEST_CURSOR_UPDATES, DELETE_SURROUNDING_TEXT_IN_CODE_POINTS, SET_COMPOSING_TEXT, CLEAR_META_KEY_STATES, PERFORM_PRIVATE_COMMAND, SEND_KEY_EVENT, COMMIT_CORRECTION, COMMIT_CONTENT, PERFORM_EDITOR_ACTION
    }
}
