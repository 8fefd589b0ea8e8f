/*
 * The possible selection states of a notebook entry.
 */
package com.evernote.ui

enum class NotebookSelectionState {
    ENABLED,
    DISABLED,
    ENABLED_NOT_SELECTABLE
}
