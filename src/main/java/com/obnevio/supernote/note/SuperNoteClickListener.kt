/*
 * On a click, hides the fragment's bottom sheet, then opens note search with no preselected note.
 */
package com.obnevio.supernote.note

import android.view.View

class SuperNoteClickListener(private val fragment: SuperNoteFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.hideBottomSheet()
        fragment.openNoteSearch(null)
    }

}
