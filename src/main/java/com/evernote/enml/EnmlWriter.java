/*
 * Builds the ENML as a string with Android's XmlSerializer: it opens en-note, writes the profile
 * image, then the single fields and lists in a fixed order, then the card images, and closes the
 * note. Null fields and lists write nothing, so EnmlParser reads them back as null. The title
 * attribute on each element names its field, and it is the only thing EnmlParser uses to place
 * that element.
 */
package com.evernote.enml;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * Writes a contact note as ENML: the profile image, one div a field (its title attribute names
 * the field; a labelled entry holds a label span and a value span), then the card images.
 */
public class EnmlWriter {

    public String write(Context context, ContactNoteEnml contact) throws IOException {
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        // The null standalone argument leaves the standalone declaration out.
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "en-note");
        if (contact.profileImageResourceHash != null) {
            media(xml, contact.profileImageResourceHash, ContactNoteEnml.PROFILE_IMAGE);
        }
        text(xml, ContactNoteEnml.NAME, contact.name);
        text(xml, ContactNoteEnml.TITLE, contact.title);
        text(xml, ContactNoteEnml.COMPANY, contact.company);
        entries(xml, ContactNoteEnml.EMAIL, contact.emails);
        entries(xml, ContactNoteEnml.PHONE, contact.phones);
        entries(xml, ContactNoteEnml.ADDRESS, contact.addresses);
        entries(xml, ContactNoteEnml.URL, contact.urls);
        texts(xml, ContactNoteEnml.TWITTER, contact.twitters);
        texts(xml, ContactNoteEnml.WEIBO, contact.weibos);
        text(xml, ContactNoteEnml.LINKEDIN, contact.linkedIn);
        text(xml, ContactNoteEnml.FACEBOOK, contact.facebook);
        text(xml, ContactNoteEnml.NOTE, contact.note);
        if (contact.cardImageResourceHashes != null) {
            for (String hash : contact.cardImageResourceHashes) {
                media(xml, hash, ContactNoteEnml.CARD_IMAGE);
            }
        }
        xml.endTag(null, "en-note");
        xml.endDocument();
        return out.toString();
    }

    private static void media(XmlSerializer xml, String hash, String kind) throws IOException {
        xml.startTag(null, "div");
        xml.startTag(null, "en-media");
        // The type is always image/jpeg, whatever the image is.
        xml.attribute(null, "type", "image/jpeg");
        xml.attribute(null, "hash", hash);
        // EnmlParser tells profile images from card images only by this title.
        xml.attribute(null, "title", kind);
        xml.endTag(null, "en-media");
        xml.endTag(null, "div");
    }

    private static void text(XmlSerializer xml, String kind, String value) throws IOException {
        if (value == null) {
            return;
        }
        xml.startTag(null, "div");
        xml.attribute(null, "title", kind);
        // The serializer escapes the text; an empty string gives an empty div, which reads back as
        // an empty string.
        xml.text(value);
        xml.endTag(null, "div");
    }

    private static void texts(XmlSerializer xml, String kind, List<String> values) throws IOException {
        if (values != null) {
            for (String value : values) {
                text(xml, kind, value);
            }
        }
    }

    private static void entries(XmlSerializer xml, String kind, List<EnmlEntry> entries) throws IOException {
        if (entries == null) {
            return;
        }
        for (EnmlEntry entry : entries) {
            xml.startTag(null, "div");
            xml.attribute(null, "title", kind);
            // Without a label, neither a label span nor the separator is written, and the label
            // reads back as null.
            if (entry.label != null) {
                span(xml, ContactNoteEnml.LABEL, entry.label);
                xml.text(": ");
            }
            // A null value is written empty, so it reads back as an empty string, not null.
            span(xml, ContactNoteEnml.VALUE, entry.value == null ? "" : entry.value);
            xml.endTag(null, "div");
        }
    }

    private static void span(XmlSerializer xml, String kind, String value) throws IOException {
        xml.startTag(null, "span");
        xml.attribute(null, "title", kind);
        xml.text(value);
        xml.endTag(null, "span");
    }
}
