/*
 * Passes only TiPresenter.State.VIEW_ATTACHED, compared by identity, which works for enum
 * constants.
 */
package com.evernote.ui.workspace.create

import io.reactivex.functions.Predicate
import net.grandcentrix.thirtyinch.TiPresenter

internal object ViewAttachedFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = t === TiPresenter.State.VIEW_ATTACHED
}
