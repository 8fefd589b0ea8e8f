/*
 * Suggests message threads as recipient candidates while the user types, ranking them by how a
 * lowercase query matches thread display names, participant names and email ids. filter loads
 * threads and participants from the message store, then filterRecipients builds an ordered list
 * plus a RecipientSuggestion per thread and stages both as pending. publishResults moves the
 * staged pair into the displayed state and refreshes the list, so filter must run before
 * publishResults. Results are cached per query and reused when a later query extends a cached one,
 * and changing the selected recipients clears that cache. getView binds rows from the displayed
 * suggestions, loading thread items asynchronously when the inherited caches lack them.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.RecipientSuggestion;
import com.evernote.messaging.recipient.sources.ProviderType;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ResultsListener;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.StringHelper;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuggestedRecipientAdapter extends MessageThreadListAdapter implements ResultsListener {
    /**
     * Gates the per-row fetch debug logging in getView.
     */
    private static final boolean featureEnabled = AppLocator.features().isDebugEnabled();
    private static final TaggedLogger LOG;
    static {
        String sLogString = SuggestedRecipientAdapter.class.getSimpleName();
        LOG = new TaggedLogger(sLogString, null);
    }

    /**
     * Written by filterRecipients and handed to displayedResults in publishResults; null once
     * published.
     */
    private Map<ThreadInfo, RecipientSuggestion> pendingResults;
    /**
     * Suggestion per listed thread, read by getItem and bindThreadItem; keyed by the same
     * ThreadInfo objects held in the list.
     */
    protected Map<ThreadInfo, RecipientSuggestion> displayedResults = new HashMap<>();
    protected List<ThreadInfo> pendingItems;
    /**
     * Lowercased copy of the latest query, used for highlighting and to decide whether a row's
     * main text must be rebound.
     */
    private String lastQuery;
    /**
     * All threads from the message store, loaded once by filter or set once by setThreads; later
     * calls leave it unchanged.
     */
    private List<ThreadInfo> threads;

    /**
     * Lets filter post list updates to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recipients already chosen; a thread matched by display name or by a group participant is
     * kept only if its participants cover all of them.
     */
    private List<RecipientItem> selectedRecipients = new ArrayList<>();

    /**
     * Lowercase query mapped to its ordered threads and suggestions; entries are valid only for
     * the current selection, so a selection change clears the map.
     */
    private Map<String, FilterResult> filterCache = new HashMap<>();
    /**
     * Resolved names keyed by participant id and contact type, so each unnamed participant is
     * looked up once.
     */
    private Map<Pair<String, Integer>, String> nameCache = new HashMap<>();
    /**
     * Caller's set of user ids already suggested; filterRecipients adds to it, so each non-zero
     * user id yields at most one single-participant suggestion.
     */
    private final Set<Integer> addedIds;
    private boolean subTextHidden;
    private int currentUserId;
    /**
     * While false, single-participant threads can match only through their display name.
     */
    private boolean singleRecipientMode = false;
    /**
     * Cap applied by getCount; Integer.MAX_VALUE means no limit.
     */
    private int maxCount = Integer.MAX_VALUE;

    private int highlightColor;

    /**
     * Turns off the base list's headers, swipe and selection, and reads the highlight color once.
     * addedIds is kept by reference and mutated during filtering.
     */
    public SuggestedRecipientAdapter(Context context, AbstractAccount account, Set<Integer> addedIds) {
        super(context, account, null, null);
        this.addedIds = addedIds;
        this.currentUserId = MessagingHub.getCurrentUserId();
        this.headersEnabled = false;
        this.swipeEnabled = false;
        this.selectionEnabled = false;
        this.highlightColor = context.getResources().getColor(R.color.new_evernote_green);
    }

    /**
     * Appends a RecipientItem for the identity's contact and skips identities that have none. For
     * Evernote contacts the id is parsed into photoId, which containsAllSelected later compares
     * with participant user ids; Integer.parseInt throws NumberFormatException on a non-numeric
     * id.
     */
    private void addIdentityItem(List<RecipientItem> ids, ContactIdentity id) {
        Contact c = id.contact;
        if (c != null) {
            RecipientItem ri = new RecipientItem(ProviderType.Identities.getProvider(),
                    c.getName(), c.getId(), c.getType());
            if (c.getType() == ContactType.EVERNOTE) {
                ri.photoId = Integer.parseInt(c.getId());
            }
            ri.avatarUrl = c.getPhotoUrl();
            ids.add(ri);
        }
    }

    /**
     * With no reason, every identity of the thread goes into identities. With a reason, its name
     * is resolved, the identity whose id and type equal the reason's becomes matchedIdentity, and
     * the rest fill identities. Identities are converted from participants once per thread id and
     * cached in threadIdentities.
     */
    private RecipientSuggestion buildSuggestion(final ThreadInfo info, final ThreadParticipant reason,
                                                final List<ThreadParticipant> participants) {
        final RecipientSuggestion s = new RecipientSuggestion();
        //Prefill participants with all but the one that matched
        int size = participants.size();
        // Capacity leaves out the matched participant; for example, four participants and a reason
        // give room for three.
        if (reason != null) {
            size--;
        }
        s.identities = new ArrayList<>(size);

        List<ContactIdentity> ids = threadIdentities.get(info.id);
        if (ids == null) {
            ids = MessagingHub.getMessageStore().toContactIdentities(participants);
            if (ids != null) {
                threadIdentities.put(info.id, ids);
            }
        }
        if (reason == null) {
            //All
            if (ids != null) {
                s.identities.addAll(ids);
            }
        } else {
            resolveParticipantName(s, reason);
            // A null conversion result is iterated as an empty list, which leaves matchedIdentity
            // unset.
            for (ContactIdentity id : ids == null ? Collections.<ContactIdentity>emptyList() : ids) {
                if (id.contact.getId() != null
                        && id.contact.getId().equals(reason.id)
                        && id.contact.getType().getValue() == reason.type) {
                    s.matchedIdentity = id;
                } else {
                    s.identities.add(id);
                }
            }
        }
        return s;
    }

    /**
     * Matches the lowercased query against the candidate threads and stages the ordered list and
     * per-thread suggestions in pendingItems and pendingResults without touching the view. Threads
     * fall into three ranks: exact, for single-participant threads whose participant name starts
     * with the query or whose email starts with it; starting, for a display name or group
     * participant starting with the query; and partial, for a match at the start of a later word.
     */
    private void filterRecipients(final String query) {
        final long start = System.currentTimeMillis();
        final HashMap<ThreadInfo, RecipientSuggestion> highlights;
        final List<ThreadInfo> sourceItems;

        final String lowercase = query.toLowerCase();
        String bestMatch = null;
        int bestMatchLength = 0;

        //Find the longest cached query this query starts with
        for (String key : filterCache.keySet()) {
            // Picks the longest cached key that prefixes the query. For example, with keys "a" and
            // "an", the query "ann" scans only the threads found for "an" instead of all threads.
            if (lowercase.startsWith(key) && key.length() > bestMatchLength) {
                bestMatchLength = key.length();
                bestMatch = key;
            }
        }
        final FilterResult pre = bestMatch == null ? null : filterCache.get(bestMatch);
        final List<ThreadInfo> items = pre == null ? threads : pre.threads;
        final ArrayList<ThreadInfo> copy = new ArrayList<ThreadInfo>(items);

        // Contact type value for email; only email participants are matched by id prefix.
        final int EMAILID = ContactType.EMAIL.getValue();

        // The same query is already cached, so its list and suggestions are reused unchanged.
        if (bestMatch != null && bestMatch.equalsIgnoreCase(lowercase)) {
            //quick cache hit
            highlights = pre.highlights;
            sourceItems = pre.threads;
        } else {
            // Fresh scan; the three lists collect exact, starting and partial matches and are
            // concatenated in that order.
            highlights = new HashMap<>();
            final ArrayList<ThreadInfo> exact = new ArrayList<>();
            final ArrayList<ThreadInfo> starting = new ArrayList<>();
            final ArrayList<ThreadInfo> matching = new ArrayList<>();

            boolean failed;
            ThreadInfo item;
            List<ThreadParticipant> participants;
            for (int i = 0; i < copy.size(); i++) {
                item = copy.get(i);

                participants = threadParticipants.get(item.id);
                if (participants == null) {
                    continue; //Cannot match on a thread without any participants
                }
                //true while the selected recipients are not known to be part of this thread
                failed = !selectedRecipients.isEmpty();
                // failed stays true until containsAllSelected confirms the thread covers the
                // selection; with no selection it starts false and the check is skipped.
                RecipientSuggestion s = null;

                //Position of the match in the thread display name
                int start1 = -1;
                String displayName = item.displayName;

                //1. Thread display name match
                if (!TextUtils.isEmpty(item.displayName)) {
                    // Case-insensitive position of the query in the display name; for example,
                    // "Team Alpha" with "alp" gives 5.
                    start1 = StringHelper.indexOfIgnoreCase(item.displayName, lowercase);
                    if (start1 != -1) {
                        if (failed) {
                            failed = !containsAllSelected(participants);
                            if (failed) {
                                // Skips only this thread, which lacks the selected recipients;
                                // later threads are still considered.
                                continue;
                            }
                        }
                        //Add suggested contacts from thread recipients
                        s = buildSuggestion(item, null, participants);

                        //Display name starts with the query
                        if (start1 == 0) {
                            starting.add(item);
                            highlights.put(item, s);
                            // A display name that starts with the query ranks the thread as
                            // starting without scanning its participants.
                            continue;
                        }
                        //Highlight display name if the query starts any of its words
                        if (start1 > 0 && StringHelper.isWhitespaceAt(displayName, start1 - 1)) {
                            // With "Team Alpha" and "alp", start1 stays 5 because index 4 is a
                            // space, so the thread is at least a partial match. With "lph" the
                            // position is 6, after a letter, so start1 resets to -1.
                            highlights.put(item, s);
                        } else {
                            //reset start1 if not at the start of a word
                            start1 = -1;
                        }
                    }
                }

                //2. Thread participants
                boolean idMatchesStart = false;
                // Looks for a matching participant, skipping the current user; a later match may
                // replace s and the highlight set by the display-name step.
                for (ThreadParticipant p : participants) {
                    if (p.userId == currentUserId) {
                        continue;
                    }
                    // A null name matches as empty, and an id is considered only for email
                    // participants.
                    final String name = p.name != null ? p.name : "";
                    final String contactId = (p.type == EMAILID) ? p.id : "";
                    int start2 = StringHelper.indexOfIgnoreCase(name, lowercase);
                    if (start2 == -1) {
                        //Contact ID, does it start with, for emails ONLY
                        if (!TextUtils.isEmpty(contactId)) {
                            int length = lowercase.length();
                            // An empty query never counts as an id match; otherwise the email must
                            // begin with the query, ignoring case.
                            idMatchesStart = length != 0 && StringHelper.regionMatchesIgnoreCase(contactId, 0, lowercase, 0, length);
                        } else {
                            idMatchesStart = false;
                        }
                        if (!idMatchesStart) {
                            continue;
                        }
                    }
                    // A single-participant thread is suggested from here only in
                    // singleRecipientMode with nothing selected; otherwise the participant scan
                    // stops.
                    if (participants.size() == 1) {
                        if (!singleRecipientMode || !selectedRecipients.isEmpty()) {
                            break;
                        }
                        boolean match = true;
                        //Unique recipients
                        if (addedIds != null) {
                            // With an addedIds set, user id 0 always matches, an id already
                            // present is suppressed, and a new id is recorded so later threads
                            // with the same user are dropped.
                            if (p.userId == 0) {
                                match = true;
                            } else if (addedIds.contains(p.userId)) {
                                match = false;
                            } else {
                                addedIds.add(p.userId);
                                match = true;
                            }
                        }
                        if (match) {
                            // Replaces any display-name suggestion with one whose matchedIdentity
                            // is the thread's first identity and whose subtitle is the thread name
                            // as HTML.
                            s = new RecipientSuggestion();
                            resolveParticipantName(s, p);
                            //add resolved contact
                            List<ContactIdentity> ids = threadIdentities.get(item.id);
                            if (ids == null) {
                                ids = MessagingHub.getMessageStore().toContactIdentities(participants);
                                if (ids != null) {
                                    threadIdentities.put(item.id, ids);
                                }
                            }
                            if (ids != null && !ids.isEmpty()) {
                                s.matchedIdentity = ids.get(0);
                            }
                            s.subtitleHtml = item.name;
                            highlights.put(item, s);

                            // Carries the name position into ranking, so a name starting with the
                            // query makes this thread exact.
                            start1 = start2;
                        }
                    } else {
                        // In a group thread, a participant match still requires the thread to hold
                        // every selected recipient; one failed check ends the scan of this thread.
                        if (failed) {
                            failed = !containsAllSelected(participants);
                            if (failed) {
                                break; //done with match on this
                            }
                        }
                        //Name match at the start of a word ranks the thread
                        if (start2 == 0
                                || start2 > 0 && StringHelper.isWhitespaceAt(name, start2 - 1)) {
                            // start1 takes the participant position only at a word start, so a
                            // mid-word name match builds a suggestion without ranking the thread.
                            start1 = start2;
                        }

                        s = buildSuggestion(item, p, participants);

                        highlights.put(item, s);
                    }

                    // A name that starts with the query cannot be improved on, so later
                    // participants are not checked.
                    if (s != null && start2 == 0) {
                        //do not search for better match in this thread
                        break;
                    }
                }

                if (s != null) {
                    // A start1 of -1 with no id match drops the thread and a positive start1 is
                    // partial. A zero start1 or an id prefix is exact for a single-participant
                    // thread and starting otherwise.
                    if (start1 != 0 && !idMatchesStart) {
                        if (start1 != -1) {
                            //only partial match
                            matching.add(item);
                        }
                    } else if (participants.size() == 1) {
                        exact.add(item);
                    } else {
                        starting.add(item);
                    }
                }
            }

            // The concatenation order is the display order: exact, then starting, then partial
            // matches. The result is cached under the lowercase query.
            int size = exact.size() + starting.size() + matching.size();
            sourceItems = new ArrayList<ThreadInfo>(size);
            sourceItems.addAll(exact);
            sourceItems.addAll(starting);
            sourceItems.addAll(matching);
            filterCache.put(lowercase, new FilterResult(sourceItems, highlights));
        }

        LOG.debug("Time to filter: " + (System.currentTimeMillis() - start) + "ms", null);

        // Only stages the results; publishResults applies them to the list.
        pendingResults = highlights;
        pendingItems = sourceItems;
    }

    /**
     * Takes the participant's own name, falling back to nameCache and then to the thread info
     * source with the unknown-user string as default. The resolved name is also written back into
     * the participant, so later calls for it skip the lookup.
     */
    private void resolveParticipantName(final RecipientSuggestion s, final ThreadParticipant p) {
        String name = p.name;
        if (TextUtils.isEmpty(name)) {
            Pair<String, Integer> key = new Pair<String, Integer>(p.id, p.type);
            name = nameCache.get(key);
            if (name == null) {
                MessageThreadInfoSource.UserIdentifier uId = new MessageThreadInfoSource.UserIdentifier();
                uId.id = p.id;
                uId.serviceType = ContactType.findByValue(p.type);
                MessageThreadInfoSource source = MessagingHub.getThreadInfoSource();
                name = source.getUserDisplayName(uId, source.context.getString(R.string.unknown_evernote_user));
                nameCache.put(key, name);
            }
        }
        p.name = name;
        s.name = name;
    }

    /**
     * Counts selected recipients found among the participants. A recipient with a positive photoId
     * matches by user id; otherwise it needs an equal source value and type and an equal contact
     * id. Returns true only when every selected recipient matched, so an empty selection always
     * passes.
     */
    private boolean containsAllSelected(final List<ThreadParticipant> participants) {
        int match = 0;
        for (RecipientItem selected : selectedRecipients) {
            for (ThreadParticipant p : participants) {
                int photoId = selected.photoId;
                if (photoId > 0 ? photoId == p.userId
                        : selected.source.getValue() == p.type && selected.contactId.equals(p.id)) {
                    match++; //break and check next recipient
                    break;
                }
            }
        }
        return match == selectedRecipients.size();
    }

    @Override
    public boolean filter(final String query, boolean force, List<RecipientItem> selected) {
        try {
            if (threads == null) {
                threads = MessagingHub.getMessageStore().queryThreads("");
            }
            if (threadParticipants.isEmpty()) { //Ensure initiated
                try {
                    threadParticipants = MessagingHub.getMessageStore().getThreadParticipants();
                } catch (Exception e) {
                    LOG.error("Failed to get thread participants", e);
                }
            }

            lastQuery = query == null ? null : query.toLowerCase();
            //Check if only the recipients have changed (no query)
            if (selected != null) {
                // The selection counts as changed when its size differs, an item is missing, or
                // the comparison hit a concurrent modification. A change replaces the buffered
                // copy and clears filterCache.
                boolean updated = true;
                try {
                    if (selected.size() == selectedRecipients.size()
                            && selectedRecipients.containsAll(selected)) {
                        //skip update of selected
                        updated = false;
                    }
                } catch (ConcurrentModificationException ex) {
                    updated = true;
                }
                //buffer selected items
                if (updated) {
                    selectedRecipients = new ArrayList<>(selected);
                    filterCache.clear();
                }
            }

            if (TextUtils.isEmpty(query)) {
                // The Handler runs this on the main looper, so the list is cleared on the UI
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<ThreadInfo> items = Collections.emptyList();
                        updateItems(items, false, true);
                        displayedResults = Collections.emptyMap();
                    }
                });
            } else {
                filterRecipients(query);
            }
        } catch (Throwable e) {
            LOG.error("Couldn't load suggested threads for autocomplete", e);
        }
        return true;
    }

    @Override
    public void publishResults(boolean animate) {
        // Each staged part is applied once and then dropped, so a call with nothing newly staged
        // leaves the display unchanged.
        if (pendingResults != null) {
            displayedResults = pendingResults;
            pendingResults = null;
        }
        if (pendingItems != null) {
            updateItems(pendingItems, false, animate);
            pendingItems = null;
        }
    }

    @Override
    public int getCount() {
        // For example, 12 rows with setMaxCount(5) report 5.
        final int count = super.getCount();
        return maxCount < count ? maxCount : count;
    }

    @Override
    public Object getItem(final int position) {
        final Object item = super.getItem(position);
        if (!(item instanceof ThreadInfo)) {
            return null;
        }

        RecipientSuggestion s = displayedResults.get(item);
        if (s == null) {
            return null;
        }
        SuggestionItem si = new SuggestionItem((ThreadInfo) item);

        //First is always the best matching identity
        List<ContactIdentity> ids = s.identities;
        List<RecipientItem> items;
        if (ids == null) {
            items = new ArrayList<>(1);
            if (s.matchedIdentity != null) {
                addIdentityItem(items, s.matchedIdentity);
            }
        } else {
            items = new ArrayList<>(ids.size() + 1);
            if (s.matchedIdentity != null) {
                addIdentityItem(items, s.matchedIdentity);
            }
            for (ContactIdentity i : ids) {
                addIdentityItem(items, i);
            }
        }
        si.items = items;

        return si;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LOG.debug("getView: " + position, null);

        ViewHolder holder;

        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.message_recipient_thread_item, parent, false);
            holder = new ViewHolder();
            holder.mainText = (TextView) convertView.findViewById(R.id.main_text);
            // ViewTag records the text and query last shown, so bindThreadItem can skip setting
            // the same text again.
            holder.mainText.setTag(new ViewTag());
            holder.subText = (TextView) convertView.findViewById(R.id.sub_text);
            holder.subTextNames = (ThreadUserInfoView) convertView.findViewById(R.id.sub_text_names);
            holder.subTextNames.setMaxLines(2);
            holder.avatars = (AvatarsGroupLayout) convertView.findViewById(R.id.avatars);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ThreadInfo t = threadList.get(position);
        if (t == null) {
            return convertView;
        }

        MessageThreadListAdapter.ThreadKey key = new MessageThreadListAdapter.ThreadKey(t.expanded, t.id);

        // Recorded before any async work so callbacks can tell whether this holder still shows
        // thread t.
        final boolean threadChanged = holder.threadId != t.id;
        holder.threadId = t.id;
        boolean needToFetch;
        if (t.expanded && !t.visible) {
            needToFetch = true;
        } else {
            needToFetch = threadItems.get(t.id) == null
                    || threadParticipants.get(t.id) == null
                    || threadIdentities.get(t.id) == null
                    || threadIdentities.get(t.id).isEmpty();

            if (!needToFetch) {
                //Bind immediately when available in memory.
                bindThreadItem(holder, t, threadItems.get(t.id));
            }
        }

        if (needToFetch) {
            // True when pendingLoads has no entry for this key, which decides below whether to
            // start a task or only mark the row as loading.
            final boolean loadingThreadItem = pendingLoads.get(key) == null;
            final ViewHolder holder2 = holder;
            MessageThreadListAdapter.ThreadItemCallback cb = new MessageThreadListAdapter.ThreadItemCallback() {
                @Override
                public void onLoaded(MessageThreadListAdapter.ThreadItem threadItem) {
                    bindThreadItem(holder2, t, threadItem);
                }

                @Override
                public void onLoading() {
                    // Views are hidden only when the holder switched to this thread and still
                    // shows it, so a recycled row does not keep the previous thread's text while
                    // loading.
                    if (threadChanged
                            && holder2.threadId == t.id) {
                        //Hide until the thread item is loaded
                        holder2.mainText.setVisibility(View.INVISIBLE);
                        holder2.subText.setVisibility(View.INVISIBLE);
                        holder2.subTextNames.setVisibility(View.INVISIBLE);
                        holder2.avatars.setVisibility(View.INVISIBLE);
                    }
                }
            };
            addCallback(key, cb);

            if (loadingThreadItem) {
                if (featureEnabled) {
                    LOG.debug("needToFetch: " + t.id, null);
                }
                MessageThreadListAdapter.LoadThreadItemAsyncTask task = new MessageThreadListAdapter.LoadThreadItemAsyncTask(t);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                cb.onLoading();
            }
        }

        return convertView;
    }

    /**
     * Colors the first case-insensitive occurrence of the query; for example, "Team Alpha" with
     * "alp" spans indices 5 to 8. Text without a match is returned unchanged.
     */
    protected CharSequence highlightText(CharSequence text, String lowercaseQuery) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(lowercaseQuery)) {
            final int start = StringHelper.indexOfIgnoreCase(text.toString(), lowercaseQuery);
            if (start != -1) {
                SpannableString span = new SpannableString(text);
                span.setSpan(new ForegroundColorSpan(highlightColor), start, start + lowercaseQuery.length(), 0);
                return span;
            }
        }
        return text;
    }

    protected void bindThreadItem(final ViewHolder holder, final ThreadInfo t,
                                  final MessageThreadListAdapter.ThreadItem threadItem) {
        if (t.id != holder.threadId) {
            //bind was async and holder has changed thread
            return;
        }

        if (threadItem == null) {
            return;
        }

        RecipientSuggestion s = displayedResults.get(t);
        if (s == null) {
            return;
        }

        boolean restored;
        final String query = lastQuery;
        CharSequence name;

        //either thread display name or participant name
        if (!TextUtils.isEmpty(t.displayName)) {
            name = t.displayName;
        } else {
            name = s.name;
        }

        //Skip rebinding when the same text and query are already shown
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(query)) {
            ViewTag m = (ViewTag) holder.mainText.getTag();
            if (query.equals(m.query) && name.toString().equals(m.text)) {
                restored = true;
            } else {
                restored = false;
                CharSequence cs = highlightText(name, query);
                name = cs;
            }
        } else {
            restored = false;
        }

        holder.mainText.setVisibility(View.VISIBLE);
        // When restored, the main text already matches, so only its visibility is reset.
        if (!restored) {
            holder.mainText.setText(name);
            ViewTag m = (ViewTag) holder.mainText.getTag();
            m.text = name == null ? null : name.toString();
            m.query = query;
        }

        if (s.identities != null) {
            // When both a thread name and a participant name exist, the participant line is shown.
            // Otherwise the identity list is shown, with setStartWithAndEnabled on only when a
            // participant name exists and there is at least one identity.
            if (!TextUtils.isEmpty(t.displayName)
                    && !TextUtils.isEmpty(s.name)) {
                //Match on both thread name and recipient
                bindSubText(s, holder, query);
            } else {
                if (!TextUtils.isEmpty(s.name)) {
                    holder.subTextNames.setStartWithAndEnabled(s.identities.size() >= 1);
                } else {
                    holder.subTextNames.setStartWithAndEnabled(false);
                }
                holder.subTextNames.setMessageContacts(s.identities);
                holder.subTextNames.setVisibility(View.VISIBLE);
                holder.subText.setVisibility(View.GONE);
            }
        } else {
            if (subTextHidden) {
                holder.subText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(t.displayName)
                    && !TextUtils.isEmpty(s.name)) {
                //Match on both thread name and recipient
                bindSubText(s, holder, query);
            } else {
                // The subtitle HTML is parsed once and kept on the suggestion for later binds.
                if (s.subtitle == null && s.subtitleHtml != null) {
                    s.subtitle = Html.fromHtml(s.subtitleHtml);
                }
                holder.subText.setText(s.subtitle);
                holder.subText.setVisibility(View.VISIBLE);
            }
            holder.subTextNames.setVisibility(View.GONE);
        }

        holder.avatars.setVisibility(View.VISIBLE);
        holder.avatars.setContacts(threadItem.contacts, false);

    }

    public List<ThreadInfo> getThreads() {
        return threads;
    }

    public void setThreads(List<ThreadInfo> items) {
        // Only the first list is kept, as a copy; later calls are ignored.
        if (threads == null) {
            threads = new ArrayList<ThreadInfo>(items);
        }
    }

    public void setSubTextHidden(boolean subTextHidden) {
        this.subTextHidden = subTextHidden;
    }

    /**
     * Shows the highlighted participant name plus the number of other identities, for example
     * "Anna +2", and hides the identity list view.
     */
    protected void bindSubText(RecipientSuggestion s, ViewHolder holder, String query) {
        CharSequence subText = s.name;
        if (!TextUtils.isEmpty(subText) && !TextUtils.isEmpty(query)) {
            subText = highlightText(subText, query);
            if (s.identities != null && !s.identities.isEmpty()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(subText);
                ssb.append(" +").append(Integer.toString(s.identities.size()));
                subText = ssb;
            }
        }
        holder.subText.setText(subText);
        holder.subText.setVisibility(View.VISIBLE);
        holder.subTextNames.setVisibility(View.GONE);
    }

    /**
     * Set the max number of items for this adapter
     * to return.
     * Negative values mean no limit.
     */
    public void setMaxCount(int max) {
        // Stored as Integer.MAX_VALUE, which getCount never goes below.
        if (max < 0) {
            max = Integer.MAX_VALUE;
        }
        maxCount = max;
    }

    /**
     * Row views plus the thread id last bound, which async callbacks compare to avoid binding
     * stale rows.
     */
    private static class ViewHolder {
        public AvatarsGroupLayout avatars;
        public ThreadUserInfoView subTextNames;
        public TextView subText;
        public long threadId;
        public TextView mainText;
    }

    /**
     * Cached outcome of one query: the ordered threads and their suggestions.
     */
    private static class FilterResult {
        List<ThreadInfo> threads;
        HashMap<ThreadInfo, RecipientSuggestion> highlights;

        public FilterResult(List<ThreadInfo> items, HashMap<ThreadInfo, RecipientSuggestion> res) {
            threads = items;
            highlights = res;
        }
    }

    /**
     * Last text and query applied to a row's main line.
     */
    private static class ViewTag {
        String text;
        String query;
    }

    /**
     * Row item from getItem: the thread and its recipients, matched identity first.
     */
    public static class SuggestionItem {
        public List<RecipientItem> items;
        public ThreadInfo thread;

        public SuggestionItem(ThreadInfo t) {
            thread = t;
        }
    }

}
