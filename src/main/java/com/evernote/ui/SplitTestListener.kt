/*
 * Callback that is handed the SplitTestPreferenceActivity instance.
 */
package com.evernote.ui

interface SplitTestListener {
    fun onSplitTestPreference(preference: SplitTestPreferenceActivity)
}
