/*
 * Retry button handler for the aggregation screen; it calls loadData directly and leaves the
 * activity's pageToken as it is, unlike the refresh listener.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class AggregationRetryClickListener implements View.OnClickListener {
    final EverHubNoteAggregationActivity activity;

    AggregationRetryClickListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadData();
    }
}
