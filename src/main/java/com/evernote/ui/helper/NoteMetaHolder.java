/*
 * Plain mutable holder of a Boolean flag and three strings, defaulting to false and empty.
 */
package com.evernote.ui.helper;

public class NoteMetaHolder {
    public Boolean flag = false;
    public String label = "";
    public String value = "";
    public String extra = "";
}
