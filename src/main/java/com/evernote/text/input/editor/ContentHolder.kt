package com.evernote.text.input.editor

/**
 * The editor content that an input rule acts on in place of the keyboard's own edits. A matched
 * rule carries the edit out as real key presses, which the editor's web page handles reliably.
 */
interface ContentHolder {
    fun restartInput()

    fun sendBackspace(): Boolean

    fun setSelectionAndProbe(start: Int, end: Int): Boolean

    fun getTextBeforeCursorOrEmpty(chars: Int): CharSequence

    /** Carries out the matched edit as one backspace key press. */
    fun commit(): Boolean = sendBackspace()

    /** Restarts the input, so that the keyboard drops its composing state. */
    fun prepare() = restartInput()

    /** Deletes the text from start to end by selecting it and pressing backspace. */
    fun deleteRange(start: Int, end: Int): Boolean = setSelectionAndProbe(start, end)

    fun getTextBeforeCursor(chars: Int): CharSequence = getTextBeforeCursorOrEmpty(chars)
}
