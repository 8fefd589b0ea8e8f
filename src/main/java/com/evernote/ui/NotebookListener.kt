/*
 * Callback that is handed the NotebookFragment instance.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookListener {
    fun onNotebookFragment(notebookFragment: NotebookFragment)
}
