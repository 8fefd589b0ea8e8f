package com.evernote.messaging.notesoverview.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.messaging.notesoverview.AttachmentSender
import com.evernote.messaging.notesoverview.SharedByFilterAdapter
import com.evernote.util.AppLocator
import com.obnevio.voicenote.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The filters of the shared-with-me list: notes only, notebooks only, or what one sender shared.
 * The choice goes to the host (activity or parent fragment) that implements [Listener].
 */
class SharedWithMeFilterFragment : Fragment() {

    /** The filter kinds, in the order the grouping reads them: notes, notebooks, one sender, all. */
    enum class FilterType { NOTES, NOTEBOOKS, SENDER, ALL }

    /** A chosen filter; sender is set for [FilterType.SENDER] only. */
    data class SharedWithMeFilterItem(val type: FilterType, val sender: AttachmentSender? = null)

    interface Listener {
        fun onFilterItemSelected(item: SharedWithMeFilterItem)
    }

    private lateinit var adapter: SharedByFilterAdapter
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = ListView(context)
        for (label in intArrayOf(R.string.notes, R.string.notebooks)) {
            val row = TextView(context)
            row.setText(label)
            val padding = resources.getDimensionPixelOffset(R.dimen.shared_with_me_top_margin)
            row.setPadding(padding, padding, padding, padding)
            list.addHeaderView(row)
        }
        adapter = SharedByFilterAdapter(context, emptyList())
        list.adapter = adapter
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val item = when (position) {
                0 -> SharedWithMeFilterItem(FilterType.NOTES)
                1 -> SharedWithMeFilterItem(FilterType.NOTEBOOKS)
                else -> SharedWithMeFilterItem(FilterType.SENDER, adapter.getItem(position - 2) as AttachmentSender)
            }
            ((parentFragment as? Listener) ?: (activity as? Listener))?.onFilterItemSelected(item)
        }
        loading = Single.fromCallable { loadSenders() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ senders ->
                adapter.setItems(senders)
                adapter.notifyDataSetChanged()
            }, { error -> LOG.error("loadSenders", error) })
        return list
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    /** Everyone who shared something with this user, the latest sender first. */
    private fun loadSenders(): List<AttachmentSender> =
        SharedWithMeFilterViewModel(AppLocator.accountManager().account.messageUtil).loadSenders()

    companion object {
        private val LOG = com.evernote.logging.tagged.TaggedLogger.forClass(SharedWithMeFilterFragment::class.java)
    }
}
