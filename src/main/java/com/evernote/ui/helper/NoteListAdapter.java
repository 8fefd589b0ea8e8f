/*
 * Draws the rows of an expandable note list from the groups of a NoteListHelper: a group and child
 * position map to a flat helper row through the group's startOffset, and that row supplies the
 * title, snippet, tags and reminder date. Group views are bold headers or one-pixel spacers, and
 * note rows reuse a SnippetViewHolder kept as the row's tag. Shared state (selected and checked
 * guids, a snippet cache, pending tag renames) is read on each draw. Replacing the helper clears
 * the cache and renames, and release() stops drawing and redraws for good.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.NoteListFragment;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Draws the rows of a note list for com.evernote.ui.NoteListAdapter, which flattens the groups of
 * a NoteListHelper: a header row per group (a blank spacer for the list's top header group), and
 * per note its title, snippet, tags and, in a reminder group, the reminder date. Checked and
 * selected notes are marked; a tap or long press goes to the list fragment.
 */
public class NoteListAdapter implements ThumbnailHelper.ResultListener {

    public static final TaggedLogger log = TaggedLogger.forClass(NoteListAdapter.class);

    /** View types: group header, spacer group, note, note of a reminder group. */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_SPACER = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_REMINDER_NOTE = 3;

    /**
     * Supplies viewOptions and, in onResult, the list adapter that is told to redraw.
     */
    public final NoteListFragment listFragment;
    private final AbstractAccount account;
    /**
     * Null after release(); every method that reads rows checks it first and then returns null,
     * -1, false or an unfilled row.
     */
    private NoteListHelper dataHelper;
    /**
     * Guids ticked in multi-select; they mark a row only while multiSelect is true, and leaving
     * multi-select empties the set.
     */
    private final Set<String> checkedGuids = new HashSet<>();
    /**
     * Guids that mark their rows whether or not multi-select is on.
     */
    private final Set<String> selectedGuids = new HashSet<>();
    /**
     * Keyed by guid; a null snippet is stored too, so containsKey tells a cached null from a note
     * not yet read.
     */
    private final Map<String, String> snippetCache = new HashMap<>();
    /**
     * Old tag name to shown name; a key mapped to null hides that tag. Emptied by setDataHelper
     * and cancelPendingMessages.
     */
    private final Map<String, String> renamedTags = new HashMap<>();
    private final NoteClickListener clickListener;
    private final NoteLongClickListener longClickListener;
    private boolean multiSelect;
    /**
     * Rows drawn while this is true get no click or long-click listener.
     */
    private boolean inputDisabled;
    /**
     * Set once by release() and never reset, so later thumbnail results no longer redraw the list.
     */
    private boolean released;

    public NoteListAdapter(NoteListFragment listFragment, AbstractAccount account, NoteListHelper dataHelper) {
        this.listFragment = listFragment;
        this.account = account;
        this.dataHelper = dataHelper;
        // One listener pair is shared by all rows; they find the note through the position tag
        // that getChildView puts on the title.
        this.clickListener = new NoteClickListener(this);
        this.longClickListener = new NoteLongClickListener(this);
    }

    /** The views of a note row, the audio figures included (filled by the audio info loader). */
    public static class SnippetViewHolder {
        public TextView titleText;
        public TextView snippetText;
        public TextView tagsText;
        public TextView dateText;
        public TextView sizeText;
        public TextView durationText;
        public TextView firstAudioSizeView;
        public TextView firstAudioDurationView;
    }

    public AbstractAccount getAccount() {
        return account;
    }

    public int getViewOptions() {
        return listFragment.viewOptions;
    }

    /**
     * The cast throws ClassCastException for any other helper type. The cache and renames are
     * cleared because they describe the rows of the old helper.
     */
    public void setDataHelper(CursorListBase helper) {
        dataHelper = (NoteListHelper) helper;
        snippetCache.clear();
        renamedTags.clear();
    }

    public void release() {
        released = true;
        dataHelper = null;
        snippetCache.clear();
    }

    private List<NoteListHelper.NoteGroup> groups() {
        return dataHelper == null ? null : dataHelper.getGroups();
    }

    private NoteListHelper.NoteGroup group(int groupPosition) {
        List<NoteListHelper.NoteGroup> groups = groups();
        // An out-of-range position gives null rather than throwing, for example position 3 with
        // two groups.
        return groups == null || groupPosition < 0 || groupPosition >= groups.size() ? null : groups.get(groupPosition);
    }

