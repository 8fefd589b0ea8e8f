/*
 * Builds the drawer group list, refreshes the marketing flag, then posts a GroupListUpdater to the
 * fragment's handler to apply the list. A build failure is logged and passes null, so the updater
 * leaves the list alone but still handles selection and the adapter.
 */
package com.evernote.ui

import com.evernote.promotion.PromotionManager
import com.evernote.ui.HomeDrawerFragment.GroupItem

class PopulateGroupListTask internal constructor(val fragment: HomeDrawerFragment, val refresh:Boolean) : Runnable {
    override fun run() {
        var list: MutableList<GroupItem>?
        try {
            list = fragment.buildGroupList()
        } catch (e: Exception) {
            HomeDrawerFragment.LOGGER.error("populateGroupList()", e)
            list = null
        }
        // Reset first, so a failing refresh leaves the flag false instead of keeping an older
        // value.
        fragment.hasMarketingInfo = false
        try {
            fragment.hasMarketingInfo = PromotionManager.refreshMarketingInfo(fragment.getAccount())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fragment.mHandler.post(GroupListUpdater(this, list))
    }
}
