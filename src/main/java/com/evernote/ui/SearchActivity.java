package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.TypedSearchQuery;

import java.util.ArrayList;

/**
 * The search screen (the search key and EvernoteFragment.openSearchWithContext open it, with the
 * SEARCH_CONTEXT and SEARCH_CONTEXT_QUERY extras). It lists suggestions for the query built so far
 * (SearchListFragment) and opens the results as a note list. In refine mode it shows the refine
 * panel (RefineSearchFragment) as its current fragment, which keeps the toolbar's home icon.
 */
public class SearchActivity extends EvernoteFragmentActivity {

    /** The refine panel is shown. */
    public boolean isRefineMode;
    /** The fragment shown now. */
    public EvernoteFragment currentFragment;

    /** The free text of the query (the part that is no tag:, notebook: ... term); null when none. */
    private String baseQueryText;
    /** The query's terms (tag:, notebook:, date ...) kept beside the text as its filter. */
    private final ArrayList<TypedSearchQuery> searchTokens = new ArrayList<>();
    /** The search runs over the business notebooks rather than the user's own. */
    private boolean businessSearch;

    /** A location filter: the centre of the searched area and its precision as shown. */
    public static class LocationParam {
        public final double longitude;
        public final double latitude;
        public final String precision;

        public LocationParam(double longitude, double latitude, String precision) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.precision = precision;
        }
    }

    /** A notebook filter chosen in the refine panel (SearchFilterCallback.applySearchParams). */
    public static class NotebookParam {
    }

    /** A date filter chosen in the refine panel (SearchFilterCallback.applySearchParams). */
    public static class DateParam {
    }

    @Override
    public EvernoteFragment createFragment() {
        return new SearchListFragment();
    }

    /** Sets the free text of the query and lists the suggestions for it. */
    public void setBaseQueryText(String text) {
        baseQueryText = text;
        if (mMainFragment instanceof SearchListFragment) {
            ((SearchListFragment) mMainFragment).refresh();
        }
    }

    /** Adds a term of the query to its filter; the label and expand flag only concern its display. */
    public void addSearchToken(TypedSearchQuery token, String label, boolean expand) {
        searchTokens.add(token);
    }

    public boolean isBusinessSearch() {
        return businessSearch;
    }

    /** The typed words, which the opened note highlights (EXTRA_KEY). */
    public String getExtraKey() {
        return baseQueryText;
    }

    /**
     * The filter terms of the query, joined; with clearFilter the earlier filter is dropped instead,
     * and with withText the free text follows.
     */
    public String buildFilterQuery(boolean clearFilter, boolean withText) {
        StringBuilder query = new StringBuilder();
        if (clearFilter) {
            searchTokens.clear();
        }
        for (TypedSearchQuery token : searchTokens) {
            // The parser keeps each term, unquoted, as the token's coordinates, e.g. tag:my trip.
            String term = token.getCoordinates();
            int colon = term == null ? -1 : term.indexOf(':');
            if (colon > 0) {
                query.append(term, 0, colon + 1).append('"').append(term.substring(colon + 1)).append("\" ");
            }
        }
        if (withText && !TextUtils.isEmpty(baseQueryText)) {
            query.append(baseQueryText);
        }
        return query.toString().trim();
    }

    /** Opens the results of a search (the KEY and FILTER_BY extras) as a note list. */
    public void doSearch(Bundle extras) {
        Intent intent = new Intent(this, DrawerNoteListActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
