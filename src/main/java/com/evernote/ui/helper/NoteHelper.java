package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.room.types.NoteType;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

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
        return queryString(NoteProviderUris.LinkedNotes.linkedNotes, "guid", "guid=?", noteGuid) != null;
    }

    /** The notebook of the note: the linked notebook's guid for a linked note. */
    @Nullable
    public String getNotebookGuid(String noteGuid, boolean linked) {
        return linked
                ? queryString(NoteProviderUris.LinkedNotes.linkedNotes, "linked_notebook_guid", "guid=?", noteGuid)
                : queryString(NoteProviderUris.Notes.notes, "notebook_guid", "guid=?", noteGuid);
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
}
