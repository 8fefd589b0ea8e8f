/*
 * Scroll listener that drives paging and visible-position reporting for the aggregation list. It
 * reads and writes the activity's layoutManager, adapter, firstVisiblePosition and
 * lastVisiblePosition, so these must be set before the listener is attached.
 */
package com.obnevio.discoveryinxiang;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class AggregationScrollListener extends RecyclerView.OnScrollListener {
    final EverHubNoteAggregationActivity activity;

    AggregationScrollListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Runs on every scroll state change, not only when scrolling ends, whenever the last fully
        // visible row is the adapter's last row; with an empty adapter both sides are -1, so
        // loadData runs then too.
        if (activity.layoutManager.findLastCompletelyVisibleItemPosition() == activity.adapter.getItemCount() - 1) {
            activity.loadData();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        activity.adapter.onListScrolled();
        int first = activity.layoutManager.findFirstVisibleItemPosition();
        int last = activity.layoutManager.findLastVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
            // Reports only when the visible range moved: with a stored first of 3 and a new range
            // of 5 to 9, position 5 is reported; moving back to a first of 2 reports the new last
            // instead. The stored range is then updated for the next comparison.
            if (first != activity.firstVisiblePosition || last != activity.lastVisiblePosition) {
                // 向下滚动时取首个可见位置，否则取最后一个可见位置
                if (activity.firstVisiblePosition < first) {
                    activity.adapter.onVisiblePositionChanged(first, false);
                } else {
                    activity.adapter.onVisiblePositionChanged(last, false);
                }
                activity.firstVisiblePosition = first;
                activity.lastVisiblePosition = last;
            }
        }
    }
}
