/*
 * Applies a freshly built drawer group list on the UI side, after PopulateGroupListTask has built
 * it and posted this runnable to the fragment's handler. It stores the list on the fragment and
 * inserts a promotion entry when one is allowed. It then re-applies the current selection and
 * either creates the group adapter or tells the existing one that the groups changed. A null list
 * skips the list and promotion work, but selection, drawer state and adapter handling still run.
 */
package com.evernote.ui

import com.evernote.client.SessionState
import com.evernote.ui.HomeDrawerFragment.GroupItem
import com.evernote.ui.HomeDrawerFragment.ItemType
import com.obnevio.voicenote.R

class GroupListUpdater internal constructor(private val task: PopulateGroupListTask, private val groups: MutableList<GroupItem>?) : Runnable {
    override fun run() {
        var adapterCreated: Boolean
        // This makes fragment.groupItems the same object as groups, so the promotion insert below
        // lands in this list.
        task.fragment.groupItems = groups
        if (groups != null) {
            var promotion: GroupItem? = null
            var insertIndex = 0
            // If the list holds more than one PROMOTION item, the last one wins. insertIndex
            // counts every item with ordinal below 16 wherever it sits, so three such items among
            // five puts the promotion at index 3.
            for (item in groups) {
                if (item.type == ItemType.PROMOTION) {
                    promotion = item
                }
                // promotion goes after the leading item types
                if (item.type.ordinal < 16) {
                    insertIndex++
                }
            }
            if (promotion == null) {
                // A new promotion item is built only when the account has marketing enabled and
                // the session is in debug mode; otherwise nothing is inserted.
                promotion = if (task.fragment.getAccount().info().isMarketingEnabled() && SessionState.getInstance().isDebugEnabled()) {
                    val item = task.fragment.GroupItem()
                    item.type = ItemType.PROMOTION
                    item.expanded = false
                    item.title = task.fragment.mActivity.getString(R.string.promotions)
                    item.iconRes = R.drawable.vd_and_nav_promotions
                    item.showCount = false
                    item.showNewBadge = false
                    item
                } else {
                    null
                }
            }
            // A promotion found in the list is already contained, so only a newly built item is
            // added, which prevents a duplicate.
            if (!(promotion == null || task.fragment.groupItems.contains(promotion))) {
                task.fragment.groupItems.add(insertIndex, promotion)
            }
        }
        if (task.fragment.selectedItemType != ItemType.UNKNOWN) {
            val fragment = task.fragment
            fragment.selectItem(fragment.selectedItemType, task.fragment.selectedItemData, false)
        }
        // A new adapter reads the list when it is set, so only an existing adapter needs
        // notifyGroupsChanged below.
        if (task.fragment.groupAdapter == null) {
            task.fragment.groupAdapter = task.fragment.GroupAdapter()
            task.fragment.groupListView.setAdapter(task.fragment.groupAdapter)
            adapterCreated = true
        } else {
            adapterCreated = false
        }
        val fragment2 = task.fragment
        val refresh = task.refresh
        fragment2.updateDrawerState()
        if (!adapterCreated) {
            task.fragment.notifyGroupsChanged()
        }
    }
}
