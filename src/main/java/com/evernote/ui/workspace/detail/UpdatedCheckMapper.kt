/*
 * Turns an update result into data: true yields WorkspaceDataObject.DEFAULT, while false throws
 * NotUpdatedException, which makes an Rx map stream emit an error.
 */
package com.evernote.ui.workspace.detail

import com.evernote.workspace.WorkspaceDataObject
import io.reactivex.functions.Function

object UpdatedCheckMapper : Function<Boolean, WorkspaceDataObject> {
    override fun apply(t: Boolean): WorkspaceDataObject {
        return if (t) {
            WorkspaceDataObject.DEFAULT
        } else {
            throw WorkspaceDetailViewModel.NotUpdatedException
        }
    }
}
