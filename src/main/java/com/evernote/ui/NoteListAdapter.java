/*
 * Flattens grouped notes from a NoteListHelper into one list in which each group is a header row
 * followed by its itemCount note rows. updateGroupPositions stores each header's flat row in
 * rawPosition. Lookups find a row's group through the source's findGroupIndex, then a child index
 * by subtracting rawPosition plus one. Rendering, view types, selection and tag edits go to the
 * helper adapter in helper2 as (group index, child index). The lock guards the source, groups and
 * cached row count.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.CursorListBase;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.ThumbnailHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NoteListAdapter extends BaseAdapter implements ThumbnailHelper.ResultListener {

    protected final Object lock = new Object();
    protected NoteListHelper groupSource = null;
    /**
     * Memoized row count; -1 means it is recomputed on the next getCount.
     */
    private int cachedCount = -1;
    private com.evernote.ui.helper.NoteListAdapter helper2;
    /**
     * Groups in display order; each header's flat row is written into rawPosition by
     * updateGroupPositions.
     */
    protected List<NoteListHelper.NoteGroup> groups;

    static {
        TaggedLogger.forClass(NoteListAdapter.class);
    }

    public NoteListAdapter(CursorListBase source, com.evernote.ui.helper.NoteListAdapter helper2) {
        this.helper2 = helper2;
        groupSource = (NoteListHelper) source;
        groups = groupSource.getGroups();
        updateGroupPositions();
    }

    /**
     * A header's row equals the groups before it plus the notes before it. With item counts 3 and
     * 2, group 0's header is row 0 (notes at rows 1-3), and group 1's header is row 1 + 3 = 4
     * (notes at rows 5-6).
     */
    private void updateGroupPositions() {
        if(groups == null)
            return;
        int offset = 0;
        int rawPos = 0;
        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
            NoteListHelper.NoteGroup g = (NoteListHelper.NoteGroup)iterator.next();
            g.rawPosition = rawPos + offset;
            offset += g.itemCount;
            rawPos++;
        }

    }

    @Override
    public void onResult(String path, final int height, Object result) {
        helper2.onResult(path, height, result);

    }

    public void clear() {
        // Releases the helper and drops the source; groups are kept, but getCount then returns 0.
        synchronized (lock) {
            if (helper2 != null) {
                helper2.release();
            }

            groupSource = null;
            cachedCount = -1;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public AbstractAccount getAccount() {
        return helper2.getAccount();
    }

    public int getViewOptions() {
        return helper2.getViewOptions();
    }

    /**
     * Maps a flat row to the helper's flat position through (group, child index). A header row
     * yields child index -1, and without a source the result is 0.
     */
    public int getFlatPositionForItem(int i) {
        if (groupSource == null)
            return 0;
        int group = groupSource.findGroupIndex(i, groups);
        int groupPosition = (i - groups.get(group).rawPosition) - 1;
        return helper2.getFlatPosition(group, groupPosition);
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            if (groups == null || groupSource == null)
                return 0;
            // With counts 3 and 2 the total is 2 headers + 5 notes = 7; the sum stays cached until
            // clear or setDataHelper resets it.
            if (cachedCount >= 0) {
                return cachedCount;
            }
            int result = groups.size();
            for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
                NoteListHelper.NoteGroup g2 = (NoteListHelper.NoteGroup)iterator.next();
                result += ((NoteListHelper.NoteGroup) g2).itemCount;
            }

            cachedCount = result;
            return result;
        }
    }

    @Override
    public Object getItem(int position) {
        int group = getGroupIndex(position);
        if (getGroup(group).rawPosition == position) {
            return Pair.create(position, helper2.getGroupData(group));
        }
        int groupStartOffset = groups.get(group).startOffset;
        // In the 3-and-2 example, row 6 falls in group 1 (header at 4), giving child index 6 - 4 -
        // 1 = 1. Adding the group's startOffset turns that into the note-source index, used both
        // as the pair's first value and for getNote.
        int pairPosition = (position - getGroup(getGroupIndex(position)).rawPosition) - 1 + groupStartOffset;
        return Pair.create(pairPosition, helper2.getNote(pairPosition));
    }

    /**
     * Ids are row positions, which shift when groups change, so hasStableIds returns false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        int group = getGroupIndex(position);
        int rawP = getGroup(group).rawPosition;
        if (rawP == position) {
            return helper2.getGroupType(group);
        }
        return helper2.getChildType(group, (position - rawP) - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int group = getGroupIndex(position);
        NoteListHelper.NoteGroup g = getGroup(group);
        int rawPosition = g.rawPosition;
        if (rawPosition == position) {
            return helper2.getGroupView(group, false, convertView, parent);
        }
        // The third argument is true only for the group's last note, child index itemCount - 1.
        return helper2.getChildView(group, (position - rawPosition) - 1, ((position - rawPosition) - 1) == g.itemCount - 1, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // A missing helper raises NullPointerException (throw null). Otherwise four view types are
        // reported, so getItemViewType must stay within 0-3.
        if (helper2 == null) {
            throw null;
        }
        return 4;
    }

    public NoteListHelper.NoteGroup getGroup(int index) {
        return groups.get(index);
    }

    public int getGroupIndex(int position) {
        if (groupSource == null) {
            return 0;
        } else {
            return groupSource.findGroupIndex(position, groups);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // A single group with no notes also counts as empty, so a lone header does not make the
        // list non-empty.
        return groups == null || groups.size() == 0 || groups.size() == 1 && ((com.evernote.ui.helper.NoteListHelper.NoteGroup)groups.get(0)).itemCount == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // View types 0 and 1 are not clickable, which is why areAllItemsEnabled returns false.
        return getItemViewType(position) > 1;
    }

    /**
     * Takes a note-source position, not a flat row. Scanning in order, it returns the first group
     * whose startOffset + itemCount exceeds it, or -1 when there are no groups or it lies past the
     * last one.
     */
    public int findGroupForPosition(int listPosition) {
        if (groups == null || groups.size() == 0) {
            return -1;
        }
        int i = 0;
        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
            NoteListHelper.NoteGroup group = (NoteListHelper.NoteGroup)iterator.next();
            if (listPosition < group.startOffset + group.itemCount) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Reverses getItem's mapping as header row + offset inside the group + 1. If group 1 starts at
     * note 3 with its header at row 4, note 4 maps to 4 + 1 + 1 = 6.
     */
    public int toListPosition(int absolutePosition) {
        int group = findGroupForPosition(absolutePosition);
        if (group >= 0) {
            NoteListHelper.NoteGroup g = groups.get(group);
            return (g.rawPosition + (absolutePosition - g.startOffset)) + 1;
        } else {
            return -1;
        }
    }

    public boolean onTagsChanged(String tagName, Intent data) {
        return helper2.onTagsChanged(tagName, data);
    }

    public void replaceInTags(String oldTagName, String newTagName) {
        // Skips the helper call and refresh when the names match; TextUtils.equals also counts two
        // nulls as equal.
        if (!TextUtils.equals(oldTagName, newTagName)) {
            helper2.replaceInTags(oldTagName, newTagName);
            notifyDataSetChanged();
        }
    }

    public boolean isReminderGroup(int groupPosition) {
        return helper2.isReminderGroup(groupPosition);
    }

    /** Only the reminder section is reordered by dragging; a row outside any section (-1) is not. */
    public boolean isDraggablePosition(int groupPosition) {
        return groupPosition >= 0 && isReminderGroup(groupPosition);
    }

    public boolean isSpacerGroup(int groupPosition) {
        return helper2.isSpacerGroup(groupPosition);
    }

    /**
     * A null source also clears groups, and the helper receives the same source.
     * notifyDataSetChanged runs only after the lock is released.
     */
    public void setDataHelper(CursorListBase source) {
        synchronized (lock) {
            groupSource = (NoteListHelper) source;
            if (groupSource != null) {
                groups = groupSource.getGroups();
                updateGroupPositions();
            } else {
                groups = null;
            }
            helper2.setDataHelper(source);
            cachedCount = -1;
        }
        notifyDataSetChanged();
    }

    public void validateHelper(int newTypes) {
        if (helper2 == null) {
            throw null;
        }
    }

    public void setCheckedGuids(Collection<String> guids) {
        if (helper2 != null) {
            helper2.setCheckedGuids(guids);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the checked and multi-guid setters, this refreshes only when a helper exists.
     */
    public void setSelectedGuid(Object selectedObject) {
        if (helper2 != null) {
            helper2.setSelectedGuid(selectedObject);
            notifyDataSetChanged();
        }
    }

    public void setSelectedGuids(Collection<String> guids) {
        if (helper2 != null) {
            helper2.setSelectedGuids(guids);
        }
        notifyDataSetChanged();
    }

    public void refreshSnippets() {
        if (helper2 != null) {
            helper2.refreshSnippets();
        }
    }

    public void clearSnippetCache() {
        if (helper2 != null) {
            helper2.clearSnippetCache();
        }
    }

    public void cancelPendingMessages() {
        if (helper2 != null) {
            helper2.cancelPendingMessages();
        }
    }

    public void setInputDisabled(boolean disabled) {
        helper2.setInputDisabled(disabled);
    }

    public void setMultiSelect(boolean multiselect) {
        if (helper2 != null) {
            helper2.setMultiSelect(multiselect);
        }
    }
}
