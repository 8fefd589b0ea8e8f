package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of thread items that share a group key (MessageItem.getGroupKey), shown under one
 * timestamp row. In a list of groups each group takes items.size() + 1 positions: its timestamp
 * row first, then one row per item.
 */
public class MessageGroup {

    public final Object groupKey;
    public final List<MessageItem> items = new ArrayList<MessageItem>();

    public MessageGroup(Object groupKey) {
        this.groupKey = groupKey;
    }

    /** The time of the group's first item, 0 while it has none. */
    public long getTimestamp() {
        return items.isEmpty() ? 0L : items.get(0).getTimestamp();
    }

    /** Rows of all groups, timestamp rows included. */
    public static int countItems(List<MessageGroup> groups) {
        int count = 0;
        for (MessageGroup group : groups) {
            count += group.items.size() + 1;
        }
        return count;
    }

    /** The item at a list position; null for a timestamp row or a position outside the list. */
    public static MessageItem getItemAt(List<MessageGroup> groups, int position) {
        int index = indexInGroup(groups, position);
        return index < 0 ? null : groupAt(groups, position).items.get(index);
    }

    public static boolean isFirstInGroup(List<MessageGroup> groups, int position) {
        return indexInGroup(groups, position) == 0;
    }

    public static boolean isLastInGroup(List<MessageGroup> groups, int position) {
        int index = indexInGroup(groups, position);
        return index >= 0 && index == groupAt(groups, position).items.size() - 1;
    }

    private static MessageGroup groupAt(List<MessageGroup> groups, int position) {
        int offset = 0;
        for (MessageGroup group : groups) {
            offset += group.items.size() + 1;
            if (position < offset) {
                return group;
            }
        }
        return null;
    }

    /** The index of the position's item within its group; -1 for a timestamp row or outside. */
    private static int indexInGroup(List<MessageGroup> groups, int position) {
        if (position < 0) {
            return -1;
        }
        int offset = 0;
        for (MessageGroup group : groups) {
            int size = group.items.size() + 1;
            if (position < offset + size) {
                return position - offset - 1;
            }
            offset += size;
        }
        return -1;
    }
}
