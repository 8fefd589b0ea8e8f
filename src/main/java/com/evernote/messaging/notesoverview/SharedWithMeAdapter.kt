/*
 * Backs the shared-with-me list view: a flat list of positions spread over group title rows and
 * note or notebook rows, built from the groups handed in by updateGroups. Each row binds through a
 * view holder kept in a tag on recycled views, and positions are mapped by the getViewType,
 * getGroupTitle and getSharedWithMeItem extensions. Clicks leave through two relays:
 * headerClickEvents for the first title row and itemClickEvents for item rows. Item clicks also
 * open the note or notebook directly. The sort order passed with the groups drives the header's
 * sort text and arrow rotation.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.util.resolveResourceId
import com.evernote.message.AttachmentType
import com.evernote.messaging.MessagesAdapter
import com.evernote.messaging.SharedWithMeItem
import com.evernote.publicinterface.NoteLinkUtils
import com.evernote.ui.SearchModeController
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.util.ViewBatch
import com.evernote.util.TimeUtils
import com.evernote.util.ViewUtils
import com.evernote.client.AbstractAccount
import com.evernote.eninkcontrol.getGroupTitle
import com.evernote.eninkcontrol.getSharedWithMeItem
import com.evernote.eninkcontrol.getViewType
import com.obnevio.voicenote.R
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import java.util.Locale

class SharedWithMeAdapter(
    private val context: Context,
    account: AbstractAccount,
    private val fragment: SharedWithMeFragment,
    private val searchManager: SearchModeController
) : BaseAdapter() {
    /**
     * Opens notes and notebooks for item clicks; it is built with a main-looper handler.
     */
    private val sharedItemSender: MessagesAdapter.ViewOpener = MessagesAdapter.ViewOpener(
        account,
        fragment,
        Handler(Looper.getMainLooper()),
        false
    )
    /**
     * Relays let the subscriptions made for each bound row feed one long-lived stream that outside
     * code observes.
     */
    private val headerClicks = PublishRelay.create<Unit>()
    private val itemClicks = PublishRelay.create<SharedWithMeItem>()
    private var groupOrder: MessageAttachmentGroupOrder
    private val attachmentGroups = ArrayList<MessageAttachmentGroup>()
    /**
     * Set by ExpandFlagConsumer on a header click and cleared by the next header bind, so only
     * that one rotation is animated.
     */
    internal var shouldAnimateArrow = false

    init {
        groupOrder = MessageAttachmentGroupOrder.defaultOrder()
    }

    val headerClickEvents: Observable<Unit>
        get() = headerClicks

    val itemClickEvents: Observable<SharedWithMeItem>
        get() = itemClicks

    /**
     * Replaces the group list wholesale and stores the order before notifying, so every getView
     * call after it sees matching groups and order.
     */
    fun updateGroups(attachmentGroups: List<MessageAttachmentGroup>, groupOrder: MessageAttachmentGroupOrder) {
        this.attachmentGroups.clear()
        this.attachmentGroups.addAll(attachmentGroups)
        this.groupOrder = groupOrder
        notifyDataSetChanged()
    }

    /**
     * The row count is the sum of each group's displayCount; the empty check is needed because
     * reduce throws on an empty list. Groups showing 3 and 5 rows give 8.
     */
    override fun getCount(): Int {
        if (attachmentGroups.isEmpty()) {
            return 0
        }
        return attachmentGroups
            .map { it.displayCount }
            .reduce { sum, count -> sum + count }
    }

    /**
     * Returns the item at a row, or its group title when the row holds no item.
     */
    override fun getItem(i: Int): Any? {
        return (attachmentGroups.getSharedWithMeItem(i) ?: attachmentGroups.getGroupTitle(i))
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("RestrictTo")
    override fun getItemViewType(position: Int): Int {
        return attachmentGroups.getViewType(position).ordinal
    }

    /**
     * getItemViewType returns GroupItemType ordinals, so the count must cover every value of that
     * enum.
     */
    override fun getViewTypeCount(): Int {
        return MessageAttachmentGroup.GroupItemType.values().size
    }

    @SuppressLint("RestrictTo")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        return when (attachmentGroups.getViewType(position)) {
            MessageAttachmentGroup.GroupItemType.GROUP_TITLE -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                        R.layout.message_notes_overview_header_item, parent,
                        false
                    )
                }

                // The holder is cached in a view tag so recycled views skip the findViewById
                // lookups.
                var holder: HeaderViewHolder? = convertView!!.getTag(R.id.tag_view_holder) as? HeaderViewHolder?
                if (holder == null) {
                    holder = HeaderViewHolder(convertView)
                    convertView.setTag(R.id.tag_view_holder, holder)
                }

                val title = attachmentGroups.getGroupTitle(position)!!
                convertView.setBackgroundColor(ContextCompat.getColor(context, context.resolveResourceId(R.attr.bgPrimary)))
                holder.titleView.text = title.uppercase(Locale.getDefault())

                // A recycled header may still carry a click subscription from its last position,
                // so that subscription is dropped before any new one is made.
                holder.clickDisposable?.dispose()
                // Only the top header shows the sort text and arrow and reports clicks; other
                // headers hide them and get a different top padding.
                if (position == 0) {
                    holder.arrowAnimator.setVisibilityAll(View.VISIBLE)
                    holder.sortOrderView.text = fragment.getSortOrderText(groupOrder.type)
                    holder.setClickDisposable(
                        convertView.clicks()
                            .doOnNext(ExpandFlagConsumer(this))
                            .subscribe(headerClicks)
                    )

                    ViewUtils.setPaddingTop(
                        convertView,
                        convertView.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin)
                    )
                } else {
                    ViewUtils.setPaddingTop(
                        convertView,
                        convertView.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin_shared_with_me)
                    )
                    holder.arrowAnimator.setVisibilityAll(View.GONE)
                }

                // The arrow sits at 0 degrees for normal order and at 180 when reversed.
                val targetRot = if (groupOrder.isReversed) 180f else 0f
                // The flag is cleared at the first header bound after it was set, so later binds
                // snap the arrow instead of animating it.
                if (shouldAnimateArrow) {
                    shouldAnimateArrow = false
                    holder.arrowView.animate().rotation(targetRot)
                } else {
                    holder.arrowView.rotation = targetRot
                }
                convertView
            }

            MessageAttachmentGroup.GroupItemType.NOTE -> {
                if (convertView == null) {
                    convertView =
                        LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_note, parent, false)
                }

                var holder: NoteViewHolder? = convertView!!.getTag(R.id.tag_view_holder) as? NoteViewHolder?
                if (holder == null) {
                    holder = NoteViewHolder(convertView)
                    convertView.setTag(R.id.tag_view_holder, holder)
                }
                val item = attachmentGroups.getSharedWithMeItem(position)!!
                bindNoteItem(convertView, holder, item)
                convertView
            }

            MessageAttachmentGroup.GroupItemType.NOTEBOOK -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_notebook, parent, false)
                }

                var holder: NotebookViewHolder? = convertView!!.getTag(R.id.tag_view_holder) as? NotebookViewHolder?
                if (holder == null) {
                    holder = NotebookViewHolder(convertView)
                    convertView.setTag(R.id.tag_view_holder, holder)
                }
                val item = attachmentGroups.getSharedWithMeItem(position)!!
                bindNoteItem(convertView, holder, item)
                // The join prompt collapses to zero height once the notebook has been joined.
                holder.joinNotebookView.layoutParams.height = if (!item.joined) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    0
                }
                convertView
            }
        }
    }

    /**
     * Binds the parts shared by note and notebook rows and wires up the row's click handling.
     */
    private fun bindNoteItem(view: View, holder: NoteViewHolder, item: SharedWithMeItem) {
        // Recycled rows keep the subscriptions from their last item; clearing them stops a click
        // from reporting or opening a stale item.
        holder.disposables.clear()

        // share makes both subscribers below use one click listener, since a view holds only one
        // listener at a time.
        val events = view.clicks()
            .map(ClickItemMapper(item))
            .share()

        holder.disposables.add(events.subscribe(itemClicks))
        holder.disposables.add(
            events
                .subscribe(
                    { shared ->
                        openItem(shared)
                    },
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        )
        holder.titleView.text = item.title

        @StringRes val sharedDescription: Int
        val sharedDate: String?
        if (TimeUtils.isSameDay(item.sentAt)) {
            sharedDescription = if (item.type == AttachmentType.NOTEBOOK) {
                R.string.sender_shared_a_notebook_at_time
            } else {
                R.string.sender_shared_a_note_at_time
            }
            sharedDate = DateUtils.formatDateTime(
                context,
                item.sentAt,
                DateUtils.FORMAT_SHOW_TIME
            ).uppercase(Locale.getDefault())
        } else {
            sharedDescription = if (item.type == AttachmentType.NOTEBOOK) {
                R.string.sender_shared_a_notebook_on_date
            } else {
                R.string.sender_shared_a_note_on_date
            }
            sharedDate = DateUtils.formatDateTime(
                context,
                item.sentAt,
                DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR
            ).uppercase(Locale.getDefault())
        }
        // An empty contact name is replaced on the item itself with the external-space label, so
        // it stays set for later binds.
        if (TextUtils.isEmpty(item.contactName)) {
            item.contactName = context.resources.getString(R.string.co_space_external)
        }
        val formattedDateString = context.getString(sharedDescription, item.contactName, sharedDate)
        holder.descriptionView.text = formattedDateString
        holder.avatarView.loadAvatar(item.contactPhotoUrl)
    }

    /**
     * Closes search mode first if it is on. It then opens a notebook by its message thread, or
     * builds a note link target from the item's guid, shard, note store URL and owner and opens
     * that.
     */
    fun openItem(item: SharedWithMeItem) {
        if (searchManager.isSearchMode) {
            searchManager.closeSearch()
        }

        if (item.type == AttachmentType.NOTEBOOK) {
            sharedItemSender.viewNotebook(item, item.messageThreadId)
        } else {
            val noteLinkTarget = NoteLinkUtils.NoteLinkTarget(
                item.guid,
                item.shardId,
                item.noteStoreUrl,
                item.ownerUserId
            )
            sharedItemSender.viewNote(noteLinkTarget, item.messageThreadId)
        }
    }

    /**
     * Maps each click on a row to the item that row was bound to.
     */
    private class ClickItemMapper(private val item: SharedWithMeItem) : Function<Unit, SharedWithMeItem> {
        override fun apply(t: Unit): SharedWithMeItem {
            return item
        }
    }

    /**
     * Views of a group title row, plus the click subscription made for it at its last bind.
     */
    private class HeaderViewHolder(convertView: View) {
        val titleView: TextView = convertView.findViewById<TextView>(com.obnevio.voicenote.R.id.title)!!
        val sortOrderView: TextView = convertView.findViewById<TextView>(R.id.sort_order)!!
        val arrowView: View = convertView.findViewById<View>(R.id.down_arrow)!!
        /**
         * Groups the arrow and the sort text so their visibility is set together.
         */
        val arrowAnimator: com.evernote.ui.util.ViewBatch = ViewBatch(arrowView, sortOrderView)
        var clickDisposable: Disposable? = null
            private set

        fun setClickDisposable(d: Disposable) {
            this.clickDisposable = d
        }
    }

    /**
     * Open so notebook rows can reuse it, which lets bindNoteItem bind both row kinds.
     */
    private open class NoteViewHolder(convertView: View) {
        val titleView: TextView = convertView.findViewById<TextView>(com.obnevio.voicenote.R.id.title)!!
        val descriptionView: TextView = convertView.findViewById<TextView>(R.id.description)!!
        val avatarView = convertView.findViewById<AvatarImageView>(R.id.avatar)!!
        /**
         * Holds the row's click subscriptions; it is cleared on each bind, not disposed.
         */
        val disposables = CompositeDisposable()
    }

    private class NotebookViewHolder(convertView: View) : NoteViewHolder(convertView) {
        val joinNotebookView: TextView = convertView.findViewById<TextView>(R.id.join_notebook)!!
    }
}
