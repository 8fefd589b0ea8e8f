package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder

/** Gives the input rules that act on a [ContentHolder], in the order they are tried. */
interface RuleProvider {
    fun createRules(contentHolder: ContentHolder): List<InputRule>
}
