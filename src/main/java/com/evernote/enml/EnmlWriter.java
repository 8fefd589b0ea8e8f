package com.evernote.enml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * Writes a contact note as ENML: one div per value, marked by its title attribute (see
 * ContactNoteEnml), and the profile and card images as en-media of their resources.
 */
public class EnmlWriter {

    public String write(Context context, ContactNoteEnml contact) throws IOException {
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        xml.startDocument("UTF-8", null);
        xml.docdecl(" en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"");
        xml.startTag(null, "en-note");
        text(xml, ContactNoteEnml.NAME, contact.name);
        text(xml, ContactNoteEnml.COMPANY, contact.company);
        text(xml, ContactNoteEnml.TITLE, contact.title);
        entries(xml, ContactNoteEnml.URL, contact.urls);
        entries(xml, ContactNoteEnml.EMAIL, contact.emails);
        entries(xml, ContactNoteEnml.PHONE, contact.phones);
        entries(xml, ContactNoteEnml.ADDRESS, contact.addresses);
        if (contact.twitters != null) {
            for (String twitter : contact.twitters) {
                text(xml, ContactNoteEnml.TWITTER, twitter);
            }
        }
        if (contact.weibos != null) {
            for (String weibo : contact.weibos) {
                text(xml, ContactNoteEnml.WEIBO, weibo);
            }
        }
        text(xml, ContactNoteEnml.LINKEDIN, contact.linkedIn);
        text(xml, ContactNoteEnml.FACEBOOK, contact.facebook);
        text(xml, ContactNoteEnml.NOTE, contact.note);
        media(xml, ContactNoteEnml.PROFILE_IMAGE, contact.profileImageResourceHash);
        if (contact.cardImageResourceHashes != null) {
            for (String hash : contact.cardImageResourceHashes) {
                media(xml, ContactNoteEnml.CARD_IMAGE, hash);
            }
        }
        xml.endTag(null, "en-note");
        xml.endDocument();
        return out.toString();
    }

    private static void text(XmlSerializer xml, String field, String value) throws IOException {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        xml.startTag(null, "div").attribute(null, "title", field).text(value).endTag(null, "div");
    }

    private static void entries(XmlSerializer xml, String field, List<EnmlEntry> entries) throws IOException {
        if (entries == null) {
            return;
        }
        for (EnmlEntry entry : entries) {
            xml.startTag(null, "div").attribute(null, "title", field);
            if (!TextUtils.isEmpty(entry.label)) {
                xml.startTag(null, "span").attribute(null, "title", ContactNoteEnml.LABEL).text(entry.label).endTag(null, "span");
                xml.text(" ");
            }
            xml.startTag(null, "span").attribute(null, "title", ContactNoteEnml.VALUE)
                    .text(entry.value == null ? "" : entry.value).endTag(null, "span");
            xml.endTag(null, "div");
        }
    }

    private static void media(XmlSerializer xml, String field, String hash) throws IOException {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        xml.startTag(null, "div").startTag(null, "en-media").attribute(null, "title", field)
                .attribute(null, "type", "image/jpeg").attribute(null, "hash", hash)
                .endTag(null, "en-media").endTag(null, "div");
    }
}
