package com.evernote.workspace

import com.evernote.model.NotebookModel

/**
 * Lets through every NotebookModel except the one with the given guid; any other item type throws
 * ClassCastException.
 */
internal class LinkedNotePredicate<T>(private val guid: String) : i.a.k0.k_2<T> {
    override fun test(item: T): Boolean {
        return (item as NotebookModel).guid != guid
    }
}
