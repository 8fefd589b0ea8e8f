/*
 * Holds one discovery list of notes in order, followed by a single footer row. setNotes replaces
 * the notes and forgets which were reported; appendNotes adds a page and keeps that memory. The
 * owner calls onListScrolled and onVisiblePositionChanged as rows appear, and each guid is
 * reported at most once per setNotes, labelled by whether the user had scrolled. NoteHolder binds
 * a note row and is also used by PublicNoteAdapter.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.share.ShareDialogFragment
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.voicenote.R

/**
 * Published notes of a discovery list, with a footer row that tells whether more pages come. A
 * tap opens the note; each note is reported as seen once, when the list first shows it.
 */
class NoteFeedsAdapter(private val trackAction: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notes = ArrayList<NoteFeedsItem>()
    /**
     * Guids already reported; HashSet.add returns false for a guid already present, which is the
     * duplicate test below.
     */
    private val seenGuids = HashSet<String>()
    /**
     * Only decides which text the footer shows.
     */
    private var hasMore = false
    /** Set once the user scrolls; notes shown before that were shown by the first layout. */
    private var scrolled = false

    fun setNotes(items: List<NoteFeedsItem>?, hasMore: Boolean) {
        notes.clear()
        // Cleared on replace but not on append, so a refreshed list reports its notes again while
        // later pages add only new guids.
        seenGuids.clear()
        items?.let { notes.addAll(it) }
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    fun appendNotes(items: List<NoteFeedsItem>?, hasMore: Boolean) {
        items?.let { notes.addAll(it) }
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    fun isEmpty() = notes.isEmpty()

    fun onListScrolled() {
        scrolled = true
    }

    /** The note at position came into view; the footer and notes already reported are skipped. */
    fun onVisiblePositionChanged(position: Int, fromRefresh: Boolean) {
        // With 3 notes, position 3 is the footer and getOrNull gives null; a note without a guid
        // is never reported.
        val item = notes.getOrNull(position) ?: return
        val guid = item.noteGuid ?: return
        if (seenGuids.add(guid)) {
            // A note shown after a scroll is "note_show_scroll"; before any scroll, or when the
            // refresh path reports it, it is "note_show".
            val label = if (scrolled && !fromRefresh) "note_show_scroll" else "note_show"
            ShareDialogFragment.trackClickEvent("discover", trackAction, label, guid)
        }
    }

    /**
     * The footer row is counted even with no notes, so an empty list still has one row.
     */
    override fun getItemCount() = notes.size + 1

    /**
     * With 5 notes, positions 0 to 4 are notes and position 5 is the footer.
     */
    override fun getItemViewType(position: Int) = if (position < notes.size) TYPE_NOTE else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_NOTE) {
            NoteHolder(inflater.inflate(R.layout.item_note_feeds, parent, false))
        } else {
            // The footer gets both texts and picks one by hasMore when bound.
            NoteFeedsBtmDescHolder(inflater.inflate(R.layout.note_feeds_btm_desc, parent, false),
                R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only a NoteHolder indexes notes, and it exists only for positions below notes.size, so
        // the index stays in range.
        when (holder) {
            is NoteHolder -> holder.bind(notes[position], trackAction)
            is NoteFeedsBtmDescHolder -> holder.bind(hasMore)
        }
    }

    class NoteHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.note_feeds_title)!!
        private val summary = view.findViewById<TextView>(R.id.note_feeds_summary)!!
        private val info = view.findViewById<TextView>(R.id.note_feeds_info)!!

        fun bind(item: NoteFeedsItem, trackAction: String) {
            title.text = item.shareInfo?.title
            summary.text = item.shareInfo?.summary
            // Hidden when the share info or its summary is null or empty.
            summary.visibility = if (summary.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A null nickname becomes an empty string; both counts go through formatCount before
            // formatting.
            info.text = itemView.context.getString(R.string.note_feeds_info, item.userNickname ?: "",
                EverHubNoteDetailWebActivity.formatCount(item.likedCounter),
                EverHubNoteDetailWebActivity.formatCount(item.savedCounter))
            itemView.setOnClickListener {
                // The click is tracked before the note page starts.
                ShareDialogFragment.trackClickEvent("discover", trackAction, "click_note", item.noteGuid)
                it.context.startActivity(EverHubNoteDetailWebActivity.createNoteIntent(it.context, item.noteGuid, 0))
            }
        }
    }

    private companion object {
        /**
         * Distinct values let getItemViewType and onCreateViewHolder tell notes from the footer.
         */
        const val TYPE_NOTE = 1
        const val TYPE_FOOTER = 2
    }
}
