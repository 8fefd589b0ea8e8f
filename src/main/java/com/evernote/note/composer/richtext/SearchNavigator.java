package com.evernote.note.composer.richtext;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.JsonBuilder;
import com.evernote.util.callback.Consumer;

import java.util.List;

import org.json.JSONArray;

public class SearchNavigator implements FindListener {

    /**
     * Logs under the RichTextComposerCe tag, not this class.
     */
    protected static final TaggedLogger log = TaggedLogger.forClass(RichTextComposerCe.class);

    protected String query;

    /**
     * The list of groups inside the document.
     */
    protected List<GroupItem> groups;

    /**
     * Index of the current entry in groups
     */
    protected int currentIndex;

    protected JSONArray json;

    protected int currentGroup;

    @Override
    public void setFindResultListener(FindListener.FindResultListener findResultListener) {

    }

    @Override
    public void clearSearch() {
        // Always throws a NullPointerException.
        throw null;
    }

    @Override
    public void setSearchVisible(boolean searchVisible) {
        // Returns early when there are no results or no current entry.
        if (json == null || currentIndex == -1 || groups.isEmpty()) {
            // bail out when there is nothing to navigate
            return;
        }
        // current group
        final int group = groups.get(currentIndex).groupKey;

        // keep moving till we find the next group
        if (searchVisible) {
            int nextGroup;
            // Forward scan for the first entry whose groupKey differs from the current one. Runs
            // of the same group are skipped, so groups 1,1,2 from index 0 land on 2.
            for (int idx = currentIndex + 1; idx < groups.size(); idx++) {
                nextGroup = groups.get(idx).groupKey;
                if (group != nextGroup) {
                    currentGroup = nextGroup;
                    // Reaching a new group records it and then throws a NullPointerException.
                    // Finding none returns quietly.
                    throw null;
                }
            }
        } else { // the same, only in the other direction
            int nextGroup;
            for (int idx = currentIndex - 1; idx >= 0; idx--) {
                nextGroup = groups.get(idx).groupKey;
                if (group != nextGroup) {
                    currentGroup = nextGroup;
                    throw null;
                }
            }
        }
    }

    @Override
    public void search(String query) {
        // performSearch always throws, so the line after this call is never reached.
        performSearch(query, null, 0);
        throw null;
    }

    public void performSearch(String query, Consumer<Integer> callback, final int attemptNumber) {

        // null transforms into an empty query
        if (query == null) {
            query = "";
        }
        final JsonBuilder jsonBuilder = JsonBuilder.create();
        jsonBuilder.put("value", query);
        jsonBuilder.put("highlight", "none");
        // Passed as a string, not a number.
        jsonBuilder.put("limit", "999");

        this.query = query;
        // Always throws after storing the query.
        throw null;
    }

    /**
     * Entry of the groups list; groupKey identifies its group.
     */
    static class GroupItem {

        int groupKey;
    }
}
