package com.evernote.util.media;

/**
 * Model object that holds information about a clip item.
 */
public class ClipItem {
    /**
     * Plain mutable fields with no validation.
     */
    public int position;
    public String path;
    public String label;
}
