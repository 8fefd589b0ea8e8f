/*
 * Binds rows of a TagTreeCursor into list rows, choosing between plain rows and rows that carry a
 * section header. The header can be an account-type title, a parent tag name or a first-letter
 * section. changeCursor swaps in a new cursor and recomputes the view-type count, and getView
 * reads that cursor to build each row. getView first moves the shared cursor to the position and
 * sometimes peeks at its neighbours to decide on a header. It then reuses or inflates a row whose
 * view tag is a TagItemInfo, moves the cursor back to the position and copies that row's data into
 * the TagItemInfo for binding. The click listeners read that TagItemInfo back from the tapped view
 * and forward it to TagsListFragment. The theme colours used for binding live in companion fields
 * that the constructor fills.
 */
package com.evernote.ui.tags

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.text.createWithMarker
import app.text.logIntMessageDetail
import app.util.getThemeColor
import app.util.resolveResourceId
import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.room.types.NoteType
import com.evernote.client.AbstractAccount
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.helper.TagNoteCountList
import com.evernote.util.AppLocator
import com.evernote.util.ClipboardUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ViewUtils
import com.obnevio.voicenote.R

/**
 * Built only through the secondary constructor further down, which delegates to this private one
 * so the init block runs first.
 */
open class TagsListAdapter private constructor() : BaseAdapter() {

    /**
     * Guards only changeCursor, where the old cursor is closed and the new one stored. getView and
     * getItem read the cursor without taking it.
     */
    private val lock = Object()

    // UI Parameters
    @JvmField
    internal var activity: Activity? = null
    /**
     * Set by the constructor. getView dereferences it with !!, so rows can only be built after
     * construction completes.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Receives every row callback. The three listeners below dereference it with !!, so it must be
     * set before any row is tapped.
     */
    @JvmField
    internal var tagsFragment: TagsListFragment? = null

    /**
     * The single data source for the adapter. getItem and getView both move its position, and
     * changeCursor closes it when a replacement arrives.
     */
    private var tagsCursor: TagTreeCursor? = null
    /**
     * When true, getView groups rows by the cursor's rowId (account type) instead of branching on
     * viewType alone.
     */
    private var groupedByNotebook: Boolean = false
    // 1: headers per first letter, 2: flat list, 3: child tags with parent header
    private var viewType: Int = 0
    /**
     * Returned by getViewTypeCount and computed only in updateViewType.
     */
    private var viewTypeCount: Int = 0

