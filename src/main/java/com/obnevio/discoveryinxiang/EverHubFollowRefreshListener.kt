/*
 * Forwards each swipe-to-refresh gesture to EverHubFollowActivity.refreshList for the held
 * activity.
 */
package com.obnevio.discoveryinxiang

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class EverHubFollowRefreshListener(private val activity: EverHubFollowActivity) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        EverHubFollowActivity.refreshList(this.activity)
    }
}
