/*
 * Forwards a search result row click to the binder's callback with the item's type, title and
 * content; nothing happens while no callback is set.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.View;

import app.velvitra.model.SearchResultItem;

class SearchResultClickListener implements View.OnClickListener {
    final SearchResultBinder binder;
    final SearchResultItem item;

    SearchResultClickListener(SearchResultBinder binder, SearchResultItem item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (binder.clickListener != null) {
            binder.clickListener.onResultClick(item.getType(), item.getTitle(), item.getContent());
        }
    }
}
