package com.evernote.sync.context

/**
 * The input method that the user types with, as the input rules see it: one of the keyboards
 * that the editor knows.
 */
interface ImeKeyboard {
    fun toSupportedImeKeyboard(): SupportedImeKeyboard
}
