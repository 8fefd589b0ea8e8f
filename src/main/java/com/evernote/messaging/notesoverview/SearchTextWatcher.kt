/*
 * Turns each edit of the search field into a RunSearch action on the fragment's action relay; of
 * the three callbacks, only onTextChanged does any work.
 */
package com.evernote.messaging.notesoverview

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher internal constructor(private val fragment: SharedWithMeFragment) : TextWatcher {
    
    override fun afterTextChanged(s: Editable?) {
    }
    
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val searchTerm = s.toString()
        // Clearing the field skips the entered callback, yet the search action below is still sent
        // with the empty term.
        if (searchTerm.isNotEmpty()) {
            fragment.onSearchTextEntered()
        }
        fragment.actionRelay.accept(SharedWithMeAction.RunSearch(searchTerm))
    }
}
