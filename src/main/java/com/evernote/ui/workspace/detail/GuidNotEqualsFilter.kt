/*
 * Returns true for any string that differs from the stored guid.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

class GuidNotEqualsFilter(private val guid: String) : Function<String, Boolean> {
    override fun apply(t: String) = t != guid
}
