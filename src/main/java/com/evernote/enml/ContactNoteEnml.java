package com.evernote.enml;

import java.util.ArrayList;

/**
 * The content of a contact note as EnmlWriter writes it and EnmlParser reads it back: the single
 * fields, the labelled lists, the plain lists and the hashes of the profile and card images.
 * A list that has no entry stays null.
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

    public String profileImageResourceHash;
    public ArrayList<String> cardImageResourceHashes;

    // the title attributes that mark each part in the ENML
    static final String NAME = "name";
    static final String COMPANY = "company";
    static final String TITLE = "title";
    static final String NOTE = "note";
    static final String LINKEDIN = "linkedin";
    static final String FACEBOOK = "facebook";
    static final String URL = "url";
    static final String EMAIL = "email";
    static final String PHONE = "phone";
    static final String ADDRESS = "address";
    static final String TWITTER = "twitter";
    static final String WEIBO = "weibo";
    static final String LABEL = "label";
    static final String VALUE = "value";
    static final String PROFILE_IMAGE = "profile-image";
    static final String CARD_IMAGE = "card-image";
}
