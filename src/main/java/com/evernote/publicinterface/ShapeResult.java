package com.evernote.publicinterface;

import android.net.Uri;

import com.evernote.account.Notebook;
import com.evernote.note.composer.draft.DraftResource;

import java.util.ArrayList;
import java.util.Date;

/**
 * A note as an incoming intent describes it (IntentDraftParser fills it, IntentDraft reads it):
 * where it goes, its text, title, source, place, reminder, app data and attachments, and the
 * estimated size in bytes.
 */
public class ShapeResult {
    public String action;
    public String noteGuid;
    public String contentClass;
    public String appDataKey;
    public String appDataValue;
    public Uri enmlUri;
    public String sourceApp;
    public String author;
    public Double latitude;
    public Double longitude;
    public ArrayList<String> tagNames;
    public boolean isLinkedNotebook;
    public String notebookGuid;
    public Notebook notebook;
    public String sourceUrl;
    public String title;
    public String content;
    public long totalSize;
    public Date reminderOrder;
    public Date reminderTime;
    public Date reminderDone;
    public ArrayList<DraftResource> resources;
}
