/*
 * Click handler that closes the note aggregation screen by finishing the activity it was built
 * with.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class AggregationCloseClickListener implements View.OnClickListener {
    final EverHubNoteAggregationActivity activity;

    AggregationCloseClickListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
