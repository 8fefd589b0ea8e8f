/*
 * Carries one batch of notes plus whether they are recently viewed.
 */
package com.evernote.search.model;

import java.util.List;

public class SearchResult {


    public boolean recent;

    public List<RecentNote> notes;
}
