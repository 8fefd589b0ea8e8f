package com.evernote.ui;

/**
 * The search screen (the search key and EvernoteFragment.openSearchWithContext open it, with the
 * SEARCH_CONTEXT and SEARCH_CONTEXT_QUERY extras). In refine mode it shows the refine panel
 * (RefineSearchFragment) as its current fragment, which keeps the toolbar's home icon.
 */
public class SearchActivity extends EvernoteFragmentActivity {

    /** The refine panel is shown. */
    public boolean isRefineMode;
    /** The fragment shown now. */
    public EvernoteFragment currentFragment;
}
