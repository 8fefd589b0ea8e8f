/*
 * Finds, marks and builds web clips for an account. hasClipData and getClipItems query the
 * account's notebook provider for note attribute rows keyed by clip type. They look at personal
 * notes first and linked-notebook notes second, and getClipItems turns each note made on this
 * device that has a source URL into a ClipRecord. saveClip writes the clip-type and device-id rows
 * straight into the account database, then wakes the clipper service. setClipTitle and
 * setContentClass update the note row itself, and the remaining helpers build ENML bodies, pick a
 * user agent per host and read the device id.
 */
package com.evernote.clipper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.android.room.types.note.DataKind;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.Note;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.NoteHtmlWriter;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Only static helpers; the shared state is the logger and the host-to-user-agent map, both filled
 * once in static initializers when the class loads.
 */
public class WebClipUtils {

    protected static final TaggedLogger log;
    static {
        String simpleName = WebClipUtils.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }
    public static final String[] imageSuffixes = new String[]{".png", ".pjpeg", ".gif", ".jpeg", ".jpg"};
    /**
     * getUserAgent returns this for an empty URL and for a URL matching no key; several hosts
     * below also map to it explicitly.
     */
    private static final String DEFAULT_UA = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)";
    // key host, values UserAgent
    private final static Map<String, String> userAgentsByHost = new HashMap<>();
    static {
        userAgentsByHost.put("forbes.com",DEFAULT_UA);
        userAgentsByHost.put("zhihu.com",DEFAULT_UA);
        userAgentsByHost.put("baidu.com",DEFAULT_UA);
        userAgentsByHost.put("qingmang.me","Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5 Build/M4B30Z) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.158 Mobile Safari/537.36");
        // No user agent for this host
        userAgentsByHost.put("nikkei.com", null);
    }

    /**
     * Returns true as soon as any attribute row with key ANDROID_CLIP_TYPE exists. The
     * linked-notebook table is queried only when the personal table gave a null cursor or no rows.
     * Only the row count is checked, so a clip made on another device, or in any mode, also
     * counts.
     */
    public static boolean hasClipData(AbstractAccount account) {
        Cursor cursor = null;
        Cursor linkedCursor = null;
        try {
            boolean ret = false;
            cursor = account.getNotebookProvider().query(
                    NoteProviderUris.NoteAttrData.contentUri,
                    new String[]{"key"},
                    "key=?",
                    new String[]{"ANDROID_CLIP_TYPE"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                ret = true;
            } else {
                linkedCursor = account.getNotebookProvider().query(
                        NoteProviderUris.LinkedNoteAttrData.contentUri,
                        new String[]{"key"},
                        "key=?",
                        new String[]{"ANDROID_CLIP_TYPE"}, null);
                if (linkedCursor != null && linkedCursor.getCount() > 0) {
                    ret = true;
                }
            }
            return ret;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (linkedCursor != null) {
                linkedCursor.close();
            }
        }
    }


    /**
     * Appends one ClipRecord per qualifying note whose content_class equals clipType. For each
     * such note, a second query reads every key/value attribute row of its guid to find the device
     * id, clip mode and local UUID. A failure on one note is logged and the loop goes on to the
     * next. A failure in the outer query ends collection, and whatever was already queued stays in
     * the queue.
     */
    private static void collectClips(AbstractAccount account, String clipType, ContentResolver contentResolver, Queue<ClipRecord> queue, boolean isLinkedNb) {
        Cursor cursor = null;
        Cursor noteCursor = null;
        try {
            Uri uri = isLinkedNb ? NoteProviderUris.LinkedNotes.contentUri : NoteProviderUris.Notes.uri;
            Uri noteAttrDataUri = isLinkedNb ? NoteProviderUris.LinkedNoteAttrData.contentUri : NoteProviderUris.NoteAttrData.contentUri;
            // The linked projection adds linked_notebook_guid, which is read only when isLinkedNb
            // is set; personal clips get a null notebook guid.
            String[] projection = isLinkedNb ? new String[]{"guid", "title", "source_url", "linked_notebook_guid"} : new String[]{"guid", "title", "source_url"};
            try {
                noteCursor = account.getNotebookProvider().query(uri, projection, "content_class=?", new String[]{clipType}, null);
                if (noteCursor != null && noteCursor.moveToFirst()) {
                    do {
                        String currentGuid = null;
                        try {
                            String guid = noteCursor.getString(noteCursor.getColumnIndex("guid"));
                            currentGuid = guid;
                            String title = noteCursor.getString(noteCursor.getColumnIndex("title"));
                            String sourceUrl = noteCursor.getString(noteCursor.getColumnIndex("source_url"));
                            String notebookGuid = isLinkedNb ? noteCursor.getString(noteCursor.getColumnIndex("linked_notebook_guid")) : null;
                            // Default mode when the note has no ANDROID_CLIP_TYPE row. For
                            // example, a note whose only attribute row is the device id is queued
                            // as ARTICLE.
                            String dbValue = ClipRecord.ClipMode.ARTICLE.getDbValue();
                            cursor = account.getNotebookProvider().query(noteAttrDataUri, new String[]{"key", "value"}, "guid=?", new String[]{guid}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                // These flags are reset for each note, so one note's device match
                                // or UUID never carries over to the next.
                                boolean isFromThisDevice = false;
                                String localUuid = null;
                                do {
                                    String key = cursor.getString(cursor.getColumnIndex("key"));
                                    String value = cursor.getString(cursor.getColumnIndex("value"));
                                    // Both key and value must match. A device-id row written by
                                    // another device leaves the flag false, so that note is not
                                    // queued.
                                    if ("ANDROID_CLIP_DEVICE_ID".equals(key) && DeviceHelper.getDeviceIdentifier().equals(value)) {
                                        isFromThisDevice = true;
                                    } else if ("ANDROID_CLIP_TYPE".equals(key)) {
                                        // The last ANDROID_CLIP_TYPE row read wins if the note has
                                        // more than one.
                                        dbValue = value;
                                    } else if ("APP_DATA_ANDROID_CLIP_LOCAL_UUID".equals(key)) {
                                        localUuid = value;
                                    }
                                } while (cursor.moveToNext());

                                // Only clips made on this device that have a source URL are queued
                                if (isFromThisDevice && !StringUtils.isNullOrEmpty(sourceUrl)) {
                                    queue.add(ClipRecord.create(account, title, currentGuid, notebookGuid, dbValue, sourceUrl, localUuid));
                                }
                            }
                        } catch (Exception e) {
                            log.error("Error getting request for " + currentGuid + ". Moving on to next clip.", e);
                        } finally {
                            // Nulling the cursor after closing keeps this finally block from
                            // closing it a second time if the next note's attribute query throws
                            // before reassigning it.
                            if (cursor != null) {
                                cursor.close();
                                cursor = null;
                            }
                        }
                    } while (noteCursor.moveToNext());
                }
            } catch (Exception e) {
                log.error("Error getting requests:" + e.toString(), null);
            }
        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
        }
    }

    /**
     * Caption, source URL and link text are HTML-escaped before insertion. The image bytes go
     * through ClipIllustration.toHex into the en-media hash attribute, and width and height fill
     * the %d slots. The media type is always image/png, and the result is a complete ENML document
     * string with a fixed message and a link back to the source.
     */
    public static String buildImageClipNote(ClipIllustration.IllustrationResult illustrationResult, String caption, String sourceUrl, String linkText) {
        String escapeHtmlString = NoteHtmlWriter.escapeHtmlString(caption);
        String escapedSourceUrl = NoteHtmlWriter.escapeHtmlString(sourceUrl);
        String escapedLinkText = NoteHtmlWriter.escapeHtmlString(linkText);
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div style=\"text-align:center;\"><en-media type=\"image/png\" hash=\"%s\" width=\"%d\" height=\"%d\"/><br/><br/><font color=\"#808080\">%s</font><font color=\"#808080\">可在桌面端使用<a href=\"https://clipper.example/product/webclipper/\">剪藏插件</a>来保存</font><br /><br /><font style=\"word-break: break-all;\">原文链接: <a href=\"%s\">%s</a></font></div></en-note>", ClipIllustration.toHex(illustrationResult.data), Integer.valueOf(illustrationResult.width), Integer.valueOf(illustrationResult.height), escapeHtmlString, escapedSourceUrl, escapedLinkText);
    }

    /**
     * Same document as buildImageClipNote, but the body holds only the image and the escaped
     * caption, with no message and no source link.
     */
    public static String buildImagePlainNote(ClipIllustration.IllustrationResult illustrationResult, String caption) {
        String escapeHtmlString = NoteHtmlWriter.escapeHtmlString(caption);
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div style=\"text-align:center;\"><en-media type=\"image/png\" hash=\"%s\" width=\"%d\" height=\"%d\"/><br/><br/><font color=\"#808080\">%s</font></div></en-note>", ClipIllustration.toHex(illustrationResult.data), Integer.valueOf(illustrationResult.width), Integer.valueOf(illustrationResult.height), escapeHtmlString);
    }

    public static String getDeviceId() {
        return DeviceHelper.getDeviceIdentifier();
    }

    public static String getHost(String url) {
        String unknownHost = "unknown host";
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return unknownHost;
        }
    }

    /**
     * Matches keys as substrings of the whole URL string, not just its host. A URL whose text
     * contains a key anywhere gets that key's value, which may be null. Anything else, including
     * null or empty input, gets DEFAULT_UA.
     */
    @Nullable
    public static String getUserAgent(String url) {
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_UA;
        }
        Set<String> keys = userAgentsByHost.keySet();
        for (String key : keys) {
            if (url.contains(key)) {
                return userAgentsByHost.get(key);
            }
        }
        return DEFAULT_UA;
    }

    /**
     * Personal-notebook clips are added before linked-notebook clips, so polling the returned
     * queue yields all personal clips first. An account with no matching notes gets an empty
     * queue, never null.
     */
    public static Queue<ClipRecord> getClipItems(AbstractAccount account, String clipMode) {
        LinkedList<ClipRecord> linkedList = new LinkedList<>();
        ContentResolver contentResolver = Evernote.getAppContext().getContentResolver();
        collectClips(account, clipMode, contentResolver, linkedList, false);
        collectClips(account, clipMode, contentResolver, linkedList, true);
        return linkedList;
    }

    /**
     * Builds a styled anchor. The URL is HTML-escaped into href, and the first argument becomes
     * the link label exactly as passed.
     */
    public static String buildLoginButton(String titleColorStr, String url) {
        return String.format("<a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a>", NoteHtmlWriter.escapeHtmlString(url), titleColorStr);
    }

    /**
     * Queues the record's note for the clipper: marks it with the record's clip mode as clipped on
     * this device, with no attempt made yet, and wakes the clipper service. The source (where the
     * clip was asked for) goes to the log.
     */
    public static void saveClip(AbstractAccount account, ClipRecord clipRecord, String source) throws IOException {
        log.debug("saveClip(): " + clipRecord.getGuid() + " from " + source, null);
        // Linked-notebook notes keep their attributes in a separate table, and their rows also
        // need linked_notebook_guid set below.
        String table = clipRecord.isLinked() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
        // Each pair becomes one inserted row: the clip mode's stored value and this device's id.
        // collectClips later reads both of these back to decide which notes to queue.
        String[][] rows = {{"ANDROID_CLIP_TYPE", clipRecord.getClipType().getDbValue()}, {"ANDROID_CLIP_DEVICE_ID", getDeviceId()}};
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            for (String[] row : rows) {
                ContentValues values = new ContentValues();
                values.put("key", row[0]);
                values.put("value", row[1]);
                values.put("guid", clipRecord.getGuid());
                // Marks the rows as app-data attributes, the same kind reclipAfterLogin writes
                // through MetaInfo.putAppData.
                values.put("map_type", DataKind.APP_DATA.getValue());
                if (clipRecord.isLinked()) {
                    values.put("linked_notebook_guid", clipRecord.getLinkedNotebookGuid());
                }
                // On a constraint conflict the existing row is replaced instead of the insert
                // failing, so marking an already marked note updates its values.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            // Without its clip rows the clipper would not find the note, so nothing is queued.
            log.error("saveClip(): can't mark " + clipRecord.getGuid(), e);
            throw new IOException("saveClip(): can't mark " + clipRecord.getGuid(), e);
        }
        // Reached only after both rows were written. The attempt count is reset to zero before the
        // service is woken, so the service never runs for a note whose rows failed to save.
        clipRecord.recordClipAttempt(0);
        WebClipperService.enqueueClip(account);
    }

    /**
     * collectClips selects notes by content_class, so the value set here decides which
     * getClipItems call will find this note.
     */
    public static void setContentClass(AbstractAccount account, ClipRecord clipRecord, String contentClass) {
        updateClipNote(account, clipRecord, TextHelpers.newContentValues("content_class", contentClass));
    }

    /**
     * Records an analytics event, then saves a new note under parentGuid whose body is a "can't
     * clip, log in" message with a button linking to clipUrl. Saving goes through DraftNote with a
     * one-off handler that supplies the body from a file and tags the note as LOGIN_REQUIRED. Any
     * exception from building the draft or from the save request reaches the caller.
     */
    public static void reclipAfterLogin(AbstractAccount account, final Context context, String parentGuid, final String articleName, boolean isReminder, final String clipUrl) throws Exception {

        EventTracker2.trackEvent("web_clipper", "clip_action", "reclip_login", clipUrl, false);
        DraftNote draftNote = new DraftNote(context, parentGuid, articleName, isReminder, new DefaultDraftHandler() {

                                                @Override
                                                public Uri getDraftUri() throws IOException {
                                                    // The clip URL is HTML-escaped for the href. The
                                                    // message and button label come from string
                                                    // resources, so they follow the device locale.
                                                    String aLink = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div style=\"text-align:center;\">%s<br/><br/><a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a></div></en-note>",
                                                            context.getString(R.string.cant_clip_login_message), NoteHtmlWriter.escapeHtmlString(clipUrl), context.getString(R.string.view_original_article));
                                                    // The template file has a fixed name in the app
                                                    // directory, so every call writes to the same path
                                                    // before handing its URI to the draft.
                                                    File newClipTemp = new File(AppLocator.file().getDirectory(), "clip_template.xml");
                                                    FileUtils2.writeStringToFile(newClipTemp.getAbsolutePath(), aLink);
                                                    return Uri.fromFile(newClipTemp);
                                                }

                                                @Override
                                                public Draft.ConflictResponse resolveConflict(Note note) {
                                                    // The handler offers no answer to a note conflict
                                                    // and leaves the decision to the draft code.
                                                    return Draft.ConflictResponse.NO_RESPONSE;
                                                }

                                                @Override
                                                public void reset() {
                                                }

                                                // readEnml, getTags and getDraftResources return
                                                // null, and the lifecycle hooks do nothing. The note
                                                // body is supplied only through getDraftUri.
                                                @Override
                                                public String readEnml() throws IOException {
                                                    return null;
                                                }

                                                @Override
                                                public List<String> getTags() {
                                                    return null;
                                                }

                                                @Override
                                                public void detach(MetaInfo draft) {
                                                }

                                                @Override
                                                public void setSyncNeeded(boolean syncNeeded) {
                                                }

                                                @Override
                                                public boolean isComplete() {
                                                    return true;
                                                }

                                                @Override
                                                public List<DraftResource> getDraftResources() {
                                                    return null;
                                                }

                                                @Override
                                                public boolean isSyncable() {
                                                    return true;
                                                }

                                                @Override
                                                public void attach(MetaInfo draft) {
                                                    // Writes the clip-type attribute onto the draft's
                                                    // metadata, marking this note with the
                                                    // login-required mode rather than a clip mode chosen
                                                    // by the caller.
                                                    draft.putAppData("ANDROID_CLIP_TYPE", ClipRecord.ClipMode.LOGIN_REQUIRED.getDbValue());
                                                }
                                            }
                , account);
        draftNote.requestSaveAndDone();
    }

    /**
     * Sets the title and a quality score. It is 0 when the title is null or equals the localized
     * "untitled" string, and 3 otherwise. For example, "Untitled note" on an English device gives
     * 0, while "Weekly recipes" gives 3.
     */
    public static void setClipTitle(AbstractAccount account, ClipRecord clipRecord, String title) {
        ContentValues newContentValues = TextHelpers.newContentValues("title", title);
        if (title == null || Evernote.getAppContext().getString(R.string.untitled_note).equals(title)) {
            newContentValues.put("titleQuality", (Integer) 0);
        } else {
            newContentValues.put("titleQuality", (Integer) 3);
        }
        updateClipNote(account, clipRecord, newContentValues);
    }

    /**
     * Updates the note row with the record's guid through the sync-state provider, on the personal
     * or linked notes URI. The updated row count is not checked, so a guid with no matching row
     * changes nothing and raises no error.
     */
    private static void updateClipNote(AbstractAccount account, ClipRecord clipRecord, ContentValues values) {
        Uri uri = clipRecord.isLinked() ? NoteProviderUris.LinkedNotes.contentUri : NoteProviderUris.Notes.uri;
        account.getSyncStateProvider().update(uri, values, "guid=?", new String[]{clipRecord.guid});
    }
}
