/*
 * Walks a contact note's ENML with a default pull parser and fills a new ContactNoteEnml. Only
 * start tags that have a title attribute count: en-media ones set the profile or card image
 * hashes, and div ones go to readField, which picks a single field or a list by that title.
 * readEntry and readText consume the div's contents and leave the parser on its end tag, so the
 * outer loop does not see the spans inside again. List fields start null and are created when
 * their first item arrives.
 */
package com.evernote.enml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads a contact note's ENML, as EnmlWriter writes it, back into a ContactNoteEnml. Elements
 * without a known title attribute are skipped; a single field seen twice keeps the last value.
 */
public class EnmlParser {

    public ContactNoteEnml parse(String enml) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(enml));
        ContactNoteEnml contact = new ContactNoteEnml();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String kind = parser.getAttributeValue(null, "title");
            if (kind == null) {
                continue;
            }
            // Tag names are compared as written, so EN-MEDIA or DIV are not recognised.
            if ("en-media".equals(parser.getName())) {
                String hash = parser.getAttributeValue(null, "hash");
                if (ContactNoteEnml.PROFILE_IMAGE.equals(kind)) {
                    // A second profile image replaces the first; card images are kept in order.
                    contact.profileImageResourceHash = hash;
                } else if (ContactNoteEnml.CARD_IMAGE.equals(kind)) {
                    contact.cardImageResourceHashes = add(contact.cardImageResourceHashes, hash);
                }
            } else if ("div".equals(parser.getName())) {
                // For a title that readField does not know, nothing is consumed and the loop goes
                // on into the div's children.
                readField(parser, contact, kind);
            }
        }
        return contact;
    }

    private static void readField(XmlPullParser parser, ContactNoteEnml contact, String kind)
            throws XmlPullParserException, IOException {
        // kind is never null here, since parse skips elements without a title.
        switch (kind) {
            case ContactNoteEnml.URL:
                contact.urls = add(contact.urls, readEntry(parser));
                break;
            case ContactNoteEnml.EMAIL:
                contact.emails = add(contact.emails, readEntry(parser));
                break;
            case ContactNoteEnml.PHONE:
                contact.phones = add(contact.phones, readEntry(parser));
                break;
            case ContactNoteEnml.ADDRESS:
                contact.addresses = add(contact.addresses, readEntry(parser));
                break;
            case ContactNoteEnml.TWITTER:
                contact.twitters = add(contact.twitters, readText(parser));
                break;
            case ContactNoteEnml.WEIBO:
                contact.weibos = add(contact.weibos, readText(parser));
                break;
            case ContactNoteEnml.NAME:
                contact.name = readText(parser);
                break;
            case ContactNoteEnml.COMPANY:
                contact.company = readText(parser);
                break;
            case ContactNoteEnml.TITLE:
                contact.title = readText(parser);
                break;
            case ContactNoteEnml.NOTE:
                contact.note = readText(parser);
                break;
            case ContactNoteEnml.LINKEDIN:
                contact.linkedIn = readText(parser);
                break;
            case ContactNoteEnml.FACEBOOK:
                contact.facebook = readText(parser);
                break;
            default:
                break;
        }
    }

    // the label and value spans of the element the parser stands on
    private static EnmlEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        EnmlEntry entry = new EnmlEntry();
        // Loops until the end tag at the element's own depth. For a div at depth 2, span end tags
        // at depth 3 do not stop it; text outside the spans, such as the ": " that EnmlWriter puts
        // between them, is ignored.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String kind = parser.getAttributeValue(null, "title");
                // A missing label or value span leaves that field null.
                if (ContactNoteEnml.LABEL.equals(kind)) {
                    entry.label = readText(parser);
                } else if (ContactNoteEnml.VALUE.equals(kind)) {
                    entry.value = readText(parser);
                }
            }
        }
        return entry;
    }

    // all the text inside the element the parser stands on; leaves it on that element's end tag
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        // The text of nested elements is joined as well; an empty element gives an empty string.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString();
    }

    /**
     * Creates the list on first use and returns it, so callers must store the result back.
     */
    private static <T> ArrayList<T> add(ArrayList<T> list, T item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }
}
