/*
 * Passes states that hold a created workspace; an item of any other type throws
 * ClassCastException.
 */
package com.evernote.ui.workspace.create

import io.reactivex.functions.Predicate

internal object WorkspaceCreatedFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = (t as CreateWorkspaceState).workspace != null
}
