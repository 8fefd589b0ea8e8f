package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evernote.client.analytics.EventTracker2;

/**
 * Passes clicks on list content on, ignoring header and footer rows, as the tapped note's row.
 */
public abstract class HeaderFooterItemClickListener implements AdapterView.OnItemClickListener {
    private ListView listView;

    public HeaderFooterItemClickListener(ListView listView) {
        this.listView = listView;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int headerViewsCount = this.listView.getHeaderViewsCount();
        // This works out to getCount() - footer count, the first footer position.
        int footerViewsCount = headerViewsCount + ((this.listView.getCount() - this.listView.getFooterViewsCount()) - headerViewsCount);
        if (position >= headerViewsCount && position < footerViewsCount) {
            // The cast means only NoteListFragment.NoteItemClickListener subclasses can be used
            // here.
            NoteListFragment noteListFragment = ((NoteListFragment.NoteItemClickListener) this).fragment;
            EventTracker2.trackEvent("homepage", "audionote_click", "", null);
            // The list shows a header row before each group's notes: the flat row is handed on as the
            // note's row in the list helper (-1 for a group header).
            noteListFragment.handleAdapterItemClick(view, noteListFragment.noteListAdapter.getFlatPositionForItem(position - headerViewsCount), id);
            EventTracker2.trackEvent("homepage", "search", "result_click", null);
        }
    }
}
