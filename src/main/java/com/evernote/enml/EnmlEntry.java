package com.evernote.enml;

/** One labelled value of a contact note (an email, phone, address or web link). */
public class EnmlEntry {
    public String label;
    public String value;
}
