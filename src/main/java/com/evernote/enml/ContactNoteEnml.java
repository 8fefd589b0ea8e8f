package com.evernote.enml;

import java.util.ArrayList;

/**
 * A contact note (a scanned business card) as its ENML holds it. A category with no values stays
 * null; EnmlWriter writes it and EnmlParser reads it back.
 */
public class ContactNoteEnml {
    public String name;
    public String company;
    public String title;
    public String note;
    public String linkedIn;
    public String facebook;
    public ArrayList<EnmlEntry> urls;
    public ArrayList<EnmlEntry> emails;
    public ArrayList<EnmlEntry> phones;
    public ArrayList<EnmlEntry> addresses;
    public ArrayList<String> twitters;
    public ArrayList<String> weibos;
    /** Hash (hex) of the profile picture's resource, or null. */
    public String profileImageResourceHash;
    /** Hashes (hex) of the card images' resources, or null. */
    public ArrayList<String> cardImageResourceHashes;

    /** The title attribute that marks each field's element in the ENML. */
    static final String NAME = "contact.name";
    static final String COMPANY = "contact.company";
    static final String TITLE = "contact.title";
    static final String NOTE = "contact.note";
    static final String LINKEDIN = "contact.linkedin";
    static final String FACEBOOK = "contact.facebook";
    static final String URL = "contact.url";
    static final String EMAIL = "contact.email";
    static final String PHONE = "contact.phone";
    static final String ADDRESS = "contact.address";
    static final String TWITTER = "contact.twitter";
    static final String WEIBO = "contact.weibo";
    static final String PROFILE_IMAGE = "contact.profile-image";
    static final String CARD_IMAGE = "contact.card-image";
    static final String LABEL = "label";
    static final String VALUE = "value";
}
