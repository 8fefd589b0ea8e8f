/*
 * Supplies the workspace guid by reading the EXTRA_WORKSPACE_GUID string from the fragment's
 * arguments.
 */
package com.evernote.ui.workspace.detail

import app.inject.Factory
import javax.inject.Provider
import dagger.internal.Preconditions

class WorkspaceGuidProvider(
    private val workspaceDetailFragmentProvider: Provider<WorkspaceDetailFragment>
) : Factory<String> {
    override fun get(): String {
        val fragment = workspaceDetailFragmentProvider.get()
        // Missing arguments and a missing guid both throw IllegalArgumentException with the same
        // message, so the method never returns a null guid.
        val arguments = fragment.arguments
        return if (arguments != null) {
            val string = arguments.getString("EXTRA_WORKSPACE_GUID")
            if (string != null) {
                Preconditions.checkNotNull(string, "Cannot return null from a non-@Nullable @Provides method")
                string
            } else throw java.lang.IllegalArgumentException("Missing workspace GUID")
        } else throw java.lang.IllegalArgumentException("Missing workspace GUID")
    }
}
