/*
 * Lets the user search published notes by typing a keyword or tapping a recent one. A trimmed,
 * non-blank keyword is stored through SearchHistory and then opens EverHubNoteAggregationActivity.
 * The recent list is rebuilt on every onResume from what SearchHistory returns at that time. A
 * tapped recent row goes through startSearch, the same path as typed input.
 */
package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.obnevio.discoveryinxiang.pagemanager.SearchHistory
import com.obnevio.voicenote.R

/**
 * Searches the published notes: the keyword is kept among the recent searches, which the page
 * lists, and its results open as a note list.
 */
class EverHubNoteSearchActivity : EvernoteActivity() {

    /**
     * Assigned in onCreate; startSearch and the recent-row clicks read it, so they must not run
     * before onCreate.
     */
    lateinit var searchEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_note_search)
        searchEditText = findViewById(R.id.search_edit)!!
        searchEditText.setOnEditorActionListener(SearchEditorActionListener(this))
        findViewById<View>(R.id.search_clear)!!.setOnClickListener(SearchClearClickListener(this))
        findViewById<View>(R.id.search_close)!!.setOnClickListener(SearchCloseClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt here rather than in onCreate, so the list also reflects keywords stored before
        // the user returns from a results page.
        showRecentSearches()
    }

    override fun isPinLockable(): Boolean = true

    /** Searches the typed keyword; blank input does nothing. */
    fun startSearch() {
        // Trimming makes "  cat " search "cat", and input of only spaces becomes empty and returns
        // below.
        val keyword = searchEditText.text.toString().trim()
        if (keyword.isEmpty()) {
            return
        }
        // Stored before the results open, so the keyword is already in the history when onResume
        // rebuilds the list on return.
        SearchHistory.addSearch(this, keyword)
        EverHubNoteAggregationActivity.start(this, keyword)
    }

    private fun showRecentSearches() {
        val history = findViewById<LinearLayout>(R.id.search_history)!!
        // Cleared first; otherwise each resume would add the rows a second time.
        history.removeAllViews()
        for (recent in SearchHistory.getRecentSearches(this)) {
            // The row is inflated without attaching and added at the end of the loop;
            // simple_list_item_1's root is a TextView, which makes the cast hold.
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_1, history, false) as TextView
            row.text = recent
            row.setOnClickListener {
                // The edit box is filled first because startSearch reads its text, not the tapped
                // value.
                searchEditText.setText(recent)
                startSearch()
            }
            history.addView(row)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            // A null activity starts nothing.
            activity?.startActivity(Intent(activity, EverHubNoteSearchActivity::class.java))
        }
    }
}
