/*
 * Combines a TwitterClip for the page URL and a LocalClip for a locally stored copy under one
 * record of mode FULL_PAGE_AND_LOCAL. The inherited attempt counter clipAttempts picks the active
 * part, with two attempts per part: attempts 0 and 1 use the URL part, 2 and 3 the local part.
 */
package com.evernote.clipper;

import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.enml.EnmlConverter;

import java.io.IOException;
import java.io.StringReader;

public class CompositeClip extends ClipRecord {
    private final ClipRecord[] parts;

    public CompositeClip(AbstractAccount account, String noteGuid, String noteLinkedNb, String noteTitle,
                         String url, String localFileId) {
        super(account, noteGuid, noteLinkedNb, noteTitle, ClipRecord.ClipMode.FULL_PAGE_AND_LOCAL);
        parts = new ClipRecord[]{
                new TwitterClip(account, noteGuid, noteLinkedNb, noteTitle, ClipMode.FULL_PAGE, url),
                new LocalClip(account, noteGuid, noteLinkedNb, noteTitle, localFileId)
        };
    }

    @Override
    public void prepare() throws Exception {
        // Parts are prepared in order, so an exception from the URL part stops the local part from
        // being prepared.
        for (ClipRecord part : parts) {
            part.prepare();
        }
    }

    @Override
    public int getRetryLimit() {
        // Two tries per part gives 4 here; clipAttempts must stay below this, or the division by 2
        // indexes past the end of parts.
        return parts.length * 2;
    }

    @Override
    public String getSourceUrl() {
        return parts[clipAttempts / 2].getSourceUrl();
    }

    @Override
    public String getClipContent() {
        return parts[clipAttempts / 2].getClipContent();
    }

    @Override
    public boolean isValidText(String text) {
        // For the URL part the text is converted to plain text first, so markup without visible
        // text fails; an IOException during conversion also counts as invalid.
        if (parts[clipAttempts / 2] instanceof TwitterClip) {
            try {
                return !TextUtils.isEmpty(new EnmlConverter().toPlainText(new StringReader(text)));
            } catch (IOException ignored) {
                return false;
            }
        } else {
            return !TextUtils.isEmpty(text);
        }
    }
}
