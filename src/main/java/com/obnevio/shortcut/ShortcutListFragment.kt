/*
 * Lists the account's shortcuts by name and starts a shortcut's intent when its row is tapped.
 * Each onResume builds a new ShortcutList and a new adapter of its names. That same list then
 * answers clicks by position, so rows and intents match until the next reload. The list's cursor
 * is closed before the list is replaced and when the fragment is destroyed.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.evernote.ui.helper.ShortcutList
import com.obnevio.base.BaseFragment
import com.obnevio.voicenote.R

/**
 * The shortcuts tab of the main screen: the account's shortcuts by name; a tap opens what the
 * shortcut points at.
 */
class ShortcutListFragment : BaseFragment() {

    /**
     * The open list between reloads. It is null before the first resume and after destroy, and
     * then taps do nothing.
     */
    private var shortcuts: ShortcutList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shortcut_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<ListView>(R.id.shortcut_list)!!
        listView.emptyView = view.findViewById(R.id.shortcut_list_empty)
        listView.setOnItemClickListener { _, _, position, _ ->
            val intent = shortcuts?.createShortcutIntent(position)
            if (intent != null) {
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadShortcuts()
    }

    /** Reads the shortcuts again, so ones added or removed elsewhere show on return. */
    private fun loadShortcuts() {
        // Closes the previous list's cursor before replacing the list.
        shortcuts?.closeCursor()
        val list = ShortcutList(account)
        shortcuts = list
        val names = ArrayList<String>()
        // If createList returns false, names stays empty and the empty view shows.
        if (list.createList()) {
            for (position in 0 until list.queryCount()) {
                // A missing name becomes an empty row, so row positions match list positions.
                names.add(list.getName(position) ?: "")
            }
        }
        requireView().findViewById<ListView>(R.id.shortcut_list)!!.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
    }

    override fun onDestroy() {
        shortcuts?.closeCursor()
        shortcuts = null
        super.onDestroy()
    }
}
