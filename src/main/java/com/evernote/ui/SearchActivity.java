package com.evernote.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.search.ListPaddingHelper;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.SearchListener;
import com.evernote.ui.search.TypedSearchQuery;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

/**
 * The search screen (the search key and EvernoteFragment.openSearchWithContext open it, with the
 * SEARCH_CONTEXT and SEARCH_CONTEXT_QUERY extras; a query to restore comes as SearchManager.QUERY).
 * The query is typed into the action bar's search view; the screen lists suggestions for the query
 * built so far (SearchListFragment) and, on submit, opens the results as a note list. In refine
 * mode it shows the refine panel (RefineSearchFragment) as its current fragment, which keeps the
 * toolbar's home icon.
 */
public class SearchActivity extends EvernoteFragmentActivity implements SearchListener {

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
    /** The query field. */
    private SearchView searchView;
    /** Centres the suggestion list on a large screen. */
    private ListPaddingHelper paddingHelper;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        searchView = new SearchView(actionBar.getThemedContext());
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_notes_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                setBaseQueryText(text);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle extras = new Bundle();
                extras.putBoolean("IS_BUSINESS_NB", businessSearch);
                extras.putString("KEY", buildFilterQuery(false, true));
                extras.putInt("FILTER_BY", businessSearch ? 9 : 3);
                doSearch(extras);
                return true;
            }
        });
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(searchView);
        String query = getIntent() == null ? null : getIntent().getStringExtra(SearchManager.QUERY);
        if (!TextUtils.isEmpty(query)) {
            new SearchLoadRunnable(this, query, null, false).run();
            setQueryText(baseQueryText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        paddingHelper = new ListPaddingHelper(this, getListView());
        paddingHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paddingHelper.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (paddingHelper != null) {
            paddingHelper.onConfigurationChanged();
        }
    }

    @Override
    public boolean isSavedSearch(String query) {
        try (Cursor c = getAccount().getNotebookProvider().query(NoteProviderUris.SavedSearches.savedSearches,
                null, "query=?", new String[]{query}, null)) {
            return c != null && c.moveToFirst();
        }
    }

    /** Shows the query in the field, which lists its suggestions. */
    @Override
    public void setQueryText(String query) {
        searchView.setQuery(query, false);
    }

    @Override
    public View getListView() {
        return mMainFragment == null ? null : mMainFragment.getView();
    }

    /** A scrolled list hides the keyboard. */
    @Override
    public void onScrollChanged(int scrollState, @Nullable View view) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            searchView.clearFocus();
        }
    }

    /** A query with words in it; a blank one lists the recent and saved searches instead. */
    @Override
    public Boolean isValidQuery(String query) {
        return query != null && !query.trim().isEmpty();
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
