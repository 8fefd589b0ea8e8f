/*
 * Contract for a refine-search screen: it turns a chosen refine item into a filter object and
 * applies the chosen notebook, linked-notebook, tag, location and date parameters.
 */
package com.evernote.ui.search;

import com.evernote.ui.SearchActivity;

import java.util.ArrayList;

public interface SearchFilterCallback {

    Object createFilter(RefineSearchFragment.RefineItem refineItem);

    void applySearchParams(SearchActivity.NotebookParam notebookParam, ArrayList<String> linkedNotebookGuids, ArrayList<String> notebookGuids, ArrayList<String> tags, SearchActivity.LocationParam locationParam, ArrayList<SearchActivity.DateParam> dateParams);

}
