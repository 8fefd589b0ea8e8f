/*
 * Builds the list of shortcut items that a ShortcutView shows from the current account's shortcut
 * data. loadShortcuts reads the account from the global account manager and creates a ShortcutList
 * helper. For each group the helper returns, it copies values read at the group's position into a
 * ShortcutItem and picks an icon and a display name by type. It then passes the whole list to the
 * view in one call. If the account counts no shortcuts, the helper fails to build its list, or no
 * groups come back, the view gets showEmptyView instead; stop does nothing.
 */
package com.obnevio.shortcut

import android.content.Context
import android.text.TextUtils
import com.evernote.android.room.types.NoteType
import com.evernote.ui.helper.ShortcutList
import com.evernote.util.AppLocator as Global
import com.obnevio.voicenote.R

class ShortcutListPresenter(private val context: Context, private val view: ShortcutView) : ShortcutPresenter {

    /**
     * Set only inside loadShortcuts once the shortcut count is positive, and replaced on every
     * such call; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: ShortcutList

    override fun stop() {
    }

    /**
     * Loads the account's shortcuts and hands them to the view, or shows the empty view when there are none.
     */
    fun loadShortcuts() {
        val account = Global.accountManager().account
        val info = account.info()
        if (info.shortcutCount > 0) {
            // The second argument is 1 for a local-only account and 0 otherwise.
            mHelper = ShortcutList(account, if (account.isLocalOnly) 1 else 0)
            if (mHelper.createList()) {
                val list = mHelper.groupBy()
                if (list.isEmpty()) {
                    view.showEmptyView()
                } else {
                    val shortcutList = arrayListOf<ShortcutItem>()
                    // Every lookup below is keyed by group.position, so each item reflects the
                    // helper row at that position, and items keep the order of the groups.
                    for (group in list) {
                        val item = ShortcutItem()
                        item.intent = mHelper.createShortcutIntent(group.position)
                        item.guid = mHelper.getGuid(group.position)
                        item.type = mHelper.getShortcutType(group.position)
                        mHelper.getLinkedRestrictions(group.position)
                        mHelper.getRestrictions(group.position)
                        item.groupId = mHelper.getGroupId(group.position)
                        item.secondaryKey = mHelper.getSecondaryKey(group.position)
                        // Both trash types share one icon, and notebook stacks use a mipmap rather
                        // than a drawable; any other type gets 0, which is no resource.
                        item.icon = when (item.type) {
                            NoteType.NOTE -> R.drawable.redesign_vd_shortcut_note
                            NoteType.NOTEBOOK -> R.drawable.redesign_vd_shortcut_notebook
                            NoteType.NOTEBOOK_STACK -> R.mipmap.ic_notebook_group
                            NoteType.TAG -> R.drawable.redesign_vd_shortcut_tag
                            NoteType.SAVED_SEARCH -> R.drawable.redesign_vd_shortcut_search
                            NoteType.TRASH -> R.drawable.redesign_vd_shortcut_trash
                            NoteType.BUSINESS_TRASH -> R.drawable.redesign_vd_shortcut_trash
                            else -> 0
                        }
                        mHelper.getInt3(group.position, 12)
                        item.subtitle = mHelper.getString(group.position, 10)
                        item.status = mHelper.getItemStatus(group.position)
                        item.title = mHelper.getName(group.position)
                        // Trash types take a localized name. Other types use the item key when the
                        // group count is 0 and the guid otherwise, so a NOTE group with count 3 is
                        // named by its guid.
                        when {
                            item.type == NoteType.TRASH -> item.name = context.getString(R.string.trash)
                            item.type == NoteType.BUSINESS_TRASH -> item.name = context.getString(R.string.business_trash)
                            group.count == 0 -> item.name = mHelper.getItemKey(group.position)
                            else -> item.name = mHelper.getGuid(group.position)
                        }
                        // targetGuid starts as tagGuid and is then overridden for notebooks and
                        // saved searches; the TAG branch assigns the same value again.
                        item.targetGuid = item.tagGuid
                        when {
                            item.type == NoteType.NOTEBOOK -> item.targetGuid = item.notebookGuid
                            item.type == NoteType.TAG -> item.targetGuid = item.tagGuid
                            item.type == NoteType.SAVED_SEARCH -> item.targetGuid = item.savedSearchGuid
                            else -> {
                            }
                        }
                        val linkedNotebook = mHelper.getString(group.position, 9)
                        // A linked-notebook label applies only to NOTE and TAG items with a
                        // non-null linked notebook string, which is substituted into the resource
                        // format; the result replaces the name chosen above.
                        if (TextUtils.isEmpty(item.label)) {
                            var label: String? = null
                            when {
                                item.type == NoteType.NOTE -> label = context.getString(R.string.shortcut_to_note_from_linked_nb)
                                item.type == NoteType.TAG -> label = context.getString(R.string.shortcut_to_tag_from_linked_nb)
                            }
                            if (label != null && linkedNotebook != null) {
                                label = String.format(label, linkedNotebook)
                                item.name = label
                            }
                        }
                        item.isLinked = mHelper.isLinked(group.position)
                        // A linked notebook with a positive count is removed from and then
                        // refreshed in the linked provider, in that order, while an unlinked
                        // notebook is added; other types leave the provider alone.
                        if (item.type == NoteType.NOTEBOOK && item.isLinked) {
                            if (item.count > 0) {
                                Global.accountManager().account.linkedProvider.removeShortcut(item.notebookGuid)
                                Global.accountManager().account.linkedProvider.refreshShortcut(item.notebookGuid)
                            }
                        } else if (item.type == NoteType.NOTEBOOK) {
                            Global.accountManager().account.linkedProvider.addShortcut(item.notebookGuid)
                        }
                        shortcutList.add(item)
                    }
                    // The view receives all items at once, only after every group has been
                    // processed.
                    view.showShortcuts(shortcutList)
                }
            } else {
                view.showEmptyView()
            }
        } else {
            view.showEmptyView()
        }
    }

}
