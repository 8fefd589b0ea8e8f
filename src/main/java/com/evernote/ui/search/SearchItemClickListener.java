/*
 * Handles taps on search suggestion rows. The adapter item is a cursor at the tapped row: column 0
 * holds the row type, column 1 the name and column 2 a guid or query. Note rows (type 6) open the
 * note directly. Every other type is turned into a query string, which may be prefixed by the
 * fragment's notebook or tag scope and is combined with the host's filter query. That query goes
 * to SearchListFragment.openSearch along with an extras bundle. Each path records a search-result
 * event.
 */
package com.evernote.ui.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.text.TextHelpers;
import com.evernote.client.analytics.EventTracker;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.SearchHelper;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchListFragment fragment;

    final String query;

    SearchItemClickListener(SearchListFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchListFragment.LOGGER.debug("Count: " + fragment.listView.getAdapter().getCount(), null);
        TextHelpers.debugWithIndex("onItemClick", position, SearchListFragment.LOGGER, null);
        // With SearchResultsAdapter this is the adapter's shared cursor moved to the row, or null
        // when the cursor is missing or closed.
        final Object object = fragment.listView.getAdapter().getItem(position);

        if (object == null) {
            SearchListFragment.LOGGER.debug("onItemClick - object was null", null);
            return;
        }

        SearchListFragment.LOGGER.debug(object.getClass().getName(), null);
        if (object instanceof Cursor) {
            final Cursor items = (Cursor) object;

            String name = items.getString(1);
            int type = items.getInt(0);

            switch (type) {
                case 6: {
                    String guid = items.getString(2);
                    Intent intent = new Intent();
                    intent.putExtra("GUID", guid);
                    intent.putExtra("NAME", name);
                    intent.putExtra("EXTRA_KEY", fragment.searchHost.getExtraKey());
                    intent.setClass(fragment.mActivity.getApplicationContext(), ActivityRouter.getNoteActivity());

                    // The note's notebook is looked up first under the account's business flag. If
                    // no guid comes back, the lookup is retried with the flag flipped, so the
                    // extra key below matches the side where the note was found.
                    boolean isbusinessnb = fragment.getAccount().isBusinessAccount();
                    String nbGuid = fragment.getAccount().getNoteHelper().getNotebookGuid(guid, isbusinessnb);
                    if (nbGuid == null) {
                        isbusinessnb = !isbusinessnb;
                        nbGuid = fragment.getAccount().getNoteHelper().getNotebookGuid(guid, isbusinessnb);
                    }

                    if (nbGuid != null) {
                        // If neither lookup finds a notebook, the intent carries no notebook
                        // extra.
                        intent.putExtra(isbusinessnb ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", nbGuid);
                    }

                    fragment.handleFragmentAction(fragment, intent, 2101, null);

                    EventTracker.trackSearchResult(6, false, false, fragment.launchedFrom == 3,
                            fragment.launchedFrom == 2);

                }
                // Note rows end here, so none of the query-building steps below run for them.
                return;
                default:
                    break;

            }


            String query = null;

            boolean bBusiness = fragment.searchHost.isBusinessSearch();


            // Example: a type 2 row named Work becomes tag:"Work" followed by a space. Types 3 and
            // 5 become notebook queries, type 4 joins saved search terms, and any other type uses
            // column 2 unchanged.
            switch (type) {
                case 2:
                    query = "tag:\"" + name + "\" ";
                    EventTracker.trackEvent("search", "search_scope", "tag", 0L);

                    break;
                case 3:
                case 5:
                    query = "notebook:\"" + name + "\" ";
                    EventTracker.trackEvent("search", "search_scope", "notebook", 0L);

                    break;
                case 4:
                    query = SearchHelper.joinSearchTerms(items.getString(2));

                    break;
                default:
                    query = items.getString(2);
                    break;
            }

            String EXTRA_NOTEBOOK = "";
            //filter in notebook

            boolean toplevel = false;

            // When launchedFrom is 5, the scope is put in front of the query: scopeType 1 adds a
            // notebook clause and sets toplevel for tracking, and scopeType 2 adds a tag clause.
            // Example: scope notebook Ideas with tag row Work gives notebook:"Ideas" followed by
            // tag:"Work".
            if (fragment.launchedFrom == 5) {
                if (fragment.scopeType == 1) {
                    toplevel = true;
                    EXTRA_NOTEBOOK = " notebook:\"" + fragment.scopeName + "\" ";
                    query = EXTRA_NOTEBOOK + query;
                } else if (fragment.scopeType == 2) {
                    EXTRA_NOTEBOOK = " tag:\"" + fragment.scopeName + "\" ";
                    query = EXTRA_NOTEBOOK + query;
                }

            }

            // A plain substring test: any query containing "notebook", including inside a name,
            // sets the flag to false.
            boolean bClearfilter = query == null || !query.contains("notebook");
            String adSearch = fragment.searchHost.buildFilterQuery(bClearfilter, false);
            if (query != null) {
                adSearch += " " + query;
            }

            final Bundle extras = new Bundle();

            extras.putBoolean("IS_BUSINESS_NB", bBusiness);

            // LINKED_NB is set only for linked or business searches. It takes this listener's own
            // query if there is one, and otherwise column 2 for type 5 rows.
            if (fragment.isLinkedSearch || bBusiness) {
                if (this.query != null) {
                    extras.putString("LINKED_NB", this.query);
                } else if (type == 5) {
                    extras.putString("LINKED_NB", items.getString(2));
                }
            }

            extras.putString("KEY", adSearch);

            // Example: a non-empty non-business search gives 3, a non-empty business search gives
            // 9, and empty searches give 0 or 7 respectively.
            extras.putInt("FILTER_BY",
                    !TextUtils.isEmpty(adSearch) ? (bBusiness ? 9 : 3) : (bBusiness ? 7 : 0));

            SearchListFragment.openSearch(fragment, adSearch, extras);

            EventTracker.trackSearchResult(type, toplevel, false, fragment.launchedFrom == 3,
                    fragment.launchedFrom == 2);

        }
    }
}