    /**
     * Shared by every row. It reads the TagItemInfo that getView stored as the row's tag and hands
     * it to the fragment.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val tagItemInfo = v.tag as TagItemInfo
        tagsFragment!!.onItemClick(tagItemInfo)
    }

    /**
     * Attached only to the child-count layout of viewType 3 rows. It passes just the row position,
     * not the whole TagItemInfo.
     */
    private val childClickListener = View.OnClickListener { v ->
        val tagItemInfo = v.tag as TagItemInfo
        tagsFragment!!.onChildClick(tagItemInfo.position)
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private val itemLongClickListener = View.OnLongClickListener { v ->
        val tagItemInfo = v.tag as TagItemInfo
        tagsFragment!!.onItemLongClick(tagItemInfo)
        true
    }
    /**
     * Taken from the session's business flag. In grouped mode it decides whether account-type
     * headers are drawn.
     */
    private var isLinked: Boolean = false
    /**
     * Used as the header title for business rows (rowId 3). It stays null when the account is not
     * linked, and the header then shows "Unknown".
     */
    private var businessName: String? = null
    private val plurals: PluralFormatter

    /**
     * Runs before the secondary constructor's body. It uses the application context, so the
     * formatter exists before any activity is attached.
     */
    init {
        val context = Evernote.getAppContext()
        this.plurals = ComponentResolver.find(context, PluralsProvider::class.java).formatter
    }

    /**
     * Only ever called with one-character strings, so it is true just for a single digit. A lone
     * "-" or "+" throws inside parseInt and yields false.
     */
    private fun isNumeric(string: String): Boolean {
        return try {
            Integer.parseInt(string)
            true
        } catch (nfe: NumberFormatException) {
            false
        }

    }

    /**
     * The second if/else assigns viewTypeCount last, so it ends at 2 for viewType 1 and at 1 for
     * any other value. For example, viewType 3 gives a count of 1.
     */
    private fun updateViewType(viewType: Int) {
        this.viewType = viewType
        if (groupedByNotebook) {
            if (isLinked) {
                viewTypeCount = 2
            } else {
                viewTypeCount = 1
            }
        }
        if (this.viewType == 1) {
            viewTypeCount = 2
        } else {
            viewTypeCount = 1
        }
    }

    /**
     * Moves the shared cursor as a side effect. It returns null when there is no cursor or the
     * position cannot be reached.
     */
    override fun getItem(i: Int): TagNoteCountList.NotebookEntry? {
        if (tagsCursor == null) {
            return null
        }
        return if (tagsCursor!!.moveToPosition(i)) {
            tagsCursor!!.getTagInfo(tagsCursor!!.guid)
        } else null
    }

    /**
     * Returns zero while no cursor is set. The list therefore never asks getView for a row, which
     * would otherwise dereference a null cursor.
     */
    override fun getCount(): Int {
        if (tagsCursor == null) {
            return 0
        }
        return tagsCursor!!.count
    }

    /**
     * The id is simply the row position.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Every row reports type 0, whatever viewTypeCount says.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return viewTypeCount
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Runs in three phases. A labelled do/while(false) block picks or inflates the row, and
     * `break@selection` leaves it early on cursor failures. If a row was chosen, it is filled from
     * the cursor at `position`. Finally, a tablet background and a touch ripple are applied to
     * whatever view is returned.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val tagCursor = tagsCursor!!
        // `convertViewGroup` and `view` are always set or cleared together. Clearing them inside
        // the block means "inflate a fresh row"; leaving them cleared after the block means
        // "return the recycled view untouched".
        var convertViewGroup: ViewGroup? = convertView as ViewGroup?
        var view: View? = convertViewGroup
        // Picks or inflates the row; on cursor failures both are cleared and the old view is returned
        selection@ do {
            if (groupedByNotebook) {
                if (tagCursor.moveToPosition(position)) {
                    tagCursor.guid

                    // Non-linked grouped rows never get headers, so only plain rows (TagItemInfo
                    // viewType 1) are built here.
                    if (!isLinked) {
                        if (convertViewGroup != null) {
                            val tagItemInfo = convertViewGroup.tag as TagItemInfo
                            // A recycled row is kept only if it is a plain row and its layout
                            // matches the mode. child_tag_layout must be present when viewType is
                            // 3 and absent otherwise.
                            if (tagItemInfo.viewType == 1 && (viewType == 3 || convertViewGroup.findViewById<View>(R.id.child_tag_layout) == null) && (viewType != 3 || convertViewGroup.findViewById<View>(R.id.child_tag_layout) != null)) {
                                // Clears the previous row's data but keeps viewType, which still
                                // describes the layout that was inflated.
                                tagItemInfo.reset()
                            } else {
                                view = null
                                convertViewGroup = null
                            }
                        }

                        // viewType 3 uses the layout that has the child-tag counter, and every
                        // other viewType uses the basic row.
                        if (view == null) {
                            convertViewGroup = inflater!!.inflate(
                                    if (viewType == 3)
                                        R.layout.tag_list_tag_item
                                    else
                                        R.layout.tags_list_item_v6,
                                    parent, false) as ViewGroup
                            view = convertViewGroup
                            val tagItemInfo = TagItemInfo()
                            tagItemInfo.viewType = 1
                            convertViewGroup.tag = tagItemInfo
                        }
                    } else {
                        // These values are read before the cursor is moved to the neighbouring
                        // rows, because moving it would change them.
                        val isLastInAGroup: Boolean = tagCursor.isLast
                        val isFirstInAGroup: Boolean = tagCursor.isFirst
                        // The rowId values 1, 2 and 3 become isPersonal, isShared and isBusiness
                        // when the row is bound below.
                        val headerRowId: Int = tagCursor.rowId

                        var needHeaders = false

                        // A header is drawn on the first row, or wherever the rows switch between
                        // business (3) and non-business. For example, previous rowId 2 and current
                        // 3 gives a header. Previous 1 and current 2 does not, so personal and
                        // shared rows sit under one header.
                        if (isFirstInAGroup) {
                            needHeaders = true
                        } else {
                            if (tagCursor.moveToPosition(position - 1)) {
                                val lastRowId = tagCursor.rowId
                                if (lastRowId != headerRowId && (lastRowId == 3 || headerRowId == 3)) {
                                    needHeaders = true
                                }
                            } else {
                                // When a neighbouring row cannot be reached, nothing is bound and
                                // the recycled view is handed back as it was.
                                logIntMessageDetail(
                                        "cursor could not be moved to prev-pos:", position - 1, LOG,
                                        null)
                                view = null
                                convertViewGroup = null
                                break@selection
                            }
                        }
                        if (!isLastInAGroup) {
                            if (tagCursor.moveToPosition(position + 1)) {
                                tagCursor.rowId
                            } else {
                                logIntMessageDetail(
                                        "cursor could not be moved to next-pos:", position + 1, LOG,
                                        null)
                                view = null
                                convertViewGroup = null
                                break@selection
                            }
                        }

                        // Returns to the row's own position, because the peeks above left the
                        // cursor on a neighbour and the binding after the block reads the current
                        // row.
                        if (tagCursor.moveToPosition(position)) {
                            if (convertViewGroup != null) {
                                val tagInfo = convertViewGroup.tag as TagItemInfo
                                // Drops a recycled row whose child_tag_layout presence does not
                                // match viewType 3.
                                if (viewType == 3 && convertViewGroup.findViewById<View>(R.id.child_tag_layout) == null || viewType != 3 && convertViewGroup.findViewById<View>(R.id.child_tag_layout) != null) {
                                    view = null
                                    convertViewGroup = null
                                }
                                // Also drops a recycled row of the wrong header kind. Header rows
                                // need TagItemInfo viewType 2, and plain rows need 1.
                                if (if (needHeaders) tagInfo.viewType != 2 else tagInfo.viewType != 1) {
                                    view = null
                                    convertViewGroup = null
                                }
                            }

                            if (view == null) {
                                view = if (needHeaders) {
                                    convertViewGroup = inflater!!.inflate(
                                            if (viewType == 3)
                                                R.layout.tag_list_tag_item_with_header
                                            else
                                                R.layout.tags_list_item_header_v6,
                                            parent, false) as ViewGroup
                                    val tagItemInfo = TagItemInfo()
                                    tagItemInfo.viewType = 2
                                    convertViewGroup.tag = tagItemInfo
                                    convertViewGroup
                                } else {
                                    convertViewGroup = inflater!!.inflate(
                                            if (viewType == 3)
                                                R.layout.tag_list_tag_item
                                            else
                                                R.layout.tags_list_item_v6,
                                            parent, false) as ViewGroup
                                    val tagItemInfo = TagItemInfo()
                                    tagItemInfo.viewType = 1
                                    convertViewGroup.tag = tagItemInfo
                                    convertViewGroup
                                }
                            }

                            // rowIds 1 and 2 share the personal-tags title, and any other rowId
                            // shows the business name. A null title becomes "Unknown".
                            if (needHeaders) {
                                val headerTitle: String?
                                headerTitle = if (headerRowId == 1 || headerRowId == 2)
                                    activity!!.getString(R.string.personal_tags)
                                else
                                    businessName

                                (convertViewGroup!!.findViewById<View>(R.id.header_title) as TextView)
                                        .setText(headerTitle?.toUpperCase() ?: "Unknown")
                            }
                        } else {
                            logIntMessageDetail(
                                    "cursor could not be moved to pos-again:", position, LOG,
                                    null)
                            view = null
                            convertViewGroup = null
                        }
                    }
                } else {
                    // An unreachable position leaves nothing bound, so the recycled view is
                    // returned as it was.
                    logIntMessageDetail("invalid pos:", position, LOG, null)
                    view = null
                    convertViewGroup = null
                }
            } else if (tagCursor.moveToPosition(position)) {
                // The flat list (viewType 2) has no headers and no child counter, so only plain
                // rows without child_tag_layout are reused.
                if (viewType == 2) {
                    if (convertViewGroup != null) {
                        val tagItemInfo = convertViewGroup.tag as TagItemInfo
                        if (tagItemInfo.viewType == 1 && convertViewGroup.findViewById<View>(R.id.child_tag_layout) == null) {
                            tagItemInfo.reset()
                        } else {
                            view = null
                            convertViewGroup = null
                        }
                    }
                    if (view == null) {
                        convertViewGroup = inflater!!.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                        view = convertViewGroup
                        val tagItemInfo = TagItemInfo()
                        tagItemInfo.viewType = 1
                        convertViewGroup.tag = tagItemInfo
                    }
                } else if (viewType == 3) {
                    tagCursor.isLast
                    // Under a parent tag, the first row gets a header holding the parent's name.
                    // Rows at the root never get one.
                    val isFirstInAGroup: Boolean = tagCursor.isFirst
                    var needHeaders = false
                    if (!tagCursor.isAtRoot() && isFirstInAGroup) {
                        needHeaders = true
                    }
                    if (convertViewGroup != null) {
                        val tagItemInfo = convertViewGroup.tag as TagItemInfo
                        // Both row kinds in this mode need child_tag_layout. The header kind is
                        // told apart by TagItemInfo viewType: 2 for a header row, 1 for a plain
                        // row.
                        if (needHeaders) {
                            if (tagItemInfo.viewType == 2 && convertViewGroup.findViewById<View>(R.id.child_tag_layout) != null) {
                                tagItemInfo.reset()
                            } else {
                                view = null
                                convertViewGroup = null
                            }
                        } else {
                            if (tagItemInfo.viewType == 1 && convertViewGroup.findViewById<View>(R.id.child_tag_layout) != null) {
                                tagItemInfo.reset()
                            } else {
                                view = null
                                convertViewGroup = null
                            }
                        }
                    }
                    if (view == null) {
                        if (needHeaders) {
                            convertViewGroup = inflater!!.inflate(R.layout.tag_list_tag_item_with_header, parent, false) as ViewGroup
                            val tagItemInfo = TagItemInfo()
                            tagItemInfo.viewType = 2
                            convertViewGroup.tag = tagItemInfo
                        } else {
                            convertViewGroup = inflater!!.inflate(R.layout.tag_list_tag_item, parent, false) as ViewGroup
                            val tagItemInfo = TagItemInfo()
                            tagItemInfo.viewType = 1
                            convertViewGroup.tag = tagItemInfo
                        }
                        view = convertViewGroup
                    }
                    // The header text comes from the cursor's selected parent. A null name shows
                    // as "Unknown".
                    if (needHeaders) {
                        val headerTitle: String? = tagCursor.selectedParentName

                        (convertViewGroup!!.findViewById<View>(R.id.header_title) as TextView)
                                .setText(headerTitle?.toUpperCase() ?: "Unknown")
                    }
                } else {
                    // Rows get a header whenever the first letter changes, digits share "#"
                    val isFirstInAGroup: Boolean = tagCursor.isFirst
                    val isLastInAGroup: Boolean = tagCursor.isLast
                    // A null name becomes a single space so that substring(0, 1) has a character
                    // to read. The space is not numeric, so its section is " ".
                    var name: String? = tagCursor.name
                    if (name == null) {
                        name = " "
                    }
                    val startsWithDigit = isNumeric(name.substring(0, 1))
                    // A digit maps to "#", and anything else maps to its first character
                    // uppercased. For example, "apple" gives "A" and "3d" gives "#".
                    val section = if (startsWithDigit) "#" else name.substring(0, 1).toUpperCase()
                    val needHeaders: Boolean
                    // The first row always gets a header. Otherwise a header appears only when the
                    // previous name's section differs: "Apple" then "avocado" share "A" and get no
                    // header, while "Apple" then "Banana" do. An empty or null previous name
                    // suppresses the header.
                    if (isFirstInAGroup) {
                        needHeaders = true
                    } else {
                        if (tagCursor.moveToPosition(position - 1)) {
                            val prevName = tagCursor.name
                            needHeaders = !(TextUtils.isEmpty(prevName)
                                    || TextUtils.equals(if (isNumeric(prevName!!.substring(0, 1))) "#" else prevName.substring(0, 1).toUpperCase(), section))
                        } else {
                            logIntMessageDetail(
                                    "cursor could not be moved to prev-pos:", position - 1, LOG,
                                    null)
                            view = null
                            convertViewGroup = null
                            break@selection
                        }
                    }
                    // The cursor must be able to reach the next row, or the row is left unbound
                    // and the recycled view is returned.
                    if (!isLastInAGroup) {
                        if (tagCursor.moveToPosition(position + 1)) {
                            val nextName = tagCursor.name
                            if (!TextUtils.isEmpty(nextName)) {
                                TextUtils.equals(if (!isNumeric(nextName!!.substring(0, 1))) nextName.substring(0, 1).toUpperCase() else "#", section)
                            }
                        } else {
                            logIntMessageDetail(
                                    "cursor could not be moved to next-pos:", position + 1, LOG,
                                    null)
                            view = null
                            convertViewGroup = null
                            break@selection
                        }
                    }

                    // Moves back to `position` so the binding after the block reads this row.
                    if (tagCursor.moveToPosition(position)) {
                        var tagInfo: TagItemInfo? = null
                        if (convertViewGroup != null) {
                            tagInfo = convertViewGroup.tag as TagItemInfo
                            // A recycled row survives only if it is a plain row (viewType 1)
                            // without child_tag_layout and this position needs no header. Header
                            // rows are therefore always inflated fresh.
                            if (needHeaders && tagInfo.viewType != 2 || tagInfo.viewType != 1 || convertViewGroup.findViewById<View>(R.id.child_tag_layout) != null) {
                                view = null
                                convertViewGroup = null
                            }
                        }
                        if (view == null) {
                            if (needHeaders) {
                                convertViewGroup = inflater!!.inflate(R.layout.tags_list_item_header_v6, parent, false) as ViewGroup
                                val tagItemInfo = TagItemInfo()
                                tagItemInfo.viewType = 2
                                convertViewGroup.tag = tagItemInfo
                            } else {
                                convertViewGroup = inflater!!.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                                val tagItemInfo = TagItemInfo()
                                tagItemInfo.viewType = 1
                                convertViewGroup.tag = tagItemInfo
                            }
                            view = convertViewGroup
                        } else if (tagInfo != null) {
                            tagInfo.reset()
                        }
                        if (needHeaders) {
                            (convertViewGroup!!.findViewById<View>(R.id.header_title) as TextView).text = section
                        }
                    } else {
                        logIntMessageDetail(
                                "cursor could not be moved to pos-again:", position, LOG,
                                null)
                        view = null
                        convertViewGroup = null
                    }
                }
            } else {
                logIntMessageDetail("cursor could not be moved to pos:", position, LOG, null)
                view = null
                convertViewGroup = null
            }
        } while (false)

        // On any failure inside the block, the recycled view is returned without being rebound.
        if (view == null) {
            view = convertView
        } else {
            // The cursor now sits on `position`. Every field is copied from it into the row's
            // TagItemInfo, which the listeners later pass to the fragment.
            val tagItemInfo = convertViewGroup!!.tag as TagItemInfo
            val rowId: Int = tagCursor.rowId
            tagItemInfo.isBusiness = rowId == 3
            tagItemInfo.isShared = rowId == 2
            tagItemInfo.isPersonal = rowId == 1
            tagItemInfo.position = position
            val name = tagCursor.name
            tagItemInfo.name = name
            tagItemInfo.guid = tagCursor.guid
            tagItemInfo.parentGuid = tagCursor.parentGuid
            // The note count comes from the cursor's sortWeight, and the notebook guid from its
            // subtitle.
            tagItemInfo.noteCount = tagCursor.sortWeight
            tagItemInfo.notebookGuid = tagCursor.subtitle

            (convertViewGroup.findViewById<View>(R.id.title) as TextView)
                    .text = tagItemInfo.name

            val shortcutControlView = convertViewGroup.findViewById<View>(R.id.shortcut_icon) as ImageView
            if (tagsFragment?.canShowShortcuts() == true) {
                shortcutControlView.visibility = View.VISIBLE
                // The key combines the tag note type's value with the guid. It is tinted green
                // when the account's shortcut states contain that key, and transparent otherwise.
                val key = NoteType.TAG.value + "_" + tagItemInfo.guid
                val shortcutsMap = AppLocator.accountManager().getAccount().shortcutUtil.getStates()
                val noColorTransparentColor = activity!!.resources.getColor(R.color.transparent)
                val color = if (shortcutsMap.containsKey(key)) activity!!.resources.getColor(R.color.redesign_color_green) else noColorTransparentColor
                shortcutControlView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                shortcutControlView.setImageResource(R.drawable.redesign_vd_action_shortcut)
            } else {
                shortcutControlView.visibility = View.GONE
            }

            // The listener is attached even when the icon is hidden. It receives the adapter, the
            // row's TagItemInfo and the icon.
            shortcutControlView.setOnClickListener(
                    TagFavoriteClickListener(this, tagItemInfo, shortcutControlView))

            val tagNoteCountText = convertViewGroup.findViewById<View>(R.id.note_count) as TextView
            // For viewType 3, recycled rows reach this point only with child_tag_layout present,
            // because the checks above require it. The counter shows the child count and takes
            // taps only when the count is above zero. Otherwise its tag and listener are cleared
            // so a reused row does not keep the old ones.
            if (viewType == 3) {
                tagNoteCountText.text = plurals.format(R.string.plural_note_count, "N",
                        "" + tagItemInfo.noteCount)
                val childTaglayout = convertViewGroup.findViewById<View>(R.id.child_tag_layout)!!
                val childCountView = childTaglayout.findViewById<View>(R.id.child_tags) as TextView
                val childCount = tagCursor.childCount
                if (childCount > 0) {
                    childTaglayout.visibility = View.VISIBLE
                    childCountView.text = childCount.toString()
                    childTaglayout.tag = tagItemInfo
                    childTaglayout.setOnClickListener(childClickListener)
                } else {
                    childTaglayout.visibility = View.GONE
                    childTaglayout.tag = null
                    childTaglayout.setOnClickListener(null)
                }
            } else {
                // Other view types format the note count through a plain string resource rather
                // than the plural formatter.
                val resources = tagsFragment!!.getString(R.string.redesign_tags_note_count,
                        tagItemInfo.noteCount)
                tagNoteCountText.text = resources
            }

            convertViewGroup.setOnClickListener(itemClickListener)
            convertViewGroup.setOnLongClickListener(itemLongClickListener)
            // Colours are applied in priority order. A tag in the fragment's shortcut map gets
            // accent-coloured text and is never marked selected. Next, the fragment's active
            // selection is marked selected. Every other row is unselected with primary and
            // tertiary text colours.
            val tagSelected = tagsFragment!!.selectedTag
            val selectedTextColor = accentColor
            val unSelectedTextColor = primaryTextColor
            val selectedGrayColor = tertiaryTextColor
            val layoutItem = convertViewGroup.findViewById<View>(R.id.lyt_item)!!
            val tagTitle = convertViewGroup.findViewById<View>(R.id.title) as TextView
            val noteCount = convertViewGroup.findViewById<View>(R.id.note_count) as TextView

            if (tagsFragment?.canShowShortcuts() == true && tagsFragment!!.shortcutMap() != null && tagsFragment!!.shortcutMap()!!.containsKey(tagItemInfo.guid)) {
                layoutItem.isSelected = false
                tagTitle.setTextColor(selectedTextColor)
                noteCount.setTextColor(selectedTextColor)
            } else if (tagsFragment!!.isSelectionActive
                    && tagSelected != null
                    && tagSelected.guid != null
                    && tagSelected.guid == tagItemInfo.guid) {
                if (tagTitle != null) {
                    tagTitle.setTextColor(unSelectedTextColor)
                    noteCount.setTextColor(selectedGrayColor)
                }
                if (layoutItem != null) {
                    layoutItem.isSelected = true
                } else {
                    view.isSelected = true
                }
            } else {
                if (tagTitle != null) {
                    tagTitle.setTextColor(unSelectedTextColor)
                    noteCount.setTextColor(selectedGrayColor)
                }
                if (layoutItem != null) {
                    layoutItem.isSelected = false
                } else {
                    view.isSelected = false
                }
            }
        }

        // Runs for every returned row, including the unchanged recycled view after a failure.
        val layoutItem = view!!.findViewById<View>(R.id.lyt_item)
        if (TabletDetector.isTablet2() && layoutItem != null) {
            layoutItem.setBackgroundResource(
                    activity!!.resolveResourceId(R.attr.bgPrimaryDrawable))
        }
        ViewUtils.setRippleTouchHotspot(layoutItem)

        return view


    }

    /**
     * Closes the previous cursor before storing the new one, and only if it wraps a cursor. Errors
     * from close are logged and not rethrown. A null new cursor leaves viewType and viewTypeCount
     * as they were. notifyDataSetChanged makes the list re-query getCount and getView on the new
     * data.
     */
    fun changeCursor(tagsCursor: TagTreeCursor?, viewType: Int, groupedByNotebook: Boolean) {
        synchronized(lock) {
            if (this.tagsCursor != null && this.tagsCursor!!.hasCursor()) {
                try {
                    this.tagsCursor!!.close()
                } catch (th: Throwable) {
                    LOG.error("", th)
                }

            }
            this.tagsCursor = tagsCursor
            this.groupedByNotebook = groupedByNotebook
            if (tagsCursor != null) {
                updateViewType(viewType)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Does not notify the list. The change is seen only when rows are next built or the data set
     * is refreshed.
     */
    fun setGroupedByNotebook(isGroupedByNotebook: Boolean) {
        this.groupedByNotebook = isGroupedByNotebook
    }

    /**
     * Per-row holder stored as the row view's tag and handed to the fragment's click callbacks. It
     * can be copied with clone or saved to and restored from a Bundle.
     */
    class TagItemInfo {
        // 1: plain row, 2: row with header
        var viewType: Int = 0
        /**
         * The list position of the row, which childClickListener passes on by itself.
         */
        var position: Int = 0
        var name: String? = null
        var notebookGuid: String? = null
        var guid: String? = null
        var parentGuid: String? = null
        var noteCount: Int = 0
        var isPersonal: Boolean = false
        var isShared: Boolean = false
        var isBusiness: Boolean = false

        /**
         * viewType is left alone because it describes the inflated layout, which a reused row
         * keeps.
         */
        fun reset() {
            position = 0
            name = null
            guid = null
            parentGuid = null
            noteCount = 0
            notebookGuid = null
            this.isPersonal = false
            this.isShared = false
            this.isBusiness = false
        }

        /**
         * Copies every field into a new holder. All fields are primitives or Strings, so later
         * changes to either holder do not affect the other.
         */
        fun clone(): TagItemInfo {
            val tagItemInfo = TagItemInfo()
            tagItemInfo.viewType = viewType
            tagItemInfo.position = position
            tagItemInfo.name = name
            tagItemInfo.guid = guid
            tagItemInfo.parentGuid = parentGuid
            tagItemInfo.noteCount = noteCount
            tagItemInfo.notebookGuid = notebookGuid
            tagItemInfo.isPersonal = isPersonal
            tagItemInfo.isShared = isShared
            tagItemInfo.isBusiness = isBusiness
            return tagItemInfo
        }

        /**
         * Writes into the caller's bundle and returns that same bundle. fromBundle reads back the
         * same keys.
         */
        fun toBundle(bundle: Bundle): Bundle {
            bundle.putInt("TAG_ITEM_INFO_VIEW_TYPE", viewType)
            bundle.putString("TAG_ITEM_INFO_TAG_NAME", name)
            bundle.putString("TAG_ITEM_INFO_TAG_GUID", guid)
            bundle.putString("TAG_ITEM_INFO_PARENT_TAG_GUID", parentGuid)
            bundle.putInt("TAG_ITEM_INFO_TAG_NOTE_COUNT", noteCount)
            bundle.putString("TAG_ITEM_INFO_NOTEBOOK_GUID",
                    notebookGuid)
            bundle.putBoolean("TAG_ITEM_INFO_IS_PERSONAL", isPersonal)
            bundle.putBoolean("TAG_ITEM_INFO_IS_SHARED", isShared)
            bundle.putBoolean("TAG_ITEM_INFO_IS_BUSINESS", isBusiness)
            bundle.putInt("TAG_ITEM_INFO_POS", position)
            return bundle
        }

        companion object {

            @JvmStatic
            fun fromBundle(bundle: Bundle): TagItemInfo? {
                val viewType = bundle.getInt("TAG_ITEM_INFO_VIEW_TYPE", 0)
                if (viewType != 0) {
                    val tagItemInfo = TagItemInfo()
                    tagItemInfo.viewType = viewType
                    tagItemInfo.name = bundle.getString("TAG_ITEM_INFO_TAG_NAME")
                    tagItemInfo.guid = bundle.getString("TAG_ITEM_INFO_TAG_GUID")
                    tagItemInfo.parentGuid = bundle.getString("TAG_ITEM_INFO_PARENT_TAG_GUID")
                    tagItemInfo.noteCount = bundle.getInt("TAG_ITEM_INFO_TAG_NOTE_COUNT")
                    tagItemInfo.notebookGuid = bundle.getString("TAG_ITEM_INFO_NOTEBOOK_GUID")
                    tagItemInfo.isPersonal = bundle.getBoolean("TAG_ITEM_INFO_IS_PERSONAL")
                    tagItemInfo.isShared = bundle.getBoolean("TAG_ITEM_INFO_IS_SHARED")
                    tagItemInfo.isBusiness = bundle.getBoolean("TAG_ITEM_INFO_IS_BUSINESS")
                    tagItemInfo.position = bundle.getInt("TAG_ITEM_INFO_POS")
                    return tagItemInfo
                }

                return null
            }
        }
    }

    companion object {
        /**
         * The class's simple name is used both as the logger's name and together with the "tag"
         * marker.
         */
        protected val LOG: TaggedLogger = TagsListAdapter::class.java.simpleName.let { simpleName ->
            createWithMarker(simpleName, "tag", simpleName, null)
        }

        /**
         * These colours are shared by every adapter instance. Each construction overwrites them
         * with the theme colours of its activity.
         */
        private var accentColor: Int = 0
        private var primaryTextColor: Int = 0
        private var tertiaryTextColor: Int = 0
    }

    /**
     * Adapter for the tags list. Rows may get section headers per account type,
     * per parent tag or per first letter.
     **/
    constructor(activity: Activity, account: AbstractAccount, tagsFragment: TagsListFragment,
            tagsCursor: TagTreeCursor?, viewType: Int, groupedByNotebook: Boolean) : this() {
        // Both activity and tagsFragment must be set here, because getView and the listeners
        // dereference them with !!.
        this.activity = activity
        this.tagsFragment = tagsFragment
        this.groupedByNotebook = groupedByNotebook
        // The account counts as linked when its session is a business session. Only then is the
        // business name kept for headers.
        val sessionInfo = account.getSessionInfo()
        this.isLinked = sessionInfo.isBusiness()
        if (this.isLinked) {
            this.businessName = sessionInfo.businessName
        }

        // Unlike changeCursor, this runs even when the initial cursor is null.
        updateViewType(viewType)
        this.tagsCursor = tagsCursor
        this.inflater = ClipboardUtils.layoutInflater(activity)

        activity.resources

        // Resolved from the activity's theme and stored in the shared companion fields that
        // getView reads when colouring rows.
        accentColor = activity.getThemeColor(R.attr.accentGreen)
        primaryTextColor = activity.getThemeColor(R.attr.typePrimary)
        tertiaryTextColor = activity.getThemeColor(R.attr.typeTertiary)
    }

}
