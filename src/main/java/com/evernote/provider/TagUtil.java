/*
 * Reads and changes one account's tag data in its local database: personal tags, tags of linked
 * notebooks, and the rows that tie notes to either kind. forAccount chooses the implementation. An
 * open account gets a TagDatabaseUtil that works through the account's providers and its SQLite
 * database; a closed account gets a shared instance whose methods only log and return defaults.
 * The list and search methods join a static SQL string with a sort clause, run it, and hand the
 * result cursor to a TagTreeCursor. The conflict and cleanup methods repoint note-tag rows and
 * then delete or rewrite tag rows. StringBuilders and argument arrays are reused across calls on
 * one instance, so the methods that touch them are synchronized.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.ui.tags.TagTreeCursor;
import com.evernote.util.AppLocator;
import com.evernote.util.LikeEscaper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;
import app.text.TextHelpers;

public abstract class TagUtil {

    /**
     * Created once in the static block below and shared by both implementations, including the
     * no-op instance.
     */
    protected static final TaggedLogger log;

    static {
        String simpleName = TagUtil.class.getSimpleName();
        log = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Filled only by TagDatabaseUtil.getNotebookInfo. guid comes from column 1 and count from
     * column 2 of the provider's nbinfo query. When no row matches, no instance is built and null
     * is returned.
     */
    public static class NotebookInfo {
        public int count;
        public String guid;
    }

    /**
     * These builders and argument arrays belong to the instance and are reused on every call, so
     * only synchronized instance methods may touch them.
     */
    protected final StringBuilder linkedTagQueryBuilder = new StringBuilder();

    /**
     * Has a single slot because linkedTagQuery has a single placeholder, the business_id=?
     * condition. listLinkedTags overwrites it with the account's business id before every run.
     */
    protected final String[] linkedTagQueryArgs = new String[1];

    protected final StringBuilder allTagsQueryBuilder = new StringBuilder();
    /**
     * Has a single slot for the only placeholder in allTagsQuery, the business_id!= ? condition.
     * listAllTags refills it with the business id on every call.
     */
    protected final String[] allTagsQueryArgs = new String[1];

    /**
     * Shared by listLinkedTagsByGuids and listTagsByGuids. Each of them empties it with
     * setLength(0) before the main query and again before the fallback query, so text from an
     * earlier call never leaks in.
     */
    protected final StringBuilder filteredTagQueryBuilder = new StringBuilder();

    /**
     * Gives one row per linked tag, labelled tag_type 3, whose notebook has the bound business id.
     * The inner SELECT groups linked_tags_table by guid, so each tag guid joins to a single name
     * row even when several rows share that guid. note_count adds 1 only for notes whose is_active
     * is '1'. The string ends at ORDER BY so that sortClause can supply the ordering.
     */
    private static final String linkedTagQuery =
            "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid" +
                    " FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid" +
                    " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid" +
                    " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" +
                    " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=? AND t.guid IS NOT NULL" +
                    " GROUP BY linked_note_tag.tag_guid ORDER BY ";

    /**
     * Same rows as linkedTagQuery, narrowed by tname LIKE ?. ESCAPE makes a backslash in the bound
     * pattern strip the special meaning from the next % or _. Placeholders come in this order:
     * business id, then pattern.
     */
    private static final String linkedTagSearchQuery =
            "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid" +
                    " FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid" +
                    " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid" +
                    " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" +
                    " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=? AND t.guid IS NOT NULL" +
                    " AND tname LIKE ? ESCAPE '\\' GROUP BY linked_note_tag.tag_guid  ORDER BY ";

    /**
     * UNION ALL joins personal tags (tag_type 1, nb_guid NULL) with linked tags (tag_type 2) from
     * notebooks with no business id or a different one. The IS NULL branch is needed because
     * business_id != ? is never true for a NULL business_id. The NoteQueryHelper filter sits in
     * the LEFT JOIN condition for notes. A note it rejects therefore yields a NULL is_active and
     * adds 0, and the tag stays listed. The outer SELECT lets ORDER BY sort the combined rows by
     * tname or note_count.
     */
    private final static String allTagsQuery =
            "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid" +
                    " FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid AND " +
                    NoteQueryHelper.notInVelvitraNotesFilter +
                    " GROUP BY tags_table.guid UNION ALL  SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid" +
                    " FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid" +
                    " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid" +
                    " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" +
                    " WHERE (remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id IS NULL AND t.guid IS NOT NULL)" +
                    " OR (remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id!= ? AND t.guid IS NOT NULL) GROUP BY linked_note_tag.tag_guid ) ORDER BY ";

    /**
     * Three placeholders, in this order: the pattern for personal tag names, the business id, and
     * the pattern again for linked tag names. searchTags builds its argument array in that same
     * order.
     */
    private static final String allTagSearchQuery =
            "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid" +
                    " FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid" +
                    " WHERE tname LIKE ? ESCAPE '\\' GROUP BY tags_table.guid" +
                    " UNION ALL  SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid" +
                    " FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid" +
                    " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid" +
                    " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" +
                    " WHERE remote_notebooks.sync_mode IN(2,1) AND (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id!= ?)" +
                    " AND t.guid IS NOT NULL  AND tname LIKE ? ESCAPE '\\' GROUP BY linked_note_tag.tag_guid ) ORDER BY ";

    /**
     * Contains no WHERE, so anything added to it must begin with " WHERE ". Because of the LEFT
     * JOINs, a tag with no notes still yields one row with note_count 0.
     */
    private static final String tagsBaseQuery =
            "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid" +
                    " FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid";

    /**
     * Each copy adds one ? bound to a tag guid. The copy keeps only note_tag rows whose note also
     * carries that tag. ANDing several copies therefore keeps only notes that carry every selected
     * tag.
     */
    private final static String noteTagFilter = "note_tag.note_guid IN (" +
            " SELECT sub_note_tag.note_guid FROM note_tag AS sub_note_tag " +
            " WHERE sub_note_tag.tag_guid=? )";

    /**
     * Already ends in a WHERE clause, so extra conditions are added with " AND ".
     */
    private final static String linkedTagsBaseQuery =
            "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid," +
                    "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid" +
                    " FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid" +
                    " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid" +
                    " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" +
                    " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL";

    /**
     * The linked counterpart of noteTagFilter: one ? per copy, and linked notes must carry every
     * bound tag.
     */
    private final static String linkedNoteTagFilter = "linked_note_tag.note_guid IN (" +
            " SELECT sub_note_tag.note_guid FROM linked_note_tag AS sub_note_tag " +
            " WHERE sub_note_tag.tag_guid=? )";

    /**
     * Returned by forAccount for a closed account. Each method logs a warning and returns null,
     * false or nothing, without touching storage. countTags is the only exception.
     */
    static private final TagUtil noOpInstance = new TagUtil() {

        @Override
        public String getTagName(String guid, boolean linked) {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldTagsList, ArrayList<String> newTagsList, String tagType) {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public boolean isTagDirty(String tagGuid, boolean linked) {
            log.warn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void expungeTag(String guid) throws Exception {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public boolean renameTag(String tagGuid, String newName) throws Exception {
            log.warn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void relinkNoteTags(String noteGuid, String linkedNotebookGuid) {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public void handleTagConflict(String localTagGuid, String remoteTagGuid) throws Exception {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public void handleLinkedTagConflict(String localTagGuid, String remoteTagGuid, String remoteNotebookGuid, boolean businessNotebook) throws Exception {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public boolean tagNameExists(String lowerCaseTagName, boolean linked) throws Exception {
            log.warn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void removeUnusedLinkedTag(String linkedTagGuid, String linkedNotebookGuid, boolean publicLinkedNotebook) {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public void removeUnusedTag(String tagGuid) {
            log.warn("Called on no-op tag util", null);
        }

        @Override
        public String findTagGuidByName(String tagName) {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public String findLinkedTagGuidByName(String tagName, String remoteNotebookGuid, boolean businessNotebook) {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor listLinkedTags(int sortOrder) throws Exception {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Nullable
        @Override
        public TagTreeCursor searchTags(@NonNull String searchExpression, int sortOrder, boolean searchLinked, boolean exactMatch) throws Exception {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor listLinkedTagsByGuids(Collection<String> selectedTagGuids, int sortOrder) throws Exception {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor listTagsByGuids(Collection<String> selectedTagGuids, int sortOrder) throws Exception {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public NotebookInfo getNotebookInfo(String tagGuid) {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor listAllTags(int sortOrder) throws Exception {
            log.warn("Called on no-op tag util", null);
            return null;
        }

        @NonNull
        @Override
        public Single<Integer> countTags(boolean linkedTags) {
            // Emits 0 without logging, so a count observed on a closed account reads as zero tags.
            return Single.just(0);
        }

        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
            log.warn("Called on no-op tag util", null);
            return null;
        }
    };

    /**
     * Every read and write goes through the account given at construction: its notebook, note and
     * sync-state providers, or its SQLite database directly.
     */
    static private class TagDatabaseUtil extends TagUtil {
        private AbstractAccount account;

        /* package */ TagDatabaseUtil(AbstractAccount account) {
            this.account = account;
        }

        /**
         * Turns a sort order into the text that follows ORDER BY. Example: 2 becomes "note_count
         * DESC". Both 1 and 3 sort by name; the list methods also mark the cursor grouped for 3.
         */
        private static String sortClause(int sortOrder) {
            switch (sortOrder) {
                case 1:
                case 3:
                    // UPPER makes the name order ignore case. COLLATE LOCALIZED is Android's
                    // collation that follows the current locale.
                    return "UPPER (tname) COLLATE LOCALIZED ASC";
                case 2:
                    return "note_count DESC";
                default:
                    // Every list method calls this before its try block, so a bad sort order fails
                    // before a transaction starts or a cursor opens.
                    throw new RuntimeException("invalid sort filter");
            }
        }

        @Override
        public String getTagName(String guid, boolean linked) {
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedTags.linkedTags,
                            new String[]{
                                    "name",
                            },
                            "guid=?",
                            new String[]{
                                    guid
                            }, null);
                } else {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.Tags.tags,
                            new String[]{
                                    "name",
                            },
                            "guid=?",
                            new String[]{
                                    guid,
                            }, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                log.error("Exception while querying for getTagName", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldTagsList, ArrayList<String> newTagsList, String linkedNotebookGuid) {
            Intent refreshTaskIntent = new Intent("com.obnevio.voicenote.action.UPDATE_NOTE_TAGS");
            AppLocator.accountManager().putAccountInIntent(refreshTaskIntent, account);
            refreshTaskIntent.putExtra("guid", noteGuid);
            refreshTaskIntent.putStringArrayListExtra("old_tag_list", oldTagsList);
            refreshTaskIntent.putStringArrayListExtra("new_tag_list", newTagsList);
            if (linkedNotebookGuid != null) {
                refreshTaskIntent.putExtra("linked_notebook_guid", linkedNotebookGuid);
            }
            EvernoteService.enqueueIntent(refreshTaskIntent);
        }

        @Override
        public boolean isTagDirty(String tagGuid, boolean linked) {
            Cursor tagCursor = null;
            try {
                if (linked) {
                    tagCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedTags.linkedTags,
                            new String[]{"dirty"},
                            "guid=?",
                            new String[]{tagGuid}, null);
                } else {
                    tagCursor = account.getNotebookProvider().query(NoteProviderUris.Tags.tags,
                            new String[]{"dirty"},
                            "guid=?",
                            new String[]{tagGuid}, null);
                }
                if (tagCursor != null && tagCursor.moveToFirst()) {
                    return tagCursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                log.error("Exception while querying for dirty tag", e);
            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
            }
            return false;
        }

        @Override
        public void expungeTag(String tagGuid) throws Exception {
            // Writes straight to the database so the three steps share one transaction. If any
            // step throws, setTransactionSuccessful is skipped, endTransaction rolls all three
            // back, and the exception reaches the caller.
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();
            sqliteDb.beginTransaction();
            try {
                // delete all note-tag associations first
                sqliteDb.delete("note_tag", "tag_guid=? ", new String[]{tagGuid});
                // now change parent guid of child tags to null and update table
                ContentValues values = new ContentValues();
                values.put("parent_guid", (String) null);
                // Children whose parent_guid changes are flagged dirty, the same marking renameTag
                // uses for a local edit.
                values.put("dirty", true);
                sqliteDb.update("tags_table", values, "parent_guid=? ", new String[]{tagGuid});
                // finally delete the tag itself
                sqliteDb.delete("tags_table", "guid=? ", new String[]{tagGuid});
                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        @Override
        public boolean renameTag(String tagGuid, String newName) throws Exception {
            // Checks that the tag exists with a direct query, then writes the new name and dirty=1
            // through the sync-state provider. Returns true once the update is issued, and false,
            // with nothing written, when no row has this guid.
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();
            Cursor tagCursor = null;
            try {
                tagCursor = sqliteDb.query("tags_table",
                        new String[]{"name"},
                        "guid=?",
                        new String[]{tagGuid},
                        null, null, null);

                if (tagCursor != null && tagCursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("dirty", true);
                    values.put("name", newName);
                    account.getSyncStateProvider().update(NoteProviderUris.Tags.tags, values, "guid=?", new String[]{tagGuid});
                    return true;
                }
            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
            }
            return false;
        }

        @Override
        public void relinkNoteTags(String linkedNoteGuid, String remoteNotebookGuid) {
            ContentValues values = new ContentValues();
            values.put("linked_notebook_guid", remoteNotebookGuid);
            account.getSyncStateProvider().update(NoteProviderUris.LinkedNoteTags.linkedNoteTags, values, "note_guid=?", new String[]{linkedNoteGuid});
        }

        @Override
        public void handleTagConflict(String localTagGuid, String remoteTagGuid) throws Exception {
            // If something wrong happened and a note is associated to several 'tags' linked to the conflicting tag (it shouldn't)
            // delete those extra links
            int deleted = account.getNoteProvider().delete3(NoteProviderUris.NoteTags.noteTags,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)",
                    new String[]{localTagGuid, remoteTagGuid});
            ContentValues values = new ContentValues();
            values.put("tag_guid", remoteTagGuid);
            int updated = account.getSyncStateProvider().update(NoteProviderUris.NoteTags.noteTags,
                    values, "tag_guid=?", new String[]{localTagGuid});
            // This overwrites the first delete count, so the log line reports only how many tag
            // rows were removed.
            deleted = account.getNoteProvider().delete3(NoteProviderUris.Tags.tags,
                    "guid=?", new String[]{localTagGuid});

            log.info("tag conflict handled deleted = "
                    + deleted + " updated = " + updated, null);
        }

        @Override
        public void handleLinkedTagConflict(String oldTagGuid, String newTagGuid, String notebookGuid, boolean businessNotebook) throws Exception {
            int deleted = 0, updated;
            // If something wrong happened and a linked note is associated to several 'tags' linked to the conflicting tag (it shouldn't)
            // delete those extra links
            account.getNoteProvider().delete3(NoteProviderUris.LinkedNoteTags.linkedNoteTags,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)",
                    new String[]{oldTagGuid, newTagGuid});
            ContentValues values = new ContentValues();
            values.put("tag_guid", newTagGuid);
            updated = account.getSyncStateProvider().update(NoteProviderUris.LinkedNoteTags.linkedNoteTags,
                    values, "tag_guid=?", new String[]{oldTagGuid});
            Cursor localLinkedTagCursor = null;
            int rewrote = 0;
            boolean linkedTagExists;
            try {
                // Only business notebooks check whether a row for the new guid already exists in
                // this notebook. Every other notebook is treated as if it exists, so its old row
                // is always deleted.
                if (businessNotebook) {
                    localLinkedTagCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedTags.linkedTags,
                            null, "guid=? AND linked_notebook_guid=?",
                            new String[]{newTagGuid, notebookGuid}, null);
                    linkedTagExists = localLinkedTagCursor != null && localLinkedTagCursor.moveToFirst();
                } else {
                    linkedTagExists = true;
                }
            } finally {
                if (localLinkedTagCursor != null) {
                    localLinkedTagCursor.close();
                }
            }
            if (linkedTagExists) {
                // The delete matches on guid alone, so rows with the old guid in every linked
                // notebook go.
                deleted = account.getNoteProvider().delete3(NoteProviderUris.LinkedTags.linkedTags,
                        "guid=?", new String[]{oldTagGuid});
            } else {
                // No row for the new guid exists in this notebook, so the old row is renamed in
                // place. usn and parent_guid are copied from the first row with the new guid in
                // any notebook. If there is none, usn stays 0 and parent_guid stays null.
                String parentGuid = null;
                int usn = 0;
                Cursor remoteTagCursor = null;
                try {
                    remoteTagCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedTags.linkedTags,
                            new String[]{"usn", "parent_guid"},
                            "guid = ?", new String[]{newTagGuid}, null);
                    if (remoteTagCursor != null && remoteTagCursor.moveToFirst()) {
                        usn = remoteTagCursor.getInt(0);
                        parentGuid = remoteTagCursor.getString(1);
                    }
                } finally {
                    if (remoteTagCursor != null) {
                        remoteTagCursor.close();
                    }
                }
                // The ContentValues used earlier for tag_guid is reused, so it is cleared first;
                // otherwise a stale tag_guid column would go into this update.
                values.clear();
                values.put("guid", newTagGuid);
                values.put("dirty", 0);
                values.put("parent_guid", parentGuid);
                values.put("usn", usn);
                rewrote = account.getSyncStateProvider().update(NoteProviderUris.LinkedTags.linkedTags,
                        values, "guid=?", new String[]{oldTagGuid});
            }

            log.info("tag conflict handled deleted = " + deleted + " updated = " + updated + " rewrote = " + rewrote, null);
        }

        @Override
        public synchronized boolean tagNameExists(String lowerCaseTagName, boolean linked) throws Exception {
            SQLiteDatabase sqliteDb = account.getDatabase().getReadableDatabase();
            Cursor tagCursor = null;
            final String table = linked ? "linked_tags_table" : "tags_table";
            final String selectionColumn = "name";
            try {
                tagCursor = sqliteDb.query(table,
                        new String[]{selectionColumn},
                        selectionColumn + "=?",
                        new String[]{
                                lowerCaseTagName
                        },
                        null, null, null);

                if (tagCursor != null && tagCursor.moveToFirst()) {
                    return true;
                }
            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
            }
            return false;
        }

        @Override
        public void removeUnusedLinkedTag(String linkedTagGuid, String linkedNotebookGuid, boolean publicLinkedNotebook) {
            boolean remove = false;
            Cursor linkedTagCursor = null;
            try {
                // For public linked notebooks references are checked, and the tag deleted, across
                // all notebooks.
                if (publicLinkedNotebook) {
                    linkedTagCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedNoteTags.linkedNoteTags,
                            new String[]{"tag_guid"},
                            "tag_guid = ?",
                            new String[]{linkedTagGuid}, null);
                    // A null cursor is treated the same as an empty one, so the tag counts as
                    // unused and is deleted.
                    if (linkedTagCursor == null || !linkedTagCursor.moveToFirst()) {
                        remove = true;
                    }
                } else {
                    linkedTagCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedNoteTags.linkedNoteTags,
                            new String[]{"tag_guid"},
                            "tag_guid = ? AND linked_notebook_guid = ?",
                            new String[]{linkedTagGuid, linkedNotebookGuid}, null);
                    if (linkedTagCursor == null || !linkedTagCursor.moveToFirst()) {
                        remove = true;
                    }
                }
            } finally {
                if (linkedTagCursor != null) {
                    linkedTagCursor.close();
                }
            }
            if (remove) {
                log.debug("linked tag " + linkedTagGuid + " not in use, deleting...", null);
                // The delete uses the same scope as the reference check above, so it never removes
                // rows the check did not cover.
                if (publicLinkedNotebook) {
                    account.getNoteProvider().delete3(NoteProviderUris.LinkedTags.linkedTags,
                            "guid = ?",
                            new String[]{linkedTagGuid});
                } else {
                    account.getNoteProvider().delete3(NoteProviderUris.LinkedTags.linkedTags,
                            "guid = ? AND linked_notebook_guid = ?",
                            new String[]{linkedTagGuid, linkedNotebookGuid});
                }
            } else {
                log.debug("linked tag " + linkedTagGuid + " still referenced, not deleting...", null);
            }
        }

        @Override
        public void removeUnusedTag(String tagGuid) {
            boolean remove = false;
            Cursor tagCursor = null;
            try {
                tagCursor = account.getNotebookProvider().query(NoteProviderUris.NoteTags.noteTags,
                        new String[]{"tag_guid"},
                        "tag_guid = ?",
                        new String[]{tagGuid}, null);
                if (tagCursor == null || !tagCursor.moveToFirst()) {
                    remove = true;
                }
            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
            }
            if (remove) {
                log.debug("tag " + tagGuid + " not in use, deleting...", null);
                account.getNoteProvider().delete3(NoteProviderUris.Tags.tags,
                        "guid = ?",
                        new String[]{tagGuid});
            } else {
                log.debug("tag " + tagGuid + " still referenced, not deleting...", null);
            }
        }

        @Override
        public String findTagGuidByName(String tagName) {
            String lowercaseTagName = tagName.toLowerCase();
            Cursor tagCursor = null;
            try {
                // narrow the query to names starting with the same letter
                String tagSearch = tagName.substring(0, 1) + '%';

                tagCursor = account.getNotebookProvider().query(NoteProviderUris.Tags.tags,
                        new String[]{"guid", "name"},
                        "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)",
                        new String[]{tagSearch.toLowerCase(), tagSearch.toUpperCase(), "0"}, null);
                if (tagCursor != null && tagCursor.moveToFirst()) {
                    do {
                        String compareName = tagCursor.getString(1);
                        // Exact comparison after lowercasing, so "Workshop", which also matches
                        // "W%", is skipped for "Work".
                        if (compareName.toLowerCase().equals(lowercaseTagName)) {
                            return tagCursor.getString(0);
                        }
                    } while (tagCursor.moveToNext());
                }
            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
            }
            return null;
        }

        @Override
        public String findLinkedTagGuidByName(String tagName, String linkedNotebookGuid, boolean personalLinkedNotebook) {
            String lowercaseTagName = tagName.toLowerCase();
            Cursor tagCursor = null;
            try {
                final String[] projection = new String[]{"linked_tags_table.guid",
                        "linked_tags_table.name"};
                try {
                    // narrow the query to names starting with the same letter
                    String tagSearch = tagName.substring(0, 1) + '%';

                    if (personalLinkedNotebook) {
                        final String selection = "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)";
                        tagCursor = account.getNotebookProvider().query(NoteProviderUris.BusinessTags.businessTags,
                                projection,
                                selection,
                                new String[]{tagSearch.toLowerCase(), tagSearch.toUpperCase(), "0"}, null);
                    } else {
                        // The extra placeholder is bound to linkedNotebookGuid, which comes fourth
                        // in the argument array below.
                        final String selection = "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)" +
                                " AND " + "linked_notebook_guid" + "=?";
                        tagCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedTags.linkedTags,
                                projection,
                                selection, new String[]{tagSearch.toLowerCase(), tagSearch.toUpperCase(), "0", linkedNotebookGuid}, null);
                    }

                    if (tagCursor != null && tagCursor.moveToFirst()) {
                        do {
                            String compareName = tagCursor.getString(1);
                            if (compareName.toLowerCase().equals(lowercaseTagName)) {
                                return tagCursor.getString(0);
                            }
                        } while (tagCursor.moveToNext());
                    }
                } catch (Exception e) {
                    log.error("exception while checking if a clean linked tag exists", e);
                }
            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
            }
            return null;
        }


        /**
         * list linked tags for a business
         */
        @Override
        public synchronized TagTreeCursor listLinkedTags(int sortOrder) throws Exception {
            // Reused array; safe only because this method is synchronized.
            linkedTagQueryArgs[0] = String.valueOf(account.getSessionInfo().getBusinessId());

            // Returned even when the query finds nothing; in that case no cursor is set on it.
            TagTreeCursor tagCursor = new TagTreeCursor(1);
            Cursor dbCursor = null;
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();

            linkedTagQueryBuilder.setLength(0);
            linkedTagQueryBuilder.append(linkedTagQuery);
            linkedTagQueryBuilder.append(sortClause(sortOrder));

            try {
                sqliteDb.beginTransaction();
                // Both running the query and the early return paths sit inside the transaction,
                // and the finally block ends the transaction on every path, including a rethrown
                // exception.
                dbCursor = sqliteDb.rawQuery(linkedTagQueryBuilder.toString(), linkedTagQueryArgs);
                // A non-empty result cursor is handed to the TagTreeCursor and not closed here. An
                // empty one is closed at once, since nothing else keeps it.
                if (dbCursor != null && dbCursor.moveToFirst()) {
                    tagCursor.setCountOffset(dbCursor.getCount());
                    tagCursor.setCursor(dbCursor);
                    // Orders 1 and 3 sort the rows the same way; only 3 also turns on grouping in
                    // the returned cursor.
                    if (sortOrder == 3) {
                        tagCursor.setGrouped(true);
                    }
                } else if (dbCursor != null) {
                    dbCursor.close();
                }
            } catch (Exception e) {
                if (dbCursor != null) {
                    dbCursor.close();
                }
                // The database cursor is closed before the exception is rethrown, so a failed call
                // leaves no open cursor behind.
                throw e;
            } finally {
                sqliteDb.endTransaction();
            }
            return tagCursor;
        }

        /**
         * This implementation never returns null: it returns a TagTreeCursor, empty or filled, or
         * throws. It uses a local StringBuilder and local arguments, and it runs without a
         * transaction.
         */
        @Nullable
        @Override
        public synchronized TagTreeCursor searchTags(@NonNull String searchExpression, int sortOrder, boolean searchLinked, boolean exactMatch) throws Exception {
            final String searchString;
            // Example: "a b" with exactMatch false becomes "%a%b%", which matches any name with
            // "a" followed later by "b". With exactMatch true, the escaped text is used without
            // wildcards, so the whole name must match.
            if (exactMatch) {
                searchString = LikeEscaper.escapeLikePattern(searchExpression);
            } else {
                searchString = "%" + LikeEscaper.escapeLikePattern(searchExpression).replaceAll(" ", "%") + "%";
            }

            final String myId = String.valueOf(account.getSessionInfo().getBusinessId());
            final String[] args;
            // The argument order follows the placeholder order of the chosen query. The linked
            // query takes business id then pattern; the combined query takes pattern, business id,
            // pattern.
            if (searchLinked) {
                args = new String[]{
                        myId,
                        searchString
                };
            } else {
                args = new String[]{
                        searchString,
                        myId,
                        searchString
                };
            }

            StringBuilder queryBuilder = new StringBuilder();
            if (searchLinked) {
                queryBuilder.append(linkedTagSearchQuery);
            } else {
                queryBuilder.append(allTagSearchQuery);
            }
            queryBuilder.append(sortClause(sortOrder));

            TagTreeCursor tagCursor = new TagTreeCursor(3);
            Cursor dbCursor = null;
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();
            try {
                dbCursor = sqliteDb.rawQuery(queryBuilder.toString(), args);
                if (dbCursor != null && dbCursor.moveToFirst()) {
                    tagCursor.setCountOffset(dbCursor.getCount());
                    tagCursor.setCursor(dbCursor);
                } else if (dbCursor != null) {
                    dbCursor.close();
                }
            } catch (Exception e) {
                if (dbCursor != null) {
                    dbCursor.close();
                }
                throw e;
            }
            return tagCursor;
        }


        /**
         * list linked tags that share notes with all of the selected tags,
         * or the selected tags themselves if there are none
         */
        @Override
        public synchronized TagTreeCursor listLinkedTagsByGuids(Collection<String> selectedTagGuids, int sortOrder) throws Exception {
            // With nothing selected, this is the same as listing all linked tags. The recursive
            // call is allowed because the instance lock is reentrant.
            if (selectedTagGuids.isEmpty()) {
                return listLinkedTags(sortOrder);
            }

            // One slot per selected guid. Both the filtered query and the fallback add exactly one
            // placeholder per guid, so the same array serves both.
            String[] tagFilterGuids = new String[selectedTagGuids.size()];

            TagTreeCursor tagCursor = new TagTreeCursor(4);
            Cursor dbCursor = null;
            Cursor getTags = null;
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();

            filteredTagQueryBuilder.setLength(0);
            filteredTagQueryBuilder.append(linkedTagsBaseQuery);
            filteredTagQueryBuilder.append(" AND linked_notes.is_active=1");

            int filterIdx = 0;
            // Example: with guids A and B selected, two filter copies are added and the array
            // becomes {A, B}. Only linked notes tagged with both A and B contribute rows.
            for (String tagFilter : selectedTagGuids) {
                filteredTagQueryBuilder.append(" AND ");
                filteredTagQueryBuilder.append(linkedNoteTagFilter);
                tagFilterGuids[filterIdx++] = tagFilter;
            }

            filteredTagQueryBuilder.append(" GROUP BY linked_note_tag.tag_guid");

            filteredTagQueryBuilder.append(" ORDER BY ")
                    .append(sortClause(sortOrder));

            try {
                sqliteDb.beginTransaction();

                dbCursor = sqliteDb.rawQuery(filteredTagQueryBuilder.toString(), tagFilterGuids);

                if (dbCursor != null && dbCursor.moveToFirst()) {
                    tagCursor.setCountOffset(dbCursor.getCount());
                    tagCursor.setCursor(dbCursor);
                    // Returns while still inside try; the finally block still ends the
                    // transaction.
                    return tagCursor;
                }

                // No tag shares an active note with all the selected tags, so the fallback lists
                // the selected tags themselves.
                filteredTagQueryBuilder.setLength(0);
                filteredTagQueryBuilder.append(linkedTagsBaseQuery);

                // The parentheses are required because AND binds tighter than OR. Without them, "…
                // AND tag_guid=? OR tag_guid=?" would match the second guid without the sync_mode
                // and null-guid conditions of the base query.
                filteredTagQueryBuilder.append(" AND (linked_note_tag.tag_guid=?");

                // The first next() accounts for the placeholder already written, and each further
                // guid adds one OR term. The selection is known to be non-empty here, so this
                // first next() cannot throw.
                Iterator<String> iter = selectedTagGuids.iterator();
                iter.next();
                while (iter.hasNext()) {
                    filteredTagQueryBuilder.append(" OR linked_note_tag.tag_guid=?");
                    iter.next();
                }
                filteredTagQueryBuilder.append(") GROUP BY linked_note_tag.tag_guid");

                filteredTagQueryBuilder.append(" ORDER BY ")
                        .append(sortClause(sortOrder));

                getTags = sqliteDb.rawQuery(filteredTagQueryBuilder.toString(), tagFilterGuids);

                if (getTags != null && getTags.moveToFirst()) {
                    tagCursor.setCountOffset(getTags.getCount());
                    tagCursor.setCursor(getTags);
                } else if (getTags != null) {
                    getTags.close();
                }
                // Only the empty main cursor reaches this point; a non-empty one returned earlier
                // and now belongs to the TagTreeCursor.
                if (dbCursor != null) {
                    dbCursor.close();
                }
            } catch (Exception e) {
                if (dbCursor != null) {
                    dbCursor.close();
                }
                if (getTags != null) {
                    getTags.close();
                }
                throw e;
            } finally {
                sqliteDb.endTransaction();
            }
            return tagCursor;
        }


        /**
         * list tags that share active notes with all of the selected tags,
         * or the selected tags themselves if there are none
         */
        @Override
        public synchronized TagTreeCursor listTagsByGuids(Collection<String> selectedTagGuids, int sortOrder) throws Exception {
            // An empty selection falls back to listAllTags, which also covers linked tags from
            // other notebooks.
            if (selectedTagGuids.isEmpty()) {
                return listAllTags(sortOrder);
            }

            // The same array binds both queries, as in listLinkedTagsByGuids: one guid per
            // placeholder in each.
            String[] tagFilterGuids = new String[selectedTagGuids.size()];

            TagTreeCursor tagCursor = new TagTreeCursor(4);
            Cursor dbCursor = null;
            Cursor getTags = null;
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();

            filteredTagQueryBuilder.setLength(0);
            filteredTagQueryBuilder.append(tagsBaseQuery);
            // is_active is tested in WHERE on the LEFT JOINed notes, so tags whose rows join no
            // active note drop out of the filtered result.
            filteredTagQueryBuilder.append(" WHERE notes.is_active=1");

            int filterIdx = 0;
            // Example: with A and B selected, a tag gets a row only if some active note carries it
            // along with A and B, and its note_count counts only such notes.
            for (String tagFilter : selectedTagGuids) {
                filteredTagQueryBuilder.append(" AND ");
                filteredTagQueryBuilder.append(noteTagFilter);
                tagFilterGuids[filterIdx++] = tagFilter;
            }

            filteredTagQueryBuilder.append(" GROUP BY tags_table.guid");

            filteredTagQueryBuilder.append(" ORDER BY ")
                    .append(sortClause(sortOrder));

            try {
                sqliteDb.beginTransaction();

                dbCursor = sqliteDb.rawQuery(filteredTagQueryBuilder.toString(), tagFilterGuids);

                if (dbCursor != null && dbCursor.moveToFirst()) {
                    tagCursor.setCountOffset(dbCursor.getCount());
                    tagCursor.setCursor(dbCursor);
                    return tagCursor;
                }

                filteredTagQueryBuilder.setLength(0);
                filteredTagQueryBuilder.append(tagsBaseQuery);

                // Start tag guid filter clause
                filteredTagQueryBuilder.append(" WHERE tags_table.guid=?");

                // No parentheses are needed here because tagsBaseQuery has no other WHERE
                // conditions for the OR to escape. This fallback has no is_active condition, so
                // every selected tag appears even without active notes.
                Iterator<String> iter = selectedTagGuids.iterator();
                iter.next();
                while (iter.hasNext()) {
                    filteredTagQueryBuilder.append(" OR tags_table.guid=?");
                    iter.next();
                }
                // End tag guid filter clause

                filteredTagQueryBuilder.append(" GROUP BY tags_table.guid");

                filteredTagQueryBuilder.append(" ORDER BY ")
                        .append(sortClause(sortOrder));

                // The array from the filtered query still holds one guid per placeholder in this
                // OR list.
                getTags = sqliteDb.rawQuery(filteredTagQueryBuilder.toString(), tagFilterGuids);

                if (getTags != null && getTags.moveToFirst()) {
                    tagCursor.setCountOffset(getTags.getCount());
                    tagCursor.setCursor(getTags);
                } else if (getTags != null) {
                    getTags.close();
                }

                if (dbCursor != null) {
                    dbCursor.close();
                }
            } catch (Exception e) {
                if (dbCursor != null) {
                    dbCursor.close();
                }
                if (getTags != null) {
                    getTags.close();
                }
                throw e;
            } finally {
                sqliteDb.endTransaction();
            }
            return tagCursor;
        }

        @Override
        public NotebookInfo getNotebookInfo(String tagGuid) {
            Cursor filterCursor = null;
            try {
                Uri notebookUri = NoteProviderUris.LinkedTags.linkedTags.buildUpon()
                        .appendEncodedPath("nbinfo")
                        .build();

                filterCursor = account.getNotebookProvider().query(notebookUri,
                        null, /* projection */
                        "linked_tags_table.guid=?",
                        new String[]{tagGuid},
                        null);

                if (filterCursor != null && filterCursor.moveToFirst()) {
                    final NotebookInfo notebook = new NotebookInfo();
                    notebook.guid = filterCursor.getString(1);
                    notebook.count = filterCursor.getInt(2);
                    return notebook;
                }
            } finally {
                // A failure while closing is swallowed, so it can never replace the result already
                // chosen or an exception already thrown.
                try {
                    if (filterCursor != null) {
                        filterCursor.close();
                    }
                } catch (Exception ignore) {
                }
            }

            return null;
        }


        /**
         * list all tags for the user
         */
        @Override
        public synchronized TagTreeCursor listAllTags(int sortOrder) throws Exception {
            // The business id fills the only placeholder in allTagsQuery, which excludes linked
            // notebooks of that business.
            allTagsQueryArgs[0] = String.valueOf(account.getSessionInfo().getBusinessId());

            TagTreeCursor tagCursor = new TagTreeCursor(2);
            Cursor dbCursor = null;
            SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();

            allTagsQueryBuilder.setLength(0);
            allTagsQueryBuilder.append(allTagsQuery);
            allTagsQueryBuilder.append(sortClause(sortOrder));

            try {
                sqliteDb.beginTransaction();
                dbCursor = sqliteDb.rawQuery(allTagsQueryBuilder.toString(), allTagsQueryArgs);
                // As in listLinkedTags, a non-empty cursor passes to the TagTreeCursor, an empty
                // one is closed, and sort order 3 also sets grouping.
                if (dbCursor != null && dbCursor.moveToFirst()) {
                    tagCursor.setCountOffset(dbCursor.getCount());
                    tagCursor.setCursor(dbCursor);
                    if (sortOrder == 3) {
                        tagCursor.setGrouped(true);
                    }
                } else if (dbCursor != null) {
                    dbCursor.close();
                }
            } catch (Exception e) {
                if (dbCursor != null) {
                    dbCursor.close();
                }
                throw e;
            } finally {
                sqliteDb.endTransaction();
            }
            return tagCursor;
        }

        @Override
        public @NonNull Single<Integer> countTags(boolean linkedTags) {
            final String table = (linkedTags) ? "linked_tags_table" : "tags_table";
            return NoteQueries.newSqliteQuery(table)
                    .projection("count(*)")
                    .observe(account, CursorConverter.INTEGER_CONVERTER)
                    .first(0);
        }

        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
            Cursor tagCursor = null;
            List<String> guids = null;
            try {
                SQLiteDatabase sqliteDb = account.getDatabase().getWritableDatabase();
                if (!linked) {
                    tagCursor = sqliteDb.query("note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid}, null, null, null);
                } else {
                    tagCursor = sqliteDb.query("linked_note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid}, null, null, null);
                }
                if (tagCursor != null && tagCursor.moveToFirst()) {
                    // The list is created only after the first row exists; a note with no tags
                    // therefore stays null.
                    guids = new ArrayList<>();
                    do {
                        guids.add(tagCursor.getString(0));
                    } while (tagCursor.moveToNext());
                }
            } catch (Throwable e) {
                log.error(e, null);
            } finally {
                try {
                    if (tagCursor != null) {
                        tagCursor.close();
                    }
                } catch (Throwable t) {
                    log.error(t, null);
                }
            }
            return guids;
        }
    }

    public static TagUtil forAccount(@NonNull AbstractAccount account) {
        // Open accounts get a database-backed instance on every call, so no state carries between
        // calls; a closed account gets the shared no-op instance, whose methods log a warning and
        // return null, false or nothing, and callers must handle those values.
        return account.isOpen() ? new TagDatabaseUtil(account) : noOpInstance;
    }

    /**
     * The database implementation returns null when the tag is not found or the query fails; the
     * no-op instance always returns null.
     */
    public abstract String getTagName(String guid, boolean linked);

    public abstract void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldTagList, ArrayList<String> newTagList, String linkedNotebookGuid);

    public abstract boolean isTagDirty(String guid, boolean linked);

    /**
     * Deletes the tag, its note links and the parent references of its children together; an
     * exception means nothing was changed.
     */
    public abstract void expungeTag(String guid) throws Exception;

    public abstract boolean renameTag(String guid, String newName) throws Exception;

    public abstract void relinkNoteTags(String noteGuid, String linkedNotebookGuid);

    /**
     * Repoints note links from the local guid to the remote guid, then deletes the local tag row.
     */
    public abstract void handleTagConflict(String localTagGuid, String remoteTagGuid) throws Exception;

    public abstract void handleLinkedTagConflict(String oldGuid, String newGuid, String linkedNotebookGuid, boolean businessNotebook) throws Exception;

    public abstract boolean tagNameExists(String lowerCaseTagName, boolean linked) throws Exception;

    /**
     * Deletes the linked tag only if no linked note refers to it; the flag widens both the check
     * and the delete to all notebooks.
     */
    public abstract void removeUnusedLinkedTag(String linkedTagGuid, String linkedNotebookGuid, boolean publicLinkedNotebook);

    public abstract void removeUnusedTag(String tagGuid);

    public abstract String findTagGuidByName(String tagName);

    public abstract String findLinkedTagGuidByName(String tagName, String linkedNotebookGuid, boolean publicLinkedNotebook);

    /**
     * Lists linked tags of the account's business; fails for a sort order other than 1, 2 or 3.
     */
    public abstract TagTreeCursor listLinkedTags(int sortOrder) throws Exception;

    @Nullable
    public abstract TagTreeCursor searchTags(@NonNull String searchExpression, int sortOrder, boolean searchLinked, boolean exactMatch) throws Exception;

    /**
     * A non-empty selection lists tags that share notes with all selected tags, or else the
     * selected tags themselves.
     */
    public abstract TagTreeCursor listLinkedTagsByGuids(Collection<String> selectedTagGuids, int sortOrder) throws Exception;

    public abstract TagTreeCursor listTagsByGuids(Collection<String> selectedTagGuids, int sortOrder) throws Exception;

    public abstract NotebookInfo getNotebookInfo(String tagGuid);

    public abstract TagTreeCursor listAllTags(int sortOrder) throws Exception;

    /**
     * Never null; the no-op instance emits 0.
     */
    @NonNull
    public abstract Single<Integer> countTags(boolean linkedTags);

    /**
     * Returns null, not an empty list, when there is nothing to return.
     */
    public abstract List<String> getTagGuidsForNote(String noteGuid, boolean linked);
}
