/*
 * Turns an incoming create or share intent into a ShapeResult, then checks that result against the
 * account's limits. parseIntent reads the note guid, the notebook choice, the source URL, the
 * text, the reminder dates and any attached stream URIs. While doing so it adds up an estimated
 * totalSize. validateDraft later compares that total with the account's maximum note size and with
 * free external storage, and returns a numeric status. The account is captured once in the
 * constructor; when it is null, parseIntent fills only the basic fields and getAccountStatus
 * returns 1.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionChecks;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.account.Notebook;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.SystemUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class IntentDraftParser {

    protected static final TaggedLogger logger = TaggedLogger.forClass(IntentDraftParser.class);
    protected static final Pattern TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    protected Context context;
    protected AbstractAccount account;

    public IntentDraftParser(Context context) {
        this.context = context;
        this.account = AppLocator.accountManager().getAccount();
    }

    public ShapeResult parseIntent(Intent intent) {
        ShapeResult result = new ShapeResult();
        result.action = intent.getAction();
        result.noteGuid = intent.getStringExtra("note_guid");
        // The raw guid from the intent is replaced by whatever EvernoteService.findUpdatedGuid
        // returns for this account.
        result.noteGuid = EvernoteService.findUpdatedGuid(this.account, result.noteGuid, 0);
        result.contentClass = intent.getStringExtra("CONTENT_CLASS");
        result.appDataKey = intent.getStringExtra("NOTEAPPDATA_KEY");
        result.appDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");
        result.enmlUri = (Uri)intent.getParcelableExtra("EXTRA_ENML");
        result.sourceApp = intent.getStringExtra("SOURCE_APP");
        result.author = intent.getStringExtra("AUTHOR");

        // Absent extras give 0.0. The boxed values are therefore never null, and
        // IntentDraft.attach's coordinate check always passes.
        result.latitude = intent.getDoubleExtra("LATITUDE", 0.0d);
        result.longitude = intent.getDoubleExtra("LONGITUDE", 0.0d);

        result.tagNames = intent.getStringArrayListExtra("TAG_NAME_LIST");

        // Everything below needs an account. Without one, the result keeps only the fields read
        // above.
        if (this.account != null) {
            result.isLinkedNotebook = hasLinkedNotebookGuid(intent);

            // The upper-case key is checked first and then the lower-case one, the same order
            // hasLinkedNotebookGuid uses.
            String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
            }

            String extra = intent.getStringExtra("NOTEBOOK_GUID");

            String notebookGuid = linkedNotebookGuid;

            // For a linked notebook the linked guid is kept. Otherwise an explicit NOTEBOOK_GUID
            // wins, then the session default (the local default for a local-only account). A
            // logged-out account gets null.
            if (!result.isLinkedNotebook) {
                if (!TextUtils.isEmpty(extra)) {
                    notebookGuid = extra;
                } else if (this.account.isLoggedIn()) {
                    if (this.account.isLocalOnly()) {
                        notebookGuid = this.account.getSessionInfo().getLocalDefaultNotebook();
                    } else {
                        notebookGuid = this.account.getSessionInfo().getDefaultNotebookGuid();
                    }
                } else {
                    notebookGuid = null;
                }
            }

            result.notebookGuid = notebookGuid;

            // The source URL falls back from the SOURCE_URL extra to the intent's data string,
            // then to the shared text.
            String sourceUrl = intent.getStringExtra("SOURCE_URL");
            if (TextUtils.isEmpty(sourceUrl)) {
                sourceUrl = intent.getDataString();
            }

            if (TextUtils.isEmpty(sourceUrl)) {
                CharSequence cs = intent.getCharSequenceExtra("android.intent.extra.TEXT");

                // shared text that is itself a URI is used as the source URL
                if (!TextUtils.isEmpty(cs) && (cs.length() <= 256)) {
                    // Text longer than 256 characters is never tried. When URI.create throws on
                    // text that is not a valid URI, sourceUrl stays empty or null.
                    try {
                        sourceUrl = URI.create(cs.toString()).toString();
                    } catch (Exception localException) {
                    }
                }
            }

            result.sourceUrl = sourceUrl;
            result.title = intent.getStringExtra("android.intent.extra.TITLE");

            // The notebook lookup is skipped when no guid was chosen.
            result.notebook = (result.notebookGuid == null ? null : this.account.getLinkedProvider().lookupNotebook(result.notebookGuid, result.isLinkedNotebook));

            // The text is read again here, independently of the source-URL check, so the same
            // shared text can be both the source URL and the note content.
            CharSequence txt = intent.getCharSequenceExtra("android.intent.extra.TEXT");

            if (txt == null) {
                txt = "";
            }

            // The formatted length, not the raw length, is what counts toward totalSize.
            CharSequence fmttxt = RichTextComposer.formatText(txt);
            result.totalSize = (fmttxt.length() + result.totalSize);

            result.content = fmttxt.toString();

            // Zero or an absent extra means no date. Any other value becomes a Date of that many
            // epoch milliseconds.
            long longValue = intent.getLongExtra("REMINDER_ORDER", 0L);
            result.reminderOrder = (longValue != 0L ? new Date(longValue) : null);

            longValue = intent.getLongExtra("REMINDER_TIME", 0L);
            result.reminderTime = (longValue != 0L ? new Date(longValue) : null);

            longValue = intent.getLongExtra("REMINDER_COMPLETE", 0L);
            result.reminderDone = (longValue != 0L ? new Date(longValue) : null);

            Bundle extras = intent.getExtras();

            ArrayList<DraftResource> resources = null;
            // A resource list exists only when the STREAM key is present. Otherwise resources
            // stays null, which validateDraft reads as a text-only draft.
            if ((extras != null) && (extras.containsKey("android.intent.extra.STREAM"))) {
                resources = new ArrayList();
                logger.info("Looking for attachments, which may generate warnings in the log; they can be safely ignored", null);

                // When STREAM holds a list instead of a single Uri, Bundle logs a type warning and
                // returns null here, which leads to the list branch below.
                Uri attachmentUri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                if (attachmentUri != null) {
                  // The storage-permission explanation is shown when reading this URI needs
                  // permission, but the resource is still added.
                  if (PermissionChecks.requiresPermission(context, attachmentUri, 1)) {
                    PermissionExplanationActivity.show(context, Permission.STORAGE, PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT);
                  }

                  // Each attachment adds its size plus a fixed 4096 bytes. For example, a
                  // 10000-byte file after 50 characters of text gives 50 + 14096 = 14146.
                  result.totalSize = (4096L + FileUtils2.getUriSize(this.context, attachmentUri) + result.totalSize);
                  resources.add(new DraftResource(attachmentUri, null, null));
                }

                // The list form is read only when no single Uri was found, so the two forms are
                // never combined. Null entries in the list are skipped.
                if (resources.size() == 0) {
                    ArrayList<Uri> uris = extras.getParcelableArrayList("android.intent.extra.STREAM");
                    if (uris != null) {
                        for (Uri uri : uris) {
                            if (uri != null) {
                                result.totalSize = (4096L + FileUtils2.getUriSize(this.context, uri) + result.totalSize);
                                resources.add(new DraftResource(uri, null, null));
                            }
                        }
                    }
                }
            }

            result.resources = resources;
        }

        return result;
    }

    /**
     * An empty string under either key counts as absent.
     */
    public boolean hasLinkedNotebookGuid(Intent intent) {
        String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");

        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
        }

        return !TextUtils.isEmpty(linkedNotebookGuid);
    }

    /**
     * Returns 1 when there is no account and 0 when there is one.
     */
    public int getAccountStatus() {
        if (this.account == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the first failing check: 8 when a linked notebook forbids updating content, 4 when
     * those permissions cannot be loaded, 5 when the size exceeds the account maximum, 6 when
     * external storage lacks room, and 0 otherwise. The account must be non-null, because its
     * session info is read first.
     */
    public int validateDraft(ShapeResult shapeData, DraftNote existingNote) {
        long maxUserNoteSize = this.account.getSessionInfo().getMaxNoteSize();
        if (shapeData.isLinkedNotebook) {
            try {
                // For a new note, permissions come from the target notebook's restrictions,
                // fetched with a blocking call. For an existing note, they are looked up by note
                // guid.
                boolean checkForLinkedNbPermission = (existingNote == null ? NotePermissions.permissionsFor(null, ((Notebook)NotePermissions.getNotebookRestrictions(this.account, shapeData.notebookGuid).blockingGet()), shapeData.isLinkedNotebook) : NotePermissions.getPermissions(this.account, shapeData.noteGuid)).noUpdateContent;

                if (checkForLinkedNbPermission) {
                    return 8;
                }
            } catch (Exception e) {
                return 4;
            }
        }

        if (shapeData.totalSize > maxUserNoteSize) {
            return 5;
        }

        // This applies only to a text-only update of an existing note: the note's prior size plus
        // the new total must also fit. For example, resources 3000 minus old content 500 gives
        // 2500, and a new total of 1000 gives 3500, which is compared with the maximum.
        if ((existingNote != null) && (shapeData.resources == null) && (shapeData.content != null)) {
            try {
                long prevSize = existingNote.getTotalResourceSize() - existingNote.getMetaInfo().getContentLength();
                
                if (prevSize + shapeData.totalSize > maxUserNoteSize) {
                    return 5;
                }
            } catch (Exception e) {
                // A failure here is only logged, and validation goes on to the storage check.
                logger.error("Error while validating updated note size!", e);
            }
        }

        // Free external bytes minus the draft's total size must stay positive. A result of exactly
        // zero also fails.
        double availableSize = (double) SystemUtils.getExternalAvailableBytes() - shapeData.totalSize;
        if (availableSize <= 0.0d) {
            return 6;
        }
        return 0;
    }
}
