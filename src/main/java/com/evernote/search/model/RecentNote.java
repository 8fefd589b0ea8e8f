/*
 * Holds one note's guid and title as public fields.
 */
package com.evernote.search.model;

public class RecentNote {

    public String guid;

    public String title;
}
