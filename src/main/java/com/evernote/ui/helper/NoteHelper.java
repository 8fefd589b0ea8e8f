package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.room.types.NoteType;
import com.evernote.android.room.types.note.DataKind;
import com.evernote.client.AbstractAccount;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.Draft;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's lookups of single notes and notebooks in its database: where a note lives (its
 * own notebooks or a linked one), its notebook, the highest service level it was written at,
 * and its shortcut.
 */
public class NoteHelper {

    private static final TaggedLogger LOG = TaggedLogger.forClass(NoteHelper.class);

    protected final AbstractAccount account;

    protected NoteHelper(AbstractAccount account) {
        this.account = account;
    }

    public static final class Factory {

        private Factory() {
        }

        public static NoteHelper create(AbstractAccount account) {
            return new NoteHelper(account);
        }
    }

    /** The notebook list orders (the modes of the notebook screen's sort menu). */
    public static final class NoteHelperFactory {

        private NoteHelperFactory() {
        }

        public static String getSortOrder(int mode) {
            switch (mode) {
                case 2:
                    return "note_count DESC";
                case 3:
                    return "uname COLLATE LOCALIZED ASC";
                default:
                    return "name COLLATE LOCALIZED ASC";
            }
        }
    }

    @Nullable
    private String queryString(Uri uri, String column, String selection, String arg) {
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(uri, new String[]{column}, selection, new String[]{arg}, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.error("queryString - " + column + " of " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Whether the note is in a notebook that another user shares (a linked notebook). */
    public boolean isLinkedNote(String noteGuid) {
        String notebookGuid = noteLinkage.get(noteGuid);
        if (notebookGuid != null) {
            return !notebookGuid.isEmpty();
        }
        return queryString(NoteProviderUris.LinkedNotes.linkedNotes, "guid", "guid=?", noteGuid) != null;
    }

    /** Note guid to its linked notebook's guid, "" for a personal note, as the indexer last saw it. */
    private final java.util.Map<String, String> noteLinkage = new java.util.concurrent.ConcurrentHashMap<>();

    /** Records where a note lives: in the linked notebook {@code notebookGuid}, or personal when null. */
    public void setNoteLinkage(String noteGuid, @Nullable String notebookGuid) {
        if (noteGuid != null) {
            noteLinkage.put(noteGuid, notebookGuid == null ? "" : notebookGuid);
        }
    }

    /** Whether the note came to this account as a single shared note. */
    public boolean isSingleNoteShare(String noteGuid) {
        try {
            return account.getSyncHelper().getSharedNoteInfo(noteGuid) != null;
        } catch (Exception e) {
            LOG.error("isSingleNoteShare - " + noteGuid, e);
            return false;
        }
    }

    /** The notebook of the note: the linked notebook's guid for a linked note. */
    @Nullable
    public String getNotebookGuid(String noteGuid, boolean linked) {
        return linked
                ? queryString(NoteProviderUris.LinkedNotes.linkedNotes, "linked_notebook_guid", "guid=?", noteGuid)
                : queryString(NoteProviderUris.Notes.notes, "notebook_guid", "guid=?", noteGuid);
    }

    /** The note's content class, or null when it has none. */
    @Nullable
    public String getContentClass(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        return queryString(uri, "content_class", "guid=?", noteGuid);
    }

    /** The note's update sequence number, 0 when the note is not stored. */
    public int getUsn(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        String usn = queryString(uri, "usn", "guid=?", noteGuid);
        try {
            return usn != null ? Integer.parseInt(usn) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getUsn(String noteGuid) {
        return getUsn(noteGuid, isLinkedNote(noteGuid));
    }

    /** Whether the note has a row here (in the linked notes with {@code linked}). */
    public boolean exists(String noteGuid, boolean linked) {
        return queryString(notesUri(linked), "guid", "guid=?", noteGuid) != null;
    }

    /** The row id of the personal or linked note, or -1 when it is not stored here. */
    public long lookupNoteId(String noteGuid) {
        for (String table : new String[]{"notes", "linked_notes"}) {
            try (Cursor c = readableDb().rawQuery("SELECT rowid FROM " + table + " WHERE guid=?", new String[]{noteGuid})) {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } catch (Exception e) {
                LOG.error("lookupNoteId - " + noteGuid, e);
                return -1;
            }
        }
        return -1;
    }

    /**
     * The display name of a user (a note's lock holder): the messaging contacts' name, else the
     * stored profile's; null when none is known.
     */
    @Nullable
    public String getUserName(int userId) {
        String name = account.getMessagingProvider().getUserName(userId);
        if (name != null) {
            return name;
        }
        com.evernote.account.UserProfile profile = com.evernote.client.UserProfileCache.getInstance().getProfile(account, userId);
        return profile == null ? null : profile.getName();
    }

    /** The guid of the copy that a sync conflict made of the note, or null when there is none. */
    @Nullable
    public String getConflictGuid(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        return queryString(uri, "conflict_guid", "guid=?", noteGuid);
    }

    /** When the note was last updated (a conflict copy's date), 0 when it is not stored. */
    public long getConflictDate(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        String updated = queryString(uri, "updated", "guid=?", noteGuid);
        try {
            return updated != null ? Long.parseLong(updated) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The note is stored but its content was taken off this device (to save space) and is not cached. */
    public boolean isContentTrimmed(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        return "0".equals(queryString(uri, "cached", "guid=?", noteGuid));
    }

    /** -1 while the note or its content is not on this device yet, else its update sequence number. */
    public int getSyncState(String noteGuid) {
        boolean linked = isLinkedNote(noteGuid);
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        String cached = queryString(uri, "cached", "guid=?", noteGuid);
        if (cached == null || "0".equals(cached)) {
            return -1;
        }
        return getUsn(noteGuid, linked);
    }

    /** Whether the note has local changes that are not synced yet. */
    public boolean isNoteDirty(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        String dirty = queryString(uri, "dirty", "guid=?", noteGuid);
        return dirty != null && !"0".equals(dirty);
    }

    public boolean hasLocalChanges(String noteGuid, boolean linked) {
        return isNoteDirty(noteGuid, linked);
    }

    public boolean hasPendingChanges(String noteGuid, boolean linked) {
        return isNoteDirty(noteGuid, linked);
    }

    public int getNoteUsn(String noteGuid, boolean linked) {
        return getUsn(noteGuid, linked);
    }

    public int getLocalUsn(String noteGuid) {
        return getUsn(noteGuid);
    }

    /** The linked notebook of a note in a shared notebook. */
    @Nullable
    public String getLinkedNotebookGuid(String noteGuid) {
        return getNotebookGuid(noteGuid, true);
    }

    /** Whether the note has draft content (an edit not merged into the note yet). */
    public boolean hasDraft(String noteGuid, boolean linked) {
        try {
            return Draft.hasDraftContent(account, noteGuid, linked);
        } catch (IOException e) {
            LOG.error("hasDraft - " + noteGuid, e);
            return false;
        }
    }

    /** The URIs of the note's image resources, one per stored hash. */
    public ArrayList<Uri> getImageHashUris(String noteGuid, boolean linked) {
        ArrayList<Uri> uris = new ArrayList<>();
        Uri table = linked ? NoteProviderUris.LinkedResources.linkedResources : NoteProviderUris.Resources.resources;
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(table, new String[]{"hash"},
                    "note_guid=? AND mime LIKE 'image/%'", new String[]{noteGuid}, null);
            while (cursor != null && cursor.moveToNext()) {
                uris.add(EInkGlHelper.noteResourceUri(account.getUserId(), linked, noteGuid,
                        EvernoteStoreUtils.toHexString(cursor.getBlob(0))));
            }
        } catch (Exception e) {
            LOG.error("getImageHashUris - " + noteGuid, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uris;
    }

    /** Whether the note is one of the user's own notes (in a personal notebook). */
    public boolean isNoteInNotebook(String noteGuid) {
        return queryString(NoteProviderUris.Notes.notes, "guid", "guid=?", noteGuid) != null;
    }

    @Nullable
    public Intent createNoteIntent(String noteGuid, boolean checkExists) {
        return getNoteViewIntent(noteGuid, checkExists);
    }

    /** Whether the note is found among the linked notes (the callers' "linked" flag). */
    public boolean lookupNote(String noteGuid) {
        return isLinkedNote(noteGuid);
    }

    /** Whether the note is in a linked notebook of the business. */
    public boolean isBusinessNote(String noteGuid) {
        String linkedNotebookGuid = getNotebookGuid(noteGuid, true);
        return linkedNotebookGuid != null && account.getNotebookUtil().isNotebookInBusiness(linkedNotebookGuid);
    }

    /**
     * The note's snippet from its content while the content is stored on the device, else null:
     * what FileHelper keeps as the note's snippet once the content is there.
     */
    @Nullable
    public String getNotePath(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        String cached = queryString(uri, "cached", "guid=?", noteGuid);
        if (cached == null || "0".equals(cached)) {
            return null;
        }
        return snippetOf(noteGuid, linked);
    }

    /** The highest service level the note was saved at, or null when the note has none stored. */
    @Nullable
    public Integer getHighestServiceLevel(String noteGuid, boolean linked) {
        Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        String level = queryString(uri, "highest_service_level", "guid=?", noteGuid);
        try {
            return level != null ? Integer.valueOf(level) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The guid of the linked notebook through which a shared notebook is reached, or null. */
    @Nullable
    public String findLinkedGuid(String notebookGuid) {
        return queryString(NoteProviderUris.LinkedNotebooks.linkedNotebooks, "guid", "notebook_guid=?", notebookGuid);
    }

    /**
     * Removes the note's shortcut, if it has one.
     *
     * @param notesUri     the table the note is in (its own notes or the linked notes)
     * @param refreshOrder resolve the note again before removing
     * @param syncNow      request a sync afterwards
     */
    public void removeShortcut(String noteGuid, Uri notesUri, boolean refreshOrder, boolean syncNow) {
        String linkedNotebookGuid = NoteProviderUris.LinkedNotes.linkedNotes.equals(notesUri)
                ? getNotebookGuid(noteGuid, true) : null;
        new ShortcutDeletionTask(Evernote.getAppContext(), account, NoteType.NOTE, noteGuid, linkedNotebookGuid,
                refreshOrder, null).doBackgroundWork(syncNow);
    }

    private SQLiteDatabase readableDb() throws IOException {
        return account.getDatabase().getReadableDatabase();
    }

    /**
     * The note's entries of one kind (application data or classifications) as key to value, or
     * null when it has none stored.
     */
    @Nullable
    private Map<String, String> getAttributeMap(String noteGuid, boolean linked, DataKind kind) {
        String table = linked ? "linked_note_attribs_map_data" : "note_attribs_map_data";
        Map<String, String> map = null;
        try (Cursor c = readableDb().query(table, new String[]{"key", "value"}, "guid=? AND map_type=?",
                new String[]{noteGuid, kind.getValue()}, null, null, null)) {
            while (c.moveToNext()) {
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put(c.getString(0), c.getString(1));
            }
        } catch (Exception e) {
            LOG.error("getAttributeMap - " + kind + " of " + noteGuid, e);
        }
        return map;
    }

    /** The note's application data (key to value), or null when it has none stored. */
    @Nullable
    public Map<String, String> getAppDataMap(String noteGuid, boolean linked) {
        return getAttributeMap(noteGuid, linked, DataKind.APP_DATA);
    }

    /** The note's classifications (key to value), or null when it has none stored. */
    @Nullable
    public Map<String, String> getClassificationMap(String noteGuid, boolean linked) {
        return getAttributeMap(noteGuid, linked, DataKind.CLASSIFICATION_DATA);
    }

    /** Same as {@link #getAppDataMap}. */
    @Nullable
    public Map<String, String> getAppDataValues(String noteGuid, boolean linked) {
        return getAppDataMap(noteGuid, linked);
    }

    /** Same as {@link #getClassificationMap}. */
    @Nullable
    public Map<String, String> getClassificationValues(String noteGuid, boolean linked) {
        return getClassificationMap(noteGuid, linked);
    }

    /** The guids of the note's tags (empty when it has none). */
    public List<String> getTagGuids(String noteGuid, boolean linked) {
        List<String> guids = new ArrayList<>();
        try (Cursor c = readableDb().query(linked ? "linked_note_tag" : "note_tag", new String[]{"tag_guid"},
                "note_guid=?", new String[]{noteGuid}, null, null, null)) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        } catch (Exception e) {
            LOG.error("getTagGuids - " + noteGuid, e);
        }
        return guids;
    }

    /** Same as {@link #getTagGuids}. */
    public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
        return getTagGuids(noteGuid, linked);
    }

    /** The names of the note's tags in name order, joined by the separator; null when it has none. */
    @Nullable
    public StringBuilder getTagNames(String noteGuid, String separator, boolean linked) {
        StringBuilder names = null;
        String sql = "SELECT DISTINCT t.name FROM " + (linked ? "linked_note_tag" : "note_tag") + " n JOIN "
                + (linked ? "linked_tags_table" : "tags_table") + " t ON n.tag_guid=t.guid WHERE n.note_guid=? ORDER BY t.name";
        try (Cursor c = readableDb().rawQuery(sql, new String[]{noteGuid})) {
            while (c.moveToNext()) {
                if (names == null) {
                    names = new StringBuilder();
                } else {
                    names.append(separator);
                }
                names.append(c.getString(0));
            }
        } catch (Exception e) {
            LOG.error("getTagNames - " + noteGuid, e);
        }
        return names;
    }

    /** Whether the note is the account's own, not one in a notebook another user shares. */
    public boolean isOwnNote(String noteGuid) {
        return !isLinkedNote(noteGuid);
    }

    /** The stored size of the personal note, or -1 when there is no such note. */
    public long getNoteSize(String noteGuid) {
        String size = queryString(NoteProviderUris.Notes.notes, "size", "guid=?", noteGuid);
        try {
            return size != null ? Long.parseLong(size) : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The note's snippet as its content stands now: the text of its cached content (markup left
     * out, at most 200 characters), or null when there is none; its callers store it as the
     * note's snippet after the content changed.
     */
    @Nullable
    public String getSnippet(String noteGuid, boolean linked) {
        return snippetOf(noteGuid, linked);
    }

    @Nullable
    private String snippetOf(String noteGuid, boolean linked) {
        try {
            String path = account.getLinkedNoteProvider().getEnmlPath(noteGuid, linked, false, false);
            File file = path != null ? new File(path) : null;
            if (file == null || !file.isFile()) {
                return null;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            return text.length() > 200 ? text.substring(0, 200) : text;
        } catch (Exception e) {
            LOG.error("getSnippet - " + noteGuid, e);
            return null;
        }
    }

    /**
     * Where the note is: the user's own notes, a business or other linked notebook, a space's
     * note shared with the user, or unknown when it is in none of them.
     */
    public NoteListHelper.NoteListType getNoteListType(String noteGuid) {
        if (noteGuid == null) {
            return NoteListHelper.NoteListType.UNKNOWN;
        }
        if (queryString(NoteProviderUris.Notes.notes, "guid", "guid=?", noteGuid) != null) {
            return NoteListHelper.NoteListType.PERSONAL;
        }
        String linkedNotebookGuid = getNotebookGuid(noteGuid, true);
        if (linkedNotebookGuid != null) {
            String businessId = queryString(NoteProviderUris.LinkedNotebooks.linkedNotebooks, "business_id", "guid=?",
                    linkedNotebookGuid);
            int userBusinessId = account.getSessionInfo().getBusinessId();
            return businessId != null && userBusinessId != 0 && businessId.equals(String.valueOf(userBusinessId))
                    ? NoteListHelper.NoteListType.BUSINESS : NoteListHelper.NoteListType.LINKED;
        }
        try (Cursor c = readableDb().query("co_space_note", new String[]{"guid"}, "guid=?", new String[]{noteGuid},
                null, null, null)) {
            if (c.moveToFirst()) {
                return NoteListHelper.NoteListType.COOPERATION_SPACE_SHARE_NOTE;
            }
        } catch (Exception e) {
            LOG.error("getNoteListType - " + noteGuid, e);
        }
        return NoteListHelper.NoteListType.UNKNOWN;
    }

    private Uri notesUri(boolean linked) {
        return linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
    }

    @Nullable
    public String getTitle(String noteGuid, boolean linked) {
        return queryString(notesUri(linked), "title", "guid=?", noteGuid);
    }

    @Nullable
    public String getNoteTitle(String noteGuid, boolean linked) {
        return getTitle(noteGuid, linked);
    }

    public boolean isLinked(String noteGuid) {
        return isLinkedNote(noteGuid);
    }

    /** The note's notebook (a linked note's linked notebook). */
    @Nullable
    public String getNotebookGuidForNote(String noteGuid, boolean linked) {
        return getNotebookGuid(noteGuid, linked);
    }

    /** The source attribute the note was created with (e.g. a clipper or a preset), or null. */
    @Nullable
    public String resolveNoteSource(String noteGuid, boolean linked) {
        return queryString(notesUri(linked), "source", "guid=?", noteGuid);
    }

    @Nullable
    public String getNoteSource(String noteGuid) {
        return resolveNoteSource(noteGuid, isLinkedNote(noteGuid));
    }

    /**
     * An intent that opens the note; with checkExists, null when the note is in neither the
     * personal nor the linked notes (callers then download it first).
     */
    @Nullable
    public Intent getNoteViewIntent(String noteGuid, Boolean checkExists) {
        boolean linked = isLinkedNote(noteGuid);
        if (Boolean.TRUE.equals(checkExists) && !linked
                && queryString(NoteProviderUris.Notes.notes, "guid", "guid=?", noteGuid) == null) {
            return null;
        }
        Intent intent = new Intent("com.obnevio.voicenote.action.VIEW_NOTE");
        intent.putExtra("GUID", noteGuid);
        if (linked) {
            intent.putExtra("LINKED_NB", getNotebookGuid(noteGuid, true));
        }
        return intent;
    }

    /** Same as {@link #getNoteViewIntent}. */
    @Nullable
    public Intent createViewIntent(String noteGuid, Boolean checkExists) {
        return getNoteViewIntent(noteGuid, checkExists);
    }

    /**
     * The notebook of a clipped note when it is in a linked notebook. A page clip hands the result
     * on to its draft as the notebook guid, and its "fetch remote" flag as the linked flag.
     */
    @Nullable
    public String getRemoteHtml(String noteGuid) {
        return getNotebookGuid(noteGuid, true);
    }

    /** The notebook of a clipped note (see getRemoteHtml). */
    @Nullable
    public String getCachedHtml(String noteGuid, boolean linked) {
        return getNotebookGuid(noteGuid, linked);
    }

    /** Where the note lives, which decides how its lock is synced: personal, linked or business. */
    public NoteListHelper.NoteListType getNoteLockStatus(String noteGuid) {
        return getNoteListType(noteGuid);
    }

    /** Whether the note has local changes to upload (read under the caller's editing lock). */
    public boolean updateNoteDirtyFlag(String noteGuid, Boolean linked) {
        return isNoteDirty(noteGuid, linked != null ? linked : isLinkedNote(noteGuid));
    }

    /** The number of the note's resources with local changes not synced yet. */
    public int getPendingUpdateCount(String noteGuid) {
        return countRows(isLinkedNote(noteGuid) ? "linked_resources" : "resources", "note_guid=? AND dirty=1", noteGuid);
    }

    /** 1 when the note itself has changes not synced yet, else 0. */
    public int countUnsyncedNotes(String noteGuid, Boolean linked) {
        boolean isLinked = linked != null ? linked : isLinkedNote(noteGuid);
        return countRows(isLinked ? "linked_notes" : "notes", "guid=? AND dirty=1", noteGuid);
    }

    /** How many stored notes (personal or linked) have the guid: 0 while the note is not synced here yet. */
    public int getNoteCountByGuid(String noteGuid) {
        return countRows("notes", "guid=?", noteGuid) + countRows("linked_notes", "guid=?", noteGuid);
    }

    /** How many notes (personal and linked) have local changes not synced yet. */
    public int getUnsyncedNoteCount() {
        return countRows("notes", "dirty=?", "1") + countRows("linked_notes", "dirty=?", "1");
    }

    private int countRows(String table, String selection, String arg) {
        try (Cursor c = readableDb().query(table, new String[]{"COUNT(*)"}, selection, new String[]{arg}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            LOG.error("countRows - " + table, e);
            return 0;
        }
    }

    /** The linked notebook of a note in a shared notebook, or null for a personal note. */
    @Nullable
    public String getLinkedGuid(String noteGuid) {
        return getLinkedNotebookGuid(noteGuid);
    }

    /** Marks the note dirty, so that the next sync uploads it again, and updates its state mask as updateDraftState. */
    public void markNoteDirty(String noteGuid, boolean linked, int setBits, int clearBits) {
        try {
            account.getDatabase().getWritableDatabase().execSQL("UPDATE " + (linked ? "linked_notes" : "notes")
                    + " SET dirty=1 WHERE guid=?", new Object[]{noteGuid});
        } catch (Exception e) {
            LOG.error("markNoteDirty - " + noteGuid, e);
        }
        updateDraftState(noteGuid, linked, setBits, clearBits);
    }

    /** Sets the bits {@code setBits} and clears the bits {@code clearBits} of the note's state mask. */
    public void updateDraftState(String noteGuid, boolean linked, int setBits, int clearBits) {
        try {
            account.getDatabase().getWritableDatabase().execSQL("UPDATE " + (linked ? "linked_notes" : "notes")
                    + " SET state_mask=((state_mask | ?) & ~?) WHERE guid=?", new Object[]{setBits, clearBits, noteGuid});
        } catch (Exception e) {
            LOG.error("updateDraftState - " + noteGuid, e);
        }
    }

    /** The note's stored update sequence number; a linked notebook guid names a linked note. */
    public long getLatestUsn(String noteGuid, @Nullable String linkedNotebookGuid) {
        return getUsn(noteGuid, linkedNotebookGuid != null);
    }

    /** Whether this helper has recorded where the note lives (see setNoteLinkage). */
    public boolean hasEntry(String noteGuid, boolean linked) {
        return noteGuid != null && noteLinkage.containsKey(noteGuid);
    }

    /**
     * Records where a saved note lives: {@code notesUri} is the personal or the linked notes table
     * (active or inactive) it was written to; a linked note's notebook is read from the linked notes,
     * active or inactive.
     * The two flags are the draft writer's (not refreshed, announced); the record is the same.
     */
    public void addEntry(String noteGuid, Uri notesUri, boolean refresh, boolean announce) {
        boolean linked = NoteProviderUris.LinkedNotes.linkedNotes.equals(notesUri)
                || NoteProviderUris.LinkedNotes.inactiveLinkedNotes.equals(notesUri);
        setNoteLinkage(noteGuid, linked ? queryString(NoteProviderUris.LinkedNotes.allLinkedNotes, "linked_notebook_guid", "guid=?", noteGuid) : null);
    }

    /** Whether this device holds the note's edit lock. */
    public boolean isNoteLocked(String noteGuid, boolean linked) {
        return com.evernote.notelock.NoteLockManager.forAccount(account).isLocked(noteGuid);
    }

    /** The guid that updates of a personal note lock on: its notebook, else the note itself. */
    public String getLockKey(String noteGuid, boolean linked) {
        String notebookGuid = getNotebookGuid(noteGuid, linked);
        return notebookGuid != null ? notebookGuid : noteGuid;
    }

    /** The note's words that search finds beside its content: its title and tag names. */
    public StringBuilder getMetaKeywords(String noteGuid, boolean linked) {
        StringBuilder keywords = new StringBuilder();
        String title = getTitle(noteGuid, linked);
        if (title != null) {
            keywords.append(title);
        }
        StringBuilder tags = getTagNames(noteGuid, " ", linked);
        if (tags != null) {
            keywords.append(keywords.length() > 0 ? " " : "").append(tags);
        }
        return keywords;
    }

    /** The snippet of the note, wherever it lives (see getSnippet). */
    @Nullable
    public String getSnippet(String noteGuid) {
        return getSnippet(noteGuid, isLinkedNote(noteGuid));
    }

    /** Whether the uri lists linked notes (the linked, all linked or business notes): those lists are TagLists. */
    public boolean isNoteUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = uri.toString();
        for (Uri linked : TagList.URIS) {
            String base = linked.toString();
            if (path.equals(base) || path.startsWith(base + "/")) {
                return true;
            }
        }
        return false;
    }

    /** How many rows of the notes table {@code notesUri} hold the note (0 once it is gone). */
    public int getNoteCount(String noteGuid, Uri notesUri) {
        try (Cursor c = account.getNotebookProvider().query(notesUri, new String[]{"guid"}, "guid=?",
                new String[]{noteGuid}, null)) {
            return c != null ? c.getCount() : 0;
        } catch (Exception e) {
            LOG.error("getNoteCount - " + noteGuid, e);
            return 0;
        }
    }

    /** The URIs of all the note's resources (attachments), one per stored hash. */
    public ArrayList<Uri> getNoteUris(String noteGuid, boolean linked) {
        ArrayList<Uri> uris = new ArrayList<>();
        Uri table = linked ? NoteProviderUris.LinkedResources.linkedResources : NoteProviderUris.Resources.resources;
        try (Cursor cursor = account.getNotebookProvider().query(table, new String[]{"hash"}, "note_guid=?",
                new String[]{noteGuid}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                uris.add(EInkGlHelper.noteResourceUri(account.getUserId(), linked, noteGuid,
                        EvernoteStoreUtils.toHexString(cursor.getBlob(0))));
            }
        } catch (Exception e) {
            LOG.error("getNoteUris - " + noteGuid, e);
        }
        return uris;
    }

    /** The note's own restrictions as stored (the linked notes' with {@code linked}), or null when it has none. */
    @Nullable
    public com.evernote.account.Notebook getNoteRestrictions(String noteGuid, boolean linked) {
        String bits = queryString(notesUri(linked), "note_restrictions", "guid=?", noteGuid);
        try {
            return bits != null ? com.evernote.render.DbSchedulers.toNoteRestrictions(Integer.parseInt(bits)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The note's notebook, wherever the note lives (a linked note's linked notebook). */
    @Nullable
    public String getNotebookGuid(String noteGuid) {
        return getNotebookGuid(noteGuid, isLinkedNote(noteGuid));
    }

    /**
     * Whether the note came to this user as a shared note: from a message, as a single note share
     * (stored with restrictions) or in a space that another user owns.
     */
    public boolean isSharedNote(String noteGuid) {
        try (Cursor c = readableDb().rawQuery("SELECT 1 WHERE EXISTS (SELECT 1 FROM message_attachments WHERE guid=?)"
                + " OR EXISTS (SELECT 1 FROM notes WHERE guid=? AND note_restrictions<>0)"
                + " OR EXISTS (SELECT 1 FROM co_space_note WHERE guid=?)", new String[]{noteGuid, noteGuid, noteGuid})) {
            return c.moveToFirst();
        } catch (Exception e) {
            LOG.error("isSharedNote - " + noteGuid, e);
            return false;
        }
    }

    /** Forgets the recipients that the user's note was shared with (the share was stopped). */
    public void removeSharedNote(String noteGuid) {
        account.getNoteProvider().delete(NoteProviderUris.SharedNotes.sharedNotes, "note_guid=?", new String[]{noteGuid});
    }

    /** Whether the user's note is shared with any recipient. */
    public boolean isSharedWithOtherUsers(String noteGuid) {
        return countRows("shared_notes", "note_guid=?", noteGuid) > 0;
    }

    /** Forgets the share of the note with one recipient identity. */
    public void removeSharedNoteRecipient(String noteGuid, int identityId) {
        account.getNoteProvider().delete(NoteProviderUris.SharedNotes.sharedNotes, "note_guid=? AND recipient_identity=?",
                new String[]{noteGuid, String.valueOf(identityId)});
    }

    /** Forgets the shares of the note with the identities of one user. */
    public void removeSharedNoteForUser(String noteGuid, int userId) {
        account.getNoteProvider().delete(NoteProviderUris.SharedNotes.sharedNotes,
                "note_guid=? AND recipient_identity IN (SELECT identity_id FROM identities WHERE user_id=?)",
                new String[]{noteGuid, String.valueOf(userId)});
    }

    /** Records the privilege that one recipient identity now has on the note. */
    public void updateSharedNotePrivilege(String noteGuid, int identityId, int privilege) {
        try {
            account.getDatabase().getWritableDatabase().execSQL("UPDATE shared_notes SET privilege=?"
                    + " WHERE note_guid=? AND recipient_identity=?", new Object[]{privilege, noteGuid, identityId});
        } catch (Exception e) {
            LOG.error("updateSharedNotePrivilege - " + noteGuid, e);
        }
    }

    /** Removes a single shared note whose access was revoked: its files and its rows on this device. */
    public void expungeRevokedNote(String noteGuid) {
        expungeNoteLocally(noteGuid);
    }

    /** Removes the note from this device once the service expunged it: its files and its rows (personal or linked). */
    public void expungeNoteLocally(String noteGuid) {
        account.getLinkedNoteProvider().removeNote(noteGuid, true);
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            db.beginTransaction();
            try {
                String[] args = new String[]{noteGuid};
                for (String prefix : new String[]{"", "linked_"}) {
                    db.delete(prefix + "resources", "note_guid=?", args);
                    db.delete(prefix + "note_tag", "note_guid=?", args);
                    db.delete(prefix + "note_attribs_map_data", "guid=?", args);
                    db.delete(prefix + "notes", "guid=?", args);
                }
                db.delete("snippets_table", "note_guid=?", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LOG.error("expungeNoteLocally - " + noteGuid, e);
        }
        noteLinkage.remove(noteGuid);
    }

    /**
     * The notes held back by the upload quota: those with local changes not uploaded yet (the
     * business ones with {@code business}), most recently changed first.
     */
    public List<String> getOverQuotaNoteGuids(Boolean business) {
        List<String> guids = new ArrayList<>();
        String table = Boolean.TRUE.equals(business) ? "linked_notes" : "notes";
        try (Cursor c = readableDb().query(table, new String[]{"guid"}, "dirty=1", null, null, null, "updated DESC")) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        } catch (Exception e) {
            LOG.error("getOverQuotaNoteGuids", e);
        }
        return guids;
    }
}
