package com.evernote.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.voicenote.R;

/**
 * Shows a widget list row's divider only when another row follows it, so the list does not end on
 * a line.
 */
public class WidgetDividerUpdater {

    private final NoteListRemoteViewsFactory.NoteListAdapter adapter;

    public WidgetDividerUpdater(NoteListRemoteViewsFactory.NoteListAdapter adapter) {
        this.adapter = adapter;
    }

    public void updateDividerVisibility(int position, RemoteViews views) {
        boolean last = position >= adapter.getCount() - 1 || !adapter.hasItemAt(position + 1);
        views.setViewVisibility(R.id.widget_list_divider, last ? View.GONE : View.VISIBLE);
    }
}
