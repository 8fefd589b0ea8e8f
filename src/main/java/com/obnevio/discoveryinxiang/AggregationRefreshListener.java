/*
 * Swipe-to-refresh handler for the aggregation screen: it clears the activity's pageToken first
 * and then calls loadData, while the retry and scroll listeners call loadData only.
 */
package com.obnevio.discoveryinxiang;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class AggregationRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
    final EverHubNoteAggregationActivity activity;

    AggregationRefreshListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.pageToken = "";
        activity.loadData();
    }
}
