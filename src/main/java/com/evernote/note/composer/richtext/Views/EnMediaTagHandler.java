/*
 * Handles custom tags while HTML is converted to spanned text for a TableViewGroup. For each
 * en-media tag that has parser content, it builds a resource URI from the fragment's account user
 * id, draft state, analytics id and the tag's hash, and appends a DraftResource to the group's
 * draftResources list, creating the list if needed. Any tag found in TableViewGroup.BREAKING_TAGS,
 * opening or closing, sets the group's dirty flag to false.
 */
package com.evernote.note.composer.richtext.Views;

import android.net.Uri;
import android.text.Editable;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

class EnMediaTagHandler implements HtmlToSpannedConverter.CustomTagHandler {

    /**
     * The group whose draftResources and dirty fields this handler writes directly.
     */
    final TableViewGroup group;

    EnMediaTagHandler(TableViewGroup tableViewGroup) {
        group = tableViewGroup;
    }

    @Override
    public void handleTag(boolean opening, String tag, XmlPullParser tagContent, Editable output, Stack oList) throws SAXException {
        // collect the resource referenced by an en-media tag
        if ("en-media".equalsIgnoreCase(tag)) {
            // Without parser content no resource is collected, but the breaking-tag check below
            // still runs.
            if (tagContent != null) {
                String hash = tagContent.getAttributeValue(null, "hash").trim();
                String type = tagContent.getAttributeValue(null, "type").trim();
                Uri src = EInkGlHelper.noteResourceUri(
                        group.noteFragment.getAccount().getUserId(),
                        group.noteFragment.isDraftReady(),
                        group.noteFragment.getAnalyticsId(),
                        hash);

                // add this resource
                DraftResource draftResource = new DraftResource(src, hash.getBytes(), type);
                if (group.draftResources == null) {
                    group.draftResources = new ArrayList<>();
                }
                group.draftResources.add(draftResource);
            }
        }

        // a breaking tag resets the flag
        if (TableViewGroup.BREAKING_TAGS.containsKey(tag)) {
            group.dirty = false;
        }
    }
}