    /** The helper row of a group's child; -1 for the group's header (child -1). */
    public int getFlatPosition(int groupPosition, int childPosition) {
        NoteListHelper.NoteGroup group = group(groupPosition);
        if (group == null || childPosition < 0) {
            return -1;
        }
        // For example, a group with startOffset 5 and child 2 maps to helper row 7.
        return group.startOffset + childPosition;
    }

    public Object getGroupData(int groupPosition) {
        return group(groupPosition);
    }

    /** The guid of the note at the helper row. */
    public Object getNote(int row) {
        return dataHelper == null ? null : dataHelper.getGuid(row);
    }

    public boolean isSpacerGroup(int groupPosition) {
        NoteListHelper.NoteGroup group = group(groupPosition);
        return group != null && group.kind == 1;
    }

    /** Reminder sections are the sticky ones. */
    public boolean isReminderGroup(int groupPosition) {
        NoteListHelper.NoteGroup group = group(groupPosition);
        return group != null && group.sticky;
    }

    public int getGroupType(int groupPosition) {
        return isSpacerGroup(groupPosition) ? TYPE_SPACER : TYPE_GROUP;
    }

    public int getChildType(int groupPosition, int childPosition) {
        return isReminderGroup(groupPosition) ? TYPE_REMINDER_NOTE : TYPE_NOTE;
    }

    public View getGroupView(int groupPosition, boolean expanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (isSpacerGroup(groupPosition)) {
            // The minimum height of 1 keeps the spacer a real row while drawing nothing.
            View spacer = convertView != null ? convertView : new View(context);
            spacer.setMinimumHeight(1);
            return spacer;
        }
        // A recycled view is reused only when it is a TextView; anything else is replaced.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = dp(context, 12);
        header.setPadding(padding, dp(context, 8), padding, dp(context, 4));
        header.setTypeface(Typeface.DEFAULT_BOLD);
        NoteListHelper.NoteGroup group = group(groupPosition);
        // A missing group or title shows an empty header instead of throwing.
        header.setText(group == null || group.title == null ? "" : group.title);
        return header;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        SnippetViewHolder holder;
        View row;
        // Only rows built by newNoteRow carry a SnippetViewHolder tag, so any other recycled view
        // is rebuilt.
        if (convertView != null && convertView.getTag() instanceof SnippetViewHolder) {
            row = convertView;
            holder = (SnippetViewHolder) convertView.getTag();
        } else {
            row = newNoteRow(context);
            holder = (SnippetViewHolder) row.getTag();
        }
        int position = getFlatPosition(groupPosition, childPosition);
        // After release, or for a header child (-1), the row comes back without being filled.
        if (dataHelper == null || position < 0) {
            return row;
        }
        String guid = dataHelper.getGuid(position);
        holder.titleText.setText(dataHelper.getTitle(position));
        String snippet = snippetFor(guid, position);
        holder.snippetText.setText(snippet);
        // GONE rather than INVISIBLE, so a note without a snippet takes no space.
        holder.snippetText.setVisibility(TextUtils.isEmpty(snippet) ? View.GONE : View.VISIBLE);
        String tags = tagsFor(position);
        holder.tagsText.setText(tags);
        holder.tagsText.setVisibility(TextUtils.isEmpty(tags) ? View.GONE : View.VISIBLE);
        if (isReminderGroup(groupPosition)) {
            holder.dateText.setText(dataHelper.getDateStringReminder(position));
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            // Hiding the date here keeps a recycled reminder row from showing its old date in a
            // plain group.
            holder.dateText.setVisibility(View.GONE);
        }
        // For example, a guid that is only in checkedGuids marks the row only while multiSelect is
        // true; a guid in selectedGuids always does.
        boolean marked = guid != null && (selectedGuids.contains(guid) || (multiSelect && checkedGuids.contains(guid)));
        row.setActivated(marked);
        // Both states are written on every draw, so a recycled row loses the marking of the note
        // it showed before.
        row.setBackgroundColor(marked ? 0x332DBE60 : 0x00000000);
        // The listeners read the helper row from this tag.
        holder.titleText.setTag(R.integer.note_position, position);
        // Passing null removes the listener that a recycled row may still carry.
        holder.titleText.setOnClickListener(inputDisabled ? null : clickListener);
        holder.titleText.setOnLongClickListener(inputDisabled ? null : longClickListener);
        return row;
    }

