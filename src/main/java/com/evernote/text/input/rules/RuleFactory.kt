/*
 * Supplies a list of input rules, all built around one content holder.
 */
package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder

/** A factory provides rules for a [ContentHolder]. */
object RuleFactory : RuleProvider {
    /**
     * Each call creates new rule instances bound to the given holder.
     */
    override fun createRules(contentHolder: ContentHolder) = listOf(
        SelectionDeleteRule(contentHolder),
        DeleteSurroundingRule(contentHolder),
        ComposingReplaceRule(contentHolder),
        FinishComposingDeleteRule(contentHolder),
        SetComposingRegionRule(contentHolder),
    )
}
