package com.evernote.enml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/** Reads a contact note back from the ENML that EnmlWriter writes; elements it does not know are skipped. */
public class EnmlParser {

    public ContactNoteEnml parse(String enml) throws XmlPullParserException, IOException {
        ContactNoteEnml contact = new ContactNoteEnml();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(enml));
        String field = null;
        EnmlEntry entry = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String title = parser.getAttributeValue(null, "title");
                if ("en-media".equals(parser.getName())) {
                    media(contact, title, parser.getAttributeValue(null, "hash"));
                } else if ("div".equals(parser.getName()) && title != null && title.startsWith("contact.")) {
                    field = title;
                    entry = new EnmlEntry();
                    text.setLength(0);
                } else if ("span".equals(parser.getName()) && entry != null) {
                    String value = parser.nextText();
                    if (ContactNoteEnml.LABEL.equals(title)) {
                        entry.label = value;
                    } else if (ContactNoteEnml.VALUE.equals(title)) {
                        entry.value = value;
                    }
                }
            } else if (event == XmlPullParser.TEXT && field != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && "div".equals(parser.getName()) && field != null) {
                store(contact, field, entry, text.toString().trim());
                field = null;
                entry = null;
            }
        }
        return contact;
    }

    private static void store(ContactNoteEnml contact, String field, EnmlEntry entry, String text) {
        switch (field) {
            case ContactNoteEnml.NAME: contact.name = text; break;
            case ContactNoteEnml.COMPANY: contact.company = text; break;
            case ContactNoteEnml.TITLE: contact.title = text; break;
            case ContactNoteEnml.NOTE: contact.note = text; break;
            case ContactNoteEnml.LINKEDIN: contact.linkedIn = text; break;
            case ContactNoteEnml.FACEBOOK: contact.facebook = text; break;
            case ContactNoteEnml.TWITTER: contact.twitters = add(contact.twitters, text); break;
            case ContactNoteEnml.WEIBO: contact.weibos = add(contact.weibos, text); break;
            case ContactNoteEnml.URL: contact.urls = add(contact.urls, entry); break;
            case ContactNoteEnml.EMAIL: contact.emails = add(contact.emails, entry); break;
            case ContactNoteEnml.PHONE: contact.phones = add(contact.phones, entry); break;
            case ContactNoteEnml.ADDRESS: contact.addresses = add(contact.addresses, entry); break;
            default: break;
        }
    }

    private static void media(ContactNoteEnml contact, String field, String hash) {
        if (ContactNoteEnml.PROFILE_IMAGE.equals(field)) {
            contact.profileImageResourceHash = hash;
        } else if (ContactNoteEnml.CARD_IMAGE.equals(field)) {
            contact.cardImageResourceHashes = add(contact.cardImageResourceHashes, hash);
        }
    }

    private static <T> ArrayList<T> add(ArrayList<T> list, T value) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        return list;
    }
}