    private View newNoteRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 12);
        row.setPadding(padding, dp(context, 8), padding, dp(context, 8));
        SnippetViewHolder holder = new SnippetViewHolder();
        holder.titleText = new TextView(context);
        holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
        holder.titleText.setSingleLine(true);
        holder.snippetText = new TextView(context);
        holder.snippetText.setMaxLines(2);
        holder.tagsText = new TextView(context);
        holder.dateText = new TextView(context);
        LinearLayout audioRow = new LinearLayout(context);
        holder.sizeText = new TextView(context);
        holder.durationText = new TextView(context);
        holder.durationText.setPadding(padding, 0, 0, 0);
        // These are the same TextView objects as sizeText and durationText, so writing through
        // either pair changes the same views.
        holder.firstAudioSizeView = holder.sizeText;
        holder.firstAudioDurationView = holder.durationText;
        audioRow.addView(holder.sizeText);
        audioRow.addView(holder.durationText);
        row.addView(holder.titleText);
        row.addView(holder.snippetText);
        row.addView(holder.tagsText);
        row.addView(holder.dateText);
        row.addView(audioRow);
        // The holder stored as the tag is what getChildView reads back when it reuses the row.
        row.setTag(holder);
        return row;
    }

    private String snippetFor(String guid, int position) {
        if (guid == null) {
            // Notes without a guid bypass the cache and are read from the helper on every draw.
            return dataHelper.getSnippet(position);
        }
        String snippet = snippetCache.get(guid);
        // A stored null counts as cached, so the helper is not asked again for that note.
        if (snippet == null && !snippetCache.containsKey(guid)) {
            snippet = dataHelper.getSnippet(position);
            snippetCache.put(guid, snippet);
        }
        return snippet;
    }

    private String tagsFor(int position) {
        List<String> tags = dataHelper.getTagsAt(position);
        if (tags == null || tags.isEmpty()) {
            // Null hides the tags view in getChildView.
            return null;
        }
        List<String> shown = new ArrayList<>(tags.size());
        for (String tag : tags) {
            String renamed = renamedTags.get(tag);
            // A tag mapped to null is hidden. For example, tags [a, b] with renames {a→c, b→null}
            // show "c".
            if (renamed == null && renamedTags.containsKey(tag)) {
                continue;
            }
            shown.add(renamed != null ? renamed : tag);
        }
        // When every tag is hidden, the result is "", which also hides the tags view.
        return TextUtils.join(", ", shown);
    }

    /** A thumbnail arrived: the rows are drawn again unless the adapter was released. */
    @Override
    public void onResult(String path, int height, Object result) {
        // Redraws only on a non-null result, and only while the fragment still has a list adapter.
        if (!released && result != null && listFragment.noteListAdapter != null) {
            listFragment.noteListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A tag was renamed or deleted elsewhere: true when a shown note carries it, so the list must
     * be loaded again. The intent's extras may name the new tag name (a deletion leaves it out).
     */
    public boolean onTagsChanged(String tagName, Intent data) {
        if (dataHelper == null || TextUtils.isEmpty(tagName)) {
            return false;
        }
        // Every helper row is scanned, and the scan stops at the first note that carries the tag.
        for (int row = 0; row < dataHelper.getCount(); row++) {
            List<String> tags = dataHelper.getTagsAt(row);
            if (tags != null && tags.contains(tagName)) {
                return true;
            }
        }
        return false;
    }

    /** Shows newTagName for oldTagName until the list is loaded again; null hides the tag. */
    public void replaceInTags(String oldTagName, String newTagName) {
        // The name is shown on the next draw, because tagsFor reads this map each time.
        renamedTags.put(oldTagName, newTagName);
    }

    public void setCheckedGuids(Collection<String> guids) {
        // The whole set is replaced; null leaves it empty.
        checkedGuids.clear();
        if (guids != null) {
            checkedGuids.addAll(guids);
        }
    }

    public void setSelectedGuid(Object selected) {
        // A selection that is not a String guid leaves nothing selected.
        selectedGuids.clear();
        if (selected instanceof String) {
            selectedGuids.add((String) selected);
        }
    }

    public void setSelectedGuids(Collection<String> guids) {
        selectedGuids.clear();
        if (guids != null) {
            selectedGuids.addAll(guids);
        }
    }

    /** Snippets are read again from the helper when the rows are drawn next. */
    public void refreshSnippets() {
        snippetCache.clear();
    }

    public void clearSnippetCache() {
        snippetCache.clear();
    }

    /** Drops the work queued for rows that are gone (cached snippets and tag renames). */
    public void cancelPendingMessages() {
        snippetCache.clear();
        renamedTags.clear();
    }

    public void setInputDisabled(boolean disabled) {
        // Takes effect as rows are next drawn, since listeners are attached in getChildView.
        inputDisabled = disabled;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        // Ending multi-select drops the ticks, so they do not come back when it is turned on
        // again.
        if (!multiSelect) {
            checkedGuids.clear();
        }
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels with rounding; at density 1.5, 12 dp gives 18 px, and at 2.0 it
        // gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
