package com.evernote.enml;

/**
 * One labelled value of a contact note (an email, phone, address or URL); the label may be null.
 */
public class EnmlEntry {
    public String label;
    public String value;
}
