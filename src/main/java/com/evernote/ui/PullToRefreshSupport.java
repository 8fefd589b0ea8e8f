package com.evernote.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A screen whose list is refreshed (synced) by pulling it down. */
public interface PullToRefreshSupport extends SwipeRefreshLayout.OnRefreshListener {
}
