package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder
import com.evernote.editor.ime.ImeInputEvent as EditEvent
import com.evernote.editor.ime.ImeInputEvent.EventType as Type
import com.evernote.sync.context.ImeKeyboard
import com.evernote.sync.context.SupportedImeKeyboard.GBOARD
import kotlin.reflect.KClass

/** A rule that matches a cursor placement followed by a deletion before it.
 * Executes by deleting the range before the cursor. */
class SelectionDeleteRule(private val contentHolder: ContentHolder): InputRule {
    override fun matches(events: List<EditEvent>, keyboard: ImeKeyboard, type: KClass<out InputRule>?): Boolean {
        // The selection must be collapsed and not at 0, and the delete must remove at least one
        // character before it and none after.
        if (events.size == 4 &&
            events[0].kind == Type.BEGIN_BATCH_EDIT &&
            events[1].kind == Type.SET_SELECTION &&
            events[2].kind == Type.DELETE_SURROUNDING_TEXT &&
            events[3].kind == Type.END_BATCH_EDIT &&
            events[1].first != 0 &&
            events[1].first == events[1].second &&
            events[2].first > 0 && events[2].second <= 0) {
            with(events[1].first) {
                // The range starts the delete count back from the cursor: a cursor at
                // 10 with a count of 2 deletes from 8 to 10.
                if (contentHolder.deleteRange(this - events[2].first, this)) {
                    return true
                }
                // A failed delete ends the match as false without trying the Gboard shape.
                return false
            }
        }
        return when(keyboard.toSupportedImeKeyboard()) {
            // Gboard can add a finish-composition event after the delete; the same range
            // arithmetic applies.
            GBOARD -> events.size == 5 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.SET_SELECTION &&
                    events[2].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[3].kind == Type.FINISH_COMPOSING_TEXT &&
                    events[4].kind == Type.END_BATCH_EDIT &&
                    events[1].first != 0 &&
                    events[1].first == events[1].second &&
                    events[2].first > 0 && events[2].second <= 0 &&
                    events[1].first.let { start ->
                        contentHolder.deleteRange(start - events[2].first, start)
                    }
            else -> false
        }
    }
}
