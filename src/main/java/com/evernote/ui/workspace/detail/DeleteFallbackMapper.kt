/*
 * Recovers from any Throwable by calling owner.updateWorkspace for the held guid and mapping its
 * Boolean result through UpdatedCheckMapper.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

private class DeleteFallbackMapper(private val owner: WorkspaceDetailViewModel, private val guid: String) : Function<Throwable, Any> {
    override fun apply(it: Throwable): Any {
        return owner.updateWorkspace(guid).map(UpdatedCheckMapper)
    }
}
