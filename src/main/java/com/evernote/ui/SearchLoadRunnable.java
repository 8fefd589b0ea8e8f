/*
 * Parses a raw query string and loads the result into the search activity. The base text is set
 * first. Then each typed token is added in the parser's order, every one with the same label and
 * expand flag.
 */
package com.evernote.ui;

import com.evernote.ui.search.QueryParser;
import com.evernote.ui.search.TypedSearchQuery;

import java.util.Iterator;

class SearchLoadRunnable implements Runnable {

    final String query;
    final boolean expand;
    final String label;
    final SearchActivity searchActivity;

    SearchLoadRunnable(final SearchActivity searchActivity, final String query, final String label, final boolean expand) {
        this.searchActivity = searchActivity;
        this.query = query;
        this.label = label;
        this.expand = expand;
    }

    @Override
    public void run() {
        QueryParser parsedQuery = QueryParser.parseQuery(this.searchActivity.getApplicationContext(), this.query);
        Iterator<TypedSearchQuery> iter = parsedQuery.tokenIterator();
        this.searchActivity.setBaseQueryText(parsedQuery.getBaseTokenText(this.searchActivity));
        // With no tokens, only the base text is applied.
        while (iter.hasNext()) {
            SearchActivity searchActivity = this.searchActivity;
            searchActivity.addSearchToken(iter.next(), label, expand);
        }
    }
}
