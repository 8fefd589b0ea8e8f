package com.evernote.text.input.rules

import com.evernote.editor.ime.ImeInputEvent as EditEvent
import com.evernote.sync.context.ImeKeyboard
import kotlin.reflect.KClass

/** A rule that matches when [matches] returns `true` with matching [keyboard] and matching rule [type].
 * Executes the action attached to the rule when matched. */
interface InputRule {

    /**
     * Returns true only after the rule's action has run, because each rule here performs its
     * commit or delete as the last condition of the match.
     */
    fun matches(events: List<EditEvent>, keyboard: ImeKeyboard, type: KClass<out InputRule>?): Boolean
}
