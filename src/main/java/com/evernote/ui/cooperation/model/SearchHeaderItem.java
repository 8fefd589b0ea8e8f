package com.evernote.ui.cooperation.model;

/**
 * The header of a group of search results: an icon and a text.
 */
public class SearchHeaderItem {
    public int icon;

    public String text;
}
