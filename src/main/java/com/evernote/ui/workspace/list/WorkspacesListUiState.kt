/*
 * Describes one UI request; a new value counts as different when it forces a refresh or changes
 * the context or the entered text.
 */
package com.evernote.ui.workspace.list

data class WorkspacesListUiState(val context: String, val enteredText: CharSequence, val forceRefresh: Boolean) {

    fun isDifferentFrom(newValue: WorkspacesListUiState): Boolean {
        return newValue.forceRefresh ||
                context != newValue.context ||
                enteredText != newValue.enteredText
    }
}
