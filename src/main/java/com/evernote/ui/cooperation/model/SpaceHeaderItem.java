package com.evernote.ui.cooperation.model;

/**
 * The header row of a space list: an optional title and the sort order in use.
 */
public class SpaceHeaderItem {
    /** Stable list id; 0 until the binder gives it one. */
    public long itemId;

    public String title;

    public boolean showSort;

    /** 0 update time, 1 creation time, 2 name. */
    public int sortType;
}
