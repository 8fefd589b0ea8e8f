/*
 * Lists the account's notes whose title contains the typed text and opens a note when its row is
 * tapped. onCreateView inflates the layout, and onViewCreated wires the keyboard's search key to
 * search and list taps to the note screen. search fills guids and a matching title list in the
 * same order from one database query, then sets a new adapter. Because of that order, a row's
 * position is also the index of its guid.
 */
package com.obnevio.search.fragment

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.evernote.ui.phone.ActivityRouter
import com.obnevio.base.BaseFragment
import com.obnevio.voicenote.R

/**
 * The search tab of the main screen: notes of the account whose title holds the typed words,
 * newest first; a tap opens the note.
 */
class SearchFragment : BaseFragment() {

    /**
     * Guids of the listed notes, in row order. Each search clears and refills it, and the item
     * click reads it at the tapped position.
     */
    private val guids = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.search_input)!!
        val results = view.findViewById<ListView>(R.id.search_results)!!
        results.emptyView = view.findViewById(R.id.search_empty)
        // Both the IME search action and a hardware Enter press run a search. For Enter, only
        // ACTION_DOWN counts, so one key press runs one search. Returning true consumes the event.
        input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                search(v.text.toString())
                true
            } else {
                false
            }
        }
        results.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(requireContext(), ActivityRouter.getNoteActivity())
            intent.putExtra("GUID", guids[position])
            startActivity(intent)
        }
    }

    /** Runs the title search; an empty query clears the results. */
    fun search(query: String) {
        val titles = ArrayList<String>()
        guids.clear()
        // A blank query skips the database, so the list gets an empty adapter and the empty view
        // shows. For example, " cat " is trimmed and searched with the pattern %cat%.
        if (query.isNotBlank()) {
            account.database.readableDatabase.rawQuery(
                "SELECT guid, title FROM notes WHERE is_active = 1 AND title LIKE ? ORDER BY updated DESC",
                arrayOf("%" + query.trim() + "%")
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    guids.add(cursor.getString(0))
                    // A null title becomes an empty row, so titles stays as long as guids and
                    // positions stay aligned.
                    titles.add(cursor.getString(1) ?: "")
                }
            }
        }
        // A new adapter replaces the old one on each search.
        requireView().findViewById<ListView>(R.id.search_results)!!.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, titles)
    }
}
