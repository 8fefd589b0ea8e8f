package com.evernote.ui.search;

import com.evernote.ui.EvernoteFragment;

/**
 * The panel of a search's refinements (SearchActivity shows it in refine mode, in place of the
 * results); while it is shown the toolbar keeps its home icon to go back to the results.
 */
public class RefineSearchFragment extends EvernoteFragment {

    /** One entry of the refine panel, which SearchFilterCallback.createFilter turns into a filter. */
    public static class RefineItem {
    }
}
