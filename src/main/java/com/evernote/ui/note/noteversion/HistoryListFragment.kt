package com.evernote.ui.note.noteversion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.obnevio.voicenote.R

/**
 * The saved versions of one note (its guid is the "GUID" argument), newest first, a page at a
 * time: the next page loads when the list is scrolled to its end. Tapping a version opens it;
 * restoring it comes back to [HistoryListActivity] as request 2.
 */
class HistoryListFragment : EvernoteFragment() {

    private lateinit var noteGuid: String
    private lateinit var viewModel: HistoryListViewModel
    private lateinit var adapter: HistoryListAdapter

    /** False once a page shorter than a full one came: there is nothing older. */
    private var hasMore = true

    override fun getDialogId(): Int = 5627

    override fun getFragmentName(): String = "HistoryListFragment"

    /** The guid of the note whose versions are listed. */
    fun getNoteId(): String = noteGuid

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        noteGuid = arguments?.getString("GUID") ?: throw IllegalArgumentException("Missing note GUID")
        viewModel = ViewModelProviders.of(this).get(HistoryListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        setBaseTitle(getString(R.string.note_history))
        adapter = HistoryListAdapter(inflater.context)
        adapter.itemClickListener = VersionClickListener(this)
        return RecyclerView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@HistoryListFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore()
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.resultLiveData.observe(viewLifecycleOwner, Observer { onResult(it) })
        viewModel.loadVersions(noteGuid, 0, false)
    }

    private fun onResult(result: HistoryListViewModel.VersionListResult) {
        val versions = result.response?.data
        if (!result.success || versions == null) {
            // A failed first page shows the empty row (network error or no versions).
            if (result.loadMore) adapter.showLoadMore() else adapter.notifyDataSetChanged()
            return
        }
        if (!result.loadMore) {
            adapter.versions.clear()
        }
        adapter.versions.addAll(versions)
        adapter.notifyDataSetChanged()
        hasMore = versions.size >= HistoryListViewModel.PAGE_SIZE
        if (hasMore) adapter.showLoadMore() else adapter.showLoadOver()
    }

    /** Asks for the versions older than the last one shown. */
    private fun loadMore() {
        val last = adapter.versions.lastOrNull() ?: return
        if (hasMore && viewModel.loadVersions(noteGuid, last.ts, true)) {
            adapter.showLoading()
        }
    }

    /** [position] is the adapter's: the header row comes first. */
    fun onVersionSelected(position: Int) {
        val version = adapter.versions.getOrNull(position - 1) ?: return
        // The activity starts it, so that its own onActivityResult gets request 2 unchanged.
        mActivity.startActivityForResult(VersionDetailFragment.createIntent(mActivity, noteGuid, version), 2)
    }
}
