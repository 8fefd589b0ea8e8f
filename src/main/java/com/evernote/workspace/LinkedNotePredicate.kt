/*
 * Keeps items whose NotebookModel guid differs from the given one; an item of any other type fails
 * the cast.
 */
package com.evernote.workspace

import com.evernote.model.NotebookModel
import io.reactivex.functions.Predicate

internal class LinkedNotePredicate<T : Any>(private val guid: String) : Predicate<T> {
    override fun test(item: T): Boolean {
        return (item as NotebookModel).guid != guid
    }
}
