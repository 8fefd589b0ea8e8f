/*
 * Search contract: run or clear a query, show or hide search, and get match index and count
 * through a listener.
 */
package com.evernote.note.composer.richtext;

public interface FindListener {

    interface FindResultListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    void clearSearch();

    void search(String query);

    void setFindResultListener(FindResultListener findResultListener);

    void setSearchVisible(boolean visible);
}
