package com.evernote.ui.search;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.util.SearchHelper;

import java.util.List;

/**
 * The suggestion list of the search screen (SearchActivity's main fragment): for the query text so
 * far it lists the matching tags, notebooks, notes and searches, and with no text the recent and
 * saved searches. A tap opens the note, or runs the search (SearchItemClickListener).
 */
public class SearchListFragment extends EvernoteFragment {
    static final TaggedLogger LOGGER = TaggedLogger.forClass(SearchListFragment.class);

    SearchActivity searchHost;
    ListView listView;
    private SearchResultsAdapter adapter;
    /** Where the search was opened from (the SEARCH_CONTEXT extra); 5 is a notebook or tag scope. */
    int launchedFrom = -1;
    /** In a scope (launchedFrom 5): 1 for the notebook, 2 for the tag named scopeName. */
    int scopeType;
    String scopeName;
    /** The search runs inside a linked notebook. */
    boolean isLinkedSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchHost = (SearchActivity) mActivity;
        Bundle args = getArguments();
        if (args != null) {
            launchedFrom = args.getInt("SEARCH_CONTEXT", -1);
            scopeName = args.getString("SEARCH_CONTEXT_QUERY");
        }
        listView = new ListView(mActivity);
        adapter = new SearchResultsAdapter(mActivity, null, SearchResultsAdapter.ListItemType.IMAGE_PREFIXED_LIST_ITEM, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SearchItemClickListener(this, null));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                searchHost.onScrollChanged(scrollState, view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        refresh();
        return listView;
    }

    /** Lists the suggestions for the host's query text. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        String text = searchHost.getExtraKey();
        Uri uri = !Boolean.TRUE.equals(searchHost.isValidQuery(text)) ? NoteProviderUris.SearchFilters.searchFilters
                : Uri.withAppendedPath(NoteProviderUris.SearchFilters.searchFilters, text);
        Cursor cursor = null;
        try {
            cursor = getAccount().getNotebookProvider().query(uri, null, null, null, null);
        } catch (Exception e) {
            LOGGER.error("refresh(): suggestions failed", e);
        }
        adapter.setQuery(text == null ? "" : text);
        adapter.swapCursor(cursor);
    }

    /**
     * Runs a search: a query that is a single tag or notebook term opens that tag's or notebook's
     * note list (looked up off the UI thread), any other query opens its results.
     */
    static void openSearch(SearchListFragment fragment, String query, Bundle extras) {
        List<String> terms = SearchHelper.parseSearchTerms(query);
        if (terms.size() == 1) {
            String term = terms.get(0).replace("\"", "").trim();
            if (term.startsWith("tag:")) {
                new Thread(new OpenTagRunnable(fragment, term.substring("tag:".length()), extras)).start();
                return;
            }
            if (term.startsWith("notebook:")) {
                new Thread(new OpenNotebookRunnable(fragment, term.substring("notebook:".length()), extras)).start();
                return;
            }
        }
        fragment.searchHost.doSearch(extras);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.closeCursor();
        }
        super.onDestroyView();
    }
}
