/*
 * Backs a recipient suggestion list. The first non-empty query asks the provider for recipients,
 * and later queries filter the fetched list in memory on the calling thread. setQuery computes a
 * new list into ResultFilter.filtered without showing it; notifyResults or a posted runnable then
 * copies it into filteredItems, which getCount, getItem and getView read. Filtered lists are
 * cached by lower-cased query, so a longer query can start from the list of its longest cached
 * prefix. Fetched results arrive through onResultsFetched and are applied on the main thread,
 * where the cache is reset.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.sources.ProviderType;
import com.evernote.messaging.recipient.sources.RecipientProvider;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.AppLocator;
import com.evernote.util.ListUtils;
import com.evernote.util.StringHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecipientSuggestionAdapter extends BaseAdapter implements RecipientFilter, RecipientQueryHandler {
    protected static final TaggedLogger LOG = new TaggedLogger(RecipientSuggestionAdapter.class.getSimpleName(), null);
    /**
     * Read once when the class loads and gates most debug logging, though some LOG calls run
     * regardless of it.
     */
    protected static final boolean DEBUG = AppLocator.features().isDebug();
    protected Context context;
    protected String query;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sentinel compared by identity in setQuery: while results is still this object and no query
     * was set before, nothing has been fetched, so the provider is asked.
     */
    private List<RecipientItem> emptyList = new ArrayList<>();
    protected List<RecipientItem> results = emptyList;
    protected List<RecipientItem> filteredItems = new ArrayList<>();
    private List<RecipientItem> sourceList = new ArrayList<>();
    /**
     * Maps a lower-cased query to its filtered list; emptied when new results arrive or the source
     * items change.
     */
    protected HashMap<String, List<RecipientItem>> cache = new HashMap<>();
    protected RecipientProvider provider;
    protected final Set<Integer> recipientUserIds;
    private LayoutInflater inflater;
    private ResultFilter filter = new ResultFilter();
    private int highlightColor;
    private int layoutResId;

    public RecipientSuggestionAdapter(Context context, ProviderType providerType, Set<Integer> recipientUserIds, int layoutResId) {
        this.context = context;
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.provider = providerType.getProvider();
        // This set is shared with the caller and changed by empty-query filtering: every listed
        // photoId is added to it, so items seen earlier are hidden later.
        this.recipientUserIds = recipientUserIds;
        if (this.recipientUserIds == null) {
            throw new IllegalArgumentException("recipientUserIds can't be null");
        }
        this.highlightColor = context.getResources().getColor(R.color.new_evernote_green);
        this.layoutResId = layoutResId;
    }

    /**
     * Takes the monitor and calls setQuery with force false and no source items; setQuery is
     * itself synchronized, so the lock is simply re-entered. Returns false only when the call
     * started a provider fetch.
     */
    public boolean filterWithQuery(String query) {
        boolean fetched;
        synchronized (this) {
            fetched = setQuery(query, false, null);
        }
        return fetched;
    }

    public ResultFilter getFilter() {
        return this.filter;
    }

    @Override
    public synchronized boolean setQuery(String query, boolean force, List<RecipientItem> sourceItems) {
        boolean wasClear = true;
        // A null or empty query without force clears: ResultFilter then leaves filtered null,
        // which is applied as an empty list.
        if (force || !TextUtils.isEmpty(query)) {
            String lastQuery = this.query;
            this.query = query == null ? null : query.toLowerCase();
            if (sourceItems != null) {
                boolean different;
                try {
                    // Same size plus containment counts as unchanged; if the list is modified by
                    // another thread during the scan, it is treated as different.
                    different = sourceItems.size() != this.sourceList.size() || !this.sourceList.containsAll(sourceItems);
                } catch (ConcurrentModificationException e) {
                    different = true;
                }
                if (different) {
                    this.sourceList = new ArrayList<>(sourceItems);
                    // Any change of source items drops every cached list.
                    this.cache.clear();
                }
            }
            // Only the first query after construction fetches. Example: results still emptyList
            // and lastQuery null with query "an" starts queryRecipients and returns false. While
            // that fetch is pending, later queries filter the still empty list, and
            // onResultsFetched refilters for the current query.
            if (this.results == this.emptyList && lastQuery == null) {
                if (DEBUG) {
                    LOG.debug("Fetching new results force: " + force + " query:" + query, null);
                }
                this.provider.queryRecipients(this.context, ViewUtils.getAccountFromContext(this.context), query, this);
                wasClear = false;
            } else {
                if (DEBUG) {
                    LOG.debug("Updating results", null);
                }
                // force becomes the refresh flag, which only matters for an empty query: it
                // rebuilds the unfiltered list instead of clearing it.
                this.filter.filter(query, false, force);
            }
        } else {
            if (DEBUG) {
                LOG.debug("Clearing results", null);
            }
            this.query = null;
            // query is null or empty here, so with refresh false the filter stores null.
            this.filter.filter(query, false, false);
        }
        return wasClear;
    }

    @Override
    public synchronized void notifyResults(boolean empty) {
        this.filter.applyResults(this.filter.filtered, empty);
    }

    /**
     * Called by the provider with its results. All state changes are posted to the main thread
     * through the handler, outside this object's lock, so they may run after further setQuery
     * calls.
     */
    public void onResultsFetched(RecipientProvider provider, String query, final List<RecipientItem> results) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                RecipientSuggestionAdapter.this.results = results;
                // Old cache entries were filtered from the previous results, so they are dropped.
                RecipientSuggestionAdapter.this.cache.clear();
                RecipientSuggestionAdapter.LOG.debug(new StringBuilder("Finished fetching, all items now contain #items: ").append(RecipientSuggestionAdapter.this.results.size()).toString(), null);
                if (!TextUtils.isEmpty(query)) {
                    // If the fetched query is still the current one, the fetched items are
                    // appended to what is shown and cached under that query. Otherwise the current
                    // query is filtered anew, and its result is posted for the main thread.
                    if (query.equalsIgnoreCase(RecipientSuggestionAdapter.this.query)) {
                        RecipientSuggestionAdapter.this.filteredItems.addAll(results);
                        RecipientSuggestionAdapter.this.cache.put(query, new ArrayList<>(RecipientSuggestionAdapter.this.filteredItems));
                    } else {
                        RecipientSuggestionAdapter.this.getFilter().filter(RecipientSuggestionAdapter.this.query, true, false);
                    }
                }
                RecipientSuggestionAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (ListUtils.isIndexValid(position, this.filteredItems)) {
            return this.filteredItems.get(position);
        }
        // An out-of-range position yields a new empty RecipientItem rather than null or an
        // exception.
        return new RecipientItem();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it was bound before, since binding tags it with its
        // RecipientItem; any other view is inflated from layoutResId.
        if (convertView == null || !(convertView.getTag() instanceof RecipientItem)) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
        }
        AvatarImageView avatar = (AvatarImageView) convertView.findViewById(R.id.avatars);
        ImageView profileBadge = (ImageView) convertView.findViewById(R.id.recipient_profile_photo_badge);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.recipient_name);
        TextView emailTextView = (TextView) convertView.findViewById(R.id.recipient_email);
        // For a position outside filteredItems, the view is returned without rebinding and keeps
        // whatever it showed.
        if (ListUtils.isIndexValid(position, this.filteredItems)) {
            RecipientItem recipientItem = this.filteredItems.get(position);
            convertView.setTag(recipientItem);
            if (!TextUtils.isEmpty(recipientItem.avatarUrl)) {
                boolean validAvatar = avatar.loadAvatar(Uri.parse(recipientItem.avatarUrl), AvatarSize.LARGE.getWidthPx());
                // Clears the image when loading fails, so a recycled view does not keep the
                // previous avatar.
                if (!validAvatar) {
                    avatar.setImageDrawable(null);
                }
            } else {
                avatar.setImageDrawable(null);
            }
            String name = recipientItem.name;
            nameTextView.setText(name);
            // Highlights the first case-insensitive occurrence of the query, unless there is no
            // query or the provider marks the item pre-filtered. Example: name "Anna Lee" and
            // query "lee" give index 5, so characters 5 to 8 take highlightColor.
            if (!(this.query == null || this.provider.isPreFiltered(recipientItem))) {
                int matchIndex = StringHelper.indexOfIgnoreCase(name, this.query);
                if (matchIndex != -1) {
                    SpannableString span = new SpannableString(name);
                    span.setSpan(new ForegroundColorSpan(this.highlightColor), matchIndex, this.query.length() + matchIndex, 0);
                    nameTextView.setText(span);
                }
            }
            int iconResId = 0;
            // Only source ordinals 0 and 5 have a badge icon; any other source hides the badge.
            switch (recipientItem.source.ordinal()) {
                case 0:
                    iconResId = R.drawable.ic_identifier_evernote;
                    break;
                case 5:
                    iconResId = R.drawable.ic_identifier_linkedin;
                    break;
            }
            if (iconResId != 0) {
                profileBadge.setImageResource(iconResId);
                profileBadge.setVisibility(View.VISIBLE);
            } else {
                profileBadge.setVisibility(View.GONE);
            }
            // extra is shown whenever it is non-null, even if it is empty.
            if (recipientItem.extra != null) {
                emailTextView.setVisibility(View.VISIBLE);
                emailTextView.setText(recipientItem.extra);
            } else {
                emailTextView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the list from the last filter call until applyResults copies it into the adapter:
     * filter computes and applyResults publishes.
     */
    private class ResultFilter {
        protected List<RecipientItem> filtered;
        /**
         * Posted to the main handler when filter is asked to post results; it publishes the list
         * with a data-set change.
         */
        private Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                ResultFilter.this.applyResults(ResultFilter.this.filtered, true);
            }
        };

        /**
         * Null stands for no results and becomes a fresh empty list. Otherwise the list itself,
         * not a copy, becomes filteredItems, so it can be the same object as a cache entry.
         */
        protected void applyResults(List<RecipientItem> filtered, boolean notify) {
            if (filtered != null) {
                if (RecipientSuggestionAdapter.DEBUG) {
                    RecipientSuggestionAdapter.LOG.debug(new StringBuilder("Finished filtering, adding the following number of items: ").append(filtered.size()).toString(), null);
                }
                RecipientSuggestionAdapter.this.filteredItems = filtered;
            } else {
                RecipientSuggestionAdapter.this.filteredItems = new ArrayList<>();
            }
            if (notify) {
                RecipientSuggestionAdapter.this.notifyDataSetChanged();
            }
        }

        public void filter(CharSequence constraint, boolean postResults, boolean refresh) {
            List<RecipientItem> newFiltered = null;
            if (TextUtils.isEmpty(constraint)) {
                // An empty constraint without refresh leaves newFiltered null, which clears the
                // list. With refresh, the cached entry for the empty key is used if present;
                // otherwise all results are listed once, skipping items whose non-zero photoId is
                // already in recipientUserIds.
                if (refresh) {
                    newFiltered = RecipientSuggestionAdapter.this.cache.get("");
                    if (newFiltered == null) {
                        List<RecipientItem> source = RecipientSuggestionAdapter.this.results;
                        newFiltered = new ArrayList<>(RecipientSuggestionAdapter.this.results.size());
                        for (RecipientItem item : source) {
                            if (item.photoId != 0 && RecipientSuggestionAdapter.this.recipientUserIds.contains(Integer.valueOf(item.photoId))) {
                                continue;
                            }
                            // Each listed id, zero included, is recorded in the shared set. A
                            // later item with the same non-zero photoId is therefore skipped, and
                            // the caller's set holds the ids now shown.
                            RecipientSuggestionAdapter.this.recipientUserIds.add(Integer.valueOf(item.photoId));
                            newFiltered.add(item);
                        }
                    }
                }
            } else {
                long startTime = System.currentTimeMillis();
                List<RecipientItem> cachedResults;
                String query = constraint.toString().toLowerCase();
                String cacheKey = null;
                int maxLength = 0;
                // Start from the longest cached query that the new query extends
                for (String key : RecipientSuggestionAdapter.this.cache.keySet()) {
                    // A key must be longer than zero characters to win, so an empty key is never
                    // chosen. Example: with keys "a" and "an", query "ann" picks "an"; query "bob"
                    // picks neither and scans all results.
                    if (query.startsWith(key) && key.length() > maxLength) {
                        maxLength = key.length();
                        cacheKey = key;
                    }
                }
                if (cacheKey == null) {
                    cachedResults = RecipientSuggestionAdapter.this.results;
                } else {
                    cachedResults = RecipientSuggestionAdapter.this.cache.get(cacheKey);
                }
                newFiltered = cachedResults;
                // An exact cache hit reuses the stored list without rescanning.
                if (cacheKey == null || !cacheKey.equalsIgnoreCase(query)) {
                    // Names matching at the start or by e-mail come first, then matches at a word start
                    List<RecipientItem> exactList = new ArrayList<>();
                    List<RecipientItem> matchList = new ArrayList<>();
                    Set<Integer> seenIds = new HashSet<>();
                    for (RecipientItem item : cachedResults) {
                        String name = item.name;
                        int nameIndex = StringHelper.indexOfIgnoreCase(name, query);
                        boolean matched;
                        // An item is dropped when its non-zero photoId equals the signed-in
                        // account's user id, or when its name lacks the query and the provider did
                        // not pre-filter it.
                        if ((item.photoId != 0 && ViewUtils.getAccountFromContext(RecipientSuggestionAdapter.this.context).getUserId() == item.photoId) || (!RecipientSuggestionAdapter.this.provider.isPreFiltered(item) && nameIndex == -1)) {
                            matched = false;
                        } else {
                            matched = true;
                        }
                        boolean emailMatched;
                        // An item not matched by name may still match when extra starts with the
                        // query, case ignored.
                        if (!matched && !TextUtils.isEmpty(item.extra)) {
                            int length = query.length();
                            if (length == 0) {
                                matched = false;
                            } else {
                                matched = StringHelper.regionMatchesIgnoreCase(item.extra, 0, query, 0, length);
                            }
                            emailMatched = matched;
                        } else {
                            emailMatched = false;
                        }
                        if (matched) {
                            // Skips items whose non-zero photoId is already a recipient or was
                            // kept earlier in this scan; items with photoId 0 are never
                            // deduplicated.
                            if (item.photoId != 0 && (RecipientSuggestionAdapter.this.recipientUserIds.contains(Integer.valueOf(item.photoId)) || seenIds.contains(Integer.valueOf(item.photoId)))) {
                                continue;
                            }
                            seenIds.add(Integer.valueOf(item.photoId));
                            // A match inside the name counts only at a word start, and such items
                            // go after the others. Example: for query "jo", "John Smith" (index 0)
                            // goes first, "Mary Jones" (index 5, space before) goes second, and
                            // "Mojo" (index 2, letter before) is dropped.
                            if (nameIndex > 0 && !emailMatched) {
                                if (StringHelper.isWhitespaceAt(name, nameIndex - 1)) {
                                    matchList.add(item);
                                }
                                continue;
                            }
                            exactList.add(item);
                        }
                    }
                    int exactMatchSize = exactList.size();
                    newFiltered = new ArrayList<>(exactMatchSize + matchList.size());
                    newFiltered.addAll(exactList);
                    newFiltered.addAll(matchList);
                    // Cached under the lower-cased query so that longer queries can start from it.
                    RecipientSuggestionAdapter.this.cache.put(query, newFiltered);
                }
                // Not guarded by DEBUG, so the timing is logged on every non-empty filter.
                RecipientSuggestionAdapter.LOG.debug(new StringBuilder("Time to query filter results ").append(RecipientSuggestionAdapter.this.provider.getName()).append(" =").append(System.currentTimeMillis() - startTime).toString(), null);
            }
            // Stored even when null. Nothing is shown until applyResults runs, either through the
            // posted runnable or later through notifyResults.
            this.filtered = newFiltered;
            if (postResults) {
                RecipientSuggestionAdapter.this.handler.post(this.notifyRunnable);
            }
        }
    }
}
