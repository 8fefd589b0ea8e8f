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
}
