package com.obnevio.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evernote.ui.NoteListFragment
import com.obnevio.base.BaseFragment
import com.obnevio.voicenote.R

/**
 * The first tab of the main screen: the note list, and in pad landscape a note container beside
 * it where MainActivity opens notes inline.
 */
class HomeFragment : BaseFragment() {

    private var noteList: NoteListFragment? = null

    private var landscape = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = noteListPage()
        if (!page.isAdded) {
            // The note list reads the same arguments (notebook filter extras) as this fragment.
            page.arguments = arguments
            childFragmentManager.beginTransaction().replace(R.id.home_note_list_container, page).commitAllowingStateLoss()
        }
        applyOrientation()
    }

    /** The note list shown on this tab; created once. */
    fun noteListPage(): NoteListFragment {
        if (noteList == null) {
            noteList = NoteListFragment()
        }
        return noteList!!
    }

    /** The container that holds the note list; its width sizes the bottom menu in landscape. */
    fun noteListContainer(): View = requireView().findViewById<View>(R.id.home_note_list_container)!!

    fun switchToLandscape() {
        landscape = true
        applyOrientation()
    }

    fun switchToPortrait() {
        landscape = false
        applyOrientation()
    }

    fun currentContent(): HomeContent {
        val note: Fragment? = childFragmentManager.findFragmentById(R.id.mTableLandNoteContainer)
        return if (landscape && note != null && note.isVisible) HomeContent.NOTE else HomeContent.NOTE_LIST
    }

    override fun showChildFragment(targetFragment: Fragment, containerViewId: Int) {
        super.showChildFragment(targetFragment, containerViewId)
        applyOrientation()
    }

    /** In landscape the list keeps a fixed share of the width and the note takes the rest. */
    private fun applyOrientation() {
        val root = view ?: return
        val listContainer = root.findViewById<View>(R.id.home_note_list_container)!!
        val noteContainer = root.findViewById<View>(R.id.mTableLandNoteContainer)!!
        val params = listContainer.layoutParams
        if (landscape) {
            params.width = resources.getDimensionPixelSize(R.dimen.home_land_note_list_width)
            noteContainer.visibility = View.VISIBLE
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            noteContainer.visibility = View.GONE
        }
        listContainer.layoutParams = params
    }
}
