/*
 * Fills each account's keyword search index in stages. First it recomputes keywords for index rows
 * flagged dirty. Next it adds rows for active notes and linked notes missing from the index,
 * cached notes before uncached ones. Last it adds rows for cached resources and linked resources
 * whose recognition type qualifies and that are not yet indexed. run() checks storage access, the
 * stop condition and login, then calls indexAccount() for each account in turn. Before each row
 * and between stages, shouldStop() ends the pass on network loss or interrupt, and blocks while
 * pause() is in effect until resumeIndexing() signals; paused and its condition share one lock.
 */
package com.evernote.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evernote.android.room.types.note.ResourceDataType;
import com.evernote.client.AbstractAccount;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.Features;
import com.evernote.util.AppLocator;
import com.evernote.util.SystemUtils;

import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KeywordIndexThread extends Thread {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(KeywordIndexThread.class);

    /**
     * Projection for the dirty-row stage; the loop reads both entries by column name through this
     * array, so the names here must match the search_index columns.
     */
    private static final String[] DIRTY_COLUMNS = new String[]{
            "note_guid", "content_id"
    };

    /**
     * Projection for the note stages; the loops read only "title" and "guid", by name.
     */
    private static final String[] NOTE_COLUMNS = new String[]{
            "guid", "title",
            "cached"
    };

    private static final String[] LINKED_NOTE_COLUMNS = new String[]{
            "guid", "title",
            "cached"
    };

    /**
     * Read by position in both resource stages: 0 is the resource guid, stored as content_id; 1 is
     * the note guid; 2 is the hash blob; 4 is has_recognition. Reordering these entries breaks
     * those getString/getBlob/getInt calls.
     */
    private static final String[] RESOURCE_COLUMNS = new String[]{
            "guid", "note_guid",
            "hash", "filename",
            "has_recognition", "length",
            "mime"
    };

    private static final String[] LINKED_RESOURCE_COLUMNS = new String[]{
            "guid",
            "note_guid",
            "hash",
            "filename",
            "has_recognition",
            "length", "mime"
    };

    /**
     * Used only for the network check in shouldStop() and the storage-access checks.
     */
    private Context appContext = null;
    /**
     * Guarded by lock; written by pause() and resumeIndexing() from other threads, read by
     * shouldStop() and isPaused().
     */
    private boolean paused = false;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Awaited in shouldStop() while paused, signalled by resumeIndexing(); await and signal both
     * require holding lock.
     */
    private Condition resumeCondition = lock.newCondition();
    /**
     * Set to true after any index row is written in indexAccount(); this class only ever sets it
     * to true, never back to false.
     */
    boolean indexChanged = false;

    public KeywordIndexThread(Context context) {
        appContext = context;
    }

    /**
     * Returns true when indexing should end: network unreachable, or the interrupt flag set.
     * The flag stays set, so every later call sees true as well. While paused this call blocks on
     * resumeCondition and returns false after resumeIndexing().
     */
    private boolean shouldStop() {
        // Checked before the pause wait, without taking the lock, so a lost network ends the pass
        // even when indexing is not paused.
        if (DeviceHelper.isNetworkUnreachable(appContext)) {
            LOGGER.debug("checkInterruption() -- network unreachable, stopping keyword thread", null);
            return true;
        }

        if (Thread.currentThread().isInterrupted()) {
            LOGGER.debug("checkInterruption() -- thread interrupted, stopping keyword thread", null);
            return true;
        }

        lock.lock();
        try {
            // A loop rather than an if, so a spurious wakeup, or a pause() that lands before this
            // thread reacquires the lock, sends it back to waiting.
            while (paused) {
                resumeCondition.await();

                // Each wakeup marks every account as running again, undoing the false that pause()
                // wrote.
                for (AbstractAccount account : AppLocator.accountManager().getAccounts()) {
                    account.info().setKeywordIndexRunning(true);
                }
            }
        } catch (InterruptedException e) {
            LOGGER.info("Interrupted while paused", null);
            // Restores the interrupt status that await() cleared, so the next shouldStop() call
            // sees it set and stops. This call itself still returns false.
            interrupt();
        } finally {
            lock.unlock();
        }
        // After a resume, the network and interrupt state are not checked again here; the next
        // call checks them.
        return false;
    }

    /**
     * Clears the running flag on every account the account manager returns, not just the one being
     * indexed; null entries are skipped. Called on each early return and at the end of
     * indexAccount().
     */
    private void releaseAccounts() {
        Iterator<AbstractAccount> i = AppLocator.accountManager().getAccounts().iterator();
        while (i.hasNext()) {
            AbstractAccount account = i.next();
            if (account != null) {
                account.info().setKeywordIndexRunning(false);
            }
        }
    }

    /**
     * Runs seven stages in a fixed order: dirty rows, cached notes, uncached notes, cached linked
     * notes, uncached linked notes, resources, linked resources. Each stage opens a cursor, walks
     * it with shouldStop() checked before every row, and closes it in finally. A failing stage is
     * logged and the next stage still runs. A stop or lost storage access returns at once, and the
     * remaining stages wait for a later pass. Marks the keyword index built only when all stages
     * are reached.
     */
    private void indexAccount(AbstractAccount account) {

        long startTimeMillis = System.currentTimeMillis();
        // Lap timer, reset after each query and each loop, so every logged duration covers one
        // step. startTimeMillis is kept for the total.
        long queryIncludingResourcesStartTimeMillis = startTimeMillis;

        // Only this account is set running here, while releaseAccounts() clears all of them; the
        // next call for another account sets that one again.
        account.info().setKeywordIndexRunning(true);

        // As the first action, look for dirty rows (ones where "dirty" is 1).
        Cursor cursor = null;
        try {
            // MATCH is the SQLite full-text operator. sqlEscapeString quotes the value, so the
            // clause reads dirty MATCH '1'.
            String where = "dirty MATCH " + DatabaseUtils.sqlEscapeString(String.valueOf(1));
            // Rows come back ordered by note_guid, so a note's enml, meta and resource rows are
            // processed together.
            cursor = account.getNotebookProvider().query(
                    NoteProviderUris.SearchIndex.searchIndex,
                    DIRTY_COLUMNS, where, null,
                    "note_guid");
            if (cursor != null) {
                LOGGER.info("dirtySearchIndexCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("dirtySearchIndexCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            // moveToFirst() is false on an empty cursor, so the stage body is skipped and the
            // timing log after the loop is not written.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Stopping before a row leaves it and the rest still dirty, so the next pass's
                    // dirty query picks them up again.
                    if (shouldStop()) {
                        LOGGER.info("Interrupted at dirtySearchIndexCursor");
                        releaseAccounts();
                        // Returning inside the try still runs the finally block, so the cursor is
                        // closed.
                        return;
                    }

                    try {
                        String guid = cursor.getString(cursor.getColumnIndex(DIRTY_COLUMNS[0]));
                        String contentId = cursor.getString(cursor.getColumnIndex(DIRTY_COLUMNS[1]));

                        String keywords = "";
                        // content_id picks the keyword source: "enml" extracts keywords from the
                        // note body, "meta" from the title. Any other value is taken as a resource
                        // id, which needs storage access.
                        if ("enml".equals(contentId)) {
                            keywords =
                                    SearchIndex.getKeywordsFromEnml(account, guid, account.getHelperStore().lookupNote(guid))
                                            .toString();
                        } else if ("meta".equals(contentId)) {
                            keywords =
                                    SearchIndex.getTitleKeywords(account, guid, account.getHelperStore().lookupNote(guid))
                                            .toString();
                        }
                        else if (SystemUtils.hasStorageAccess(appContext)) {
                            keywords = SearchIndex.getResourceKeywords(account, contentId).toString();
                        }
                        else {
                            // Without storage access the whole pass for this account ends,
                            // skipping all later stages. run() still moves on to the next account.
                            releaseAccounts();
                            return;
                        }

                        // Update the index with keywords and set dirty to 0.
                        ContentValues values = new ContentValues();
                        // Writing dirty 0 together with the new keywords removes the row from the
                        // dirty query, so it is not reprocessed.
                        values.put("dirty", 0);
                        values.put("keywords", keywords);
                        // Targets exactly one row by both keys. For guid abc and content id enml
                        // this builds note_guid = 'abc' AND content_id = 'enml'; sqlEscapeString
                        // doubles any embedded single quotes.
                        String dirtyWhere = "note_guid = "
                                + DatabaseUtils.sqlEscapeString(guid) + " AND "
                                + "content_id = "
                                + DatabaseUtils.sqlEscapeString(contentId);
                        SearchIndex.updateIndexRows(account, guid, values, dirtyWhere, null);
                        indexChanged = true;
                    } catch (OutOfMemoryError oome) {
                    } catch (Exception e) {
                        LOGGER.error("dirtySearchIndexCursor" + e.toString(), e);
                    }
                } while (cursor.moveToNext());
                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("dirtySearchIndexCursor update done in=" + duration + "ms");
                queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("dirtySearchIndexCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            LOGGER.info("Interrupted after dirtySearchIndexCursor");
            releaseAccounts();
            return;
        }

        // Now look for new items that need indexing (ones that don't appear
        // in the search index)
        cursor = null;
        try {
            // Active, cached notes with no search_index row at all. The subquery covers every
            // content_id, so a note with even one row, say only its meta row, is skipped here.
            cursor = account.getNotebookProvider().query(
                    NoteProviderUris.Notes.notes,
                    NOTE_COLUMNS,
                    "is_active = 1 AND cached"
                            + " = 1 AND "
                            + "guid"
                            + " NOT IN (SELECT note_guid FROM "
                            + "search_index)", null, null);
            if (cursor != null) {
                LOGGER.info("notesCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("notesCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        LOGGER.info("notesCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String guid = cursor.getString(cursor
                            .getColumnIndex("guid"));
                    // The two flags follow the stage: the fourth argument is true in the cached
                    // stages, and the fifth is true in the linked-note stages.
                    SearchIndex.indexNote(account, title, guid, true, false);
                    indexChanged = true;
                } while (cursor.moveToNext());
                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("notesCursor update done in=" + duration + "ms");
                queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("notesCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            LOGGER.info("Interrupted before uncached notes");
            releaseAccounts();
            return;
        }

        // Keyword Search indexing::uncacheNotesCursor start
        cursor = null;
        try {
            // Drops the cached condition, so it selects every active note still missing from
            // search_index. That includes cached notes only if the previous stage left no row for
            // them.
            cursor = account.getNotebookProvider().query(
                    NoteProviderUris.Notes.notes,
                    NOTE_COLUMNS,
                    "is_active = 1 AND guid"
                            + " NOT IN (SELECT note_guid"
                            + " FROM search_index)", null, null);
            if (cursor != null) {
                LOGGER.info("uncachedNotesCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("uncachedNotesCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        LOGGER.info("uncachedNotesCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String guid = cursor.getString(cursor
                            .getColumnIndex("guid"));
                    SearchIndex.indexNote(account, title, guid, false, false);
                    indexChanged = true;
                } while (cursor.moveToNext());
                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("uncachedNotesCursor update done in=" + duration + "ms");
                queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("uncachedNotesCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Keyword Search indexing::uncacheNotesCursor end


        if (shouldStop()) {
            LOGGER.info("Interrupted before cached linked notes");
            releaseAccounts();
            return;
        }

        // Keyword Search indexing::linkedNotesCursor start
        cursor = null;
        try {
            // Same shape as the cached notes query, but against the linked notes table.
            cursor = account.getNotebookProvider().query(
                    NoteProviderUris.LinkedNotes.linkedNotes,
                    LINKED_NOTE_COLUMNS,
                    "is_active = 1 AND cached"
                            + " = 1 AND guid"
                            + " NOT IN (SELECT note_guid"
                            + " FROM search_index)", null, null);
            if (cursor != null) {
                LOGGER.info("linkedNotesCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("linkedNotesCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        LOGGER.info("linkedNotesCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String guid = cursor.getString(cursor
                            .getColumnIndex("guid"));
                    SearchIndex.indexNote(account, title, guid, true, true);
                    indexChanged = true;
                } while (cursor.moveToNext());
                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("linkedNotesCursor update done in=" + duration + "ms");
                queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("linkedNotesCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            LOGGER.info("Interrupted before uncached linked notes");
            releaseAccounts();
            return;
        }

        // Keyword Search indexing::uncachedLinkedNotesCursor start
        cursor = null;
        try {
            // Uncached counterpart for linked notes: every active linked note still absent from
            // search_index.
            cursor = account.getNotebookProvider().query(
                    NoteProviderUris.LinkedNotes.linkedNotes,
                    LINKED_NOTE_COLUMNS,
                    "is_active = 1 AND guid"
                            + " NOT IN (SELECT note_guid"
                            + " FROM "
                            + "search_index)", null, null);
            if (cursor != null) {
                LOGGER.info("uncachedLinkedNotesCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("uncachedLinkedNotesCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        LOGGER.info("uncachedLinkedNotesCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String guid = cursor.getString(cursor
                            .getColumnIndex("guid"));
                    SearchIndex.indexNote(account, title, guid, false, true);
                    indexChanged = true;
                } while (cursor.moveToNext());
                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("uncachedLinkedNotesCursor update done in=" + duration + "ms");
                queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("uncachedLinkedNotesCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            LOGGER.info("Interrupted before reading resources");
            releaseAccounts();
            return;
        }

        // Keyword Search indexing::cachedResCursor start
        cursor = null;
        try {
            // Builds a comma-separated SQL IN list from the ResourceDataType values. For values a
            // and b it gives "a , b". The feature flag appends a third value for document search.
            String imageTypes = ResourceDataType.IMAGE.getValue() + " , " + ResourceDataType.ALTERNATE_DATA.getValue();
            //PDF Search
            if (AppLocator.features().isEnabled(Features.Feature.DOCUMENT_PDF_SEARCH, account)) {
                imageTypes = imageTypes + " , " + ResourceDataType.DOCUMENT_SEARCH_STRING.getValue();
            }

            // Selects cached resources of the listed recognition types whose dirty is 0 and whose
            // guid is not yet the content_id of a resource row in search_index. Note-level enml
            // and meta rows are excluded from that subquery.
            String where = "cached = 1 AND has_recognition IN (" + imageTypes
                    + " ) AND dirty"
                    + " = 0 AND guid NOT IN"
                    + "(SELECT content_id"
                    + " FROM search_index"
                    + " WHERE content_id <> '"
                    + "enml' AND "
                    + "content_id <> '"
                    + "meta')";
            LOGGER.debug("Keyword Search indexing::res::where=" + where);

            cursor = account.getNotebookProvider().query(NoteProviderUris.Resources.resources, RESOURCE_COLUMNS, where,
                    null, null);
            if (cursor != null) {
                LOGGER.info("cachedResCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("cachedResCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                // Once set by a ContentDecodeException, the loop condition ends the stage after
                // the current row.
                boolean hasException = false;
                do {
                    if (shouldStop()) {
                        LOGGER.info("cachedResCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    try {
                        // Rechecked on every row, since access can be lost partway through the
                        // cursor. The return still closes the cursor in finally.
                        if (!SystemUtils.hasStorageAccess(appContext)) {
                            releaseAccounts();
                            return;
                        }

                        // The hash is stored as a blob in column 2 and is passed on as a hex
                        // string.
                        String hash = EvernoteStoreUtils.toHexString(cursor
                                .getBlob(2));
                        String noteGuid = cursor.getString(1);

                        // A has_recognition value with no matching type falls back to NONE, so a
                        // null type is never passed to getKeywordsFromResource2.
                        ResourceDataType resourceDataType = ResourceDataType.Companion.findByValue(cursor.getInt(4));
                        if (resourceDataType == null) {
                            resourceDataType = ResourceDataType.NONE;
                        }
                        // The third argument is false for the account's own resources and true in
                        // the linked-resource stage.
                        StringBuilder keywords = SearchIndex.getKeywordsFromResource2(
                                account, noteGuid, false, hash, resourceDataType);

                        // With null keywords no row is saved, so the resource still matches the
                        // query and is tried again on the next pass.
                        if (keywords != null) {
                            ContentValues values = new ContentValues();
                            values.put("note_guid", noteGuid);
                            // content_id holds the resource guid, the value the NOT IN subquery
                            // compares against, so this resource is excluded from later passes.
                            values.put("content_id", cursor.getString(0));
                            values.put("dirty", 0);
                            values.put("keywords", keywords.toString());
                            SearchIndex.saveIndexRow(account, noteGuid, values);
                            indexChanged = true;
                        }
                    } catch (ContentDecodeException e) {
                        hasException = true;
                    } catch (OutOfMemoryError | Exception e) {
                        LOGGER.error("cachedResCursor" + e.toString(), e);
                    }
                } while (cursor.moveToNext() && !hasException);

                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("cachedResCursor=" + indexChanged + "::cachedResCursor update done in=" + duration + "ms");
                queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("cachedResCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            LOGGER.info("Interrupted before reading linked resources");
            releaseAccounts();
            return;
        }

        // Keyword Search indexing::cachedLinkedResCursor start
        cursor = null;
        try {
            String imageTypes = ResourceDataType.IMAGE.getValue() + " , " + ResourceDataType.ALTERNATE_DATA.getValue();
            //PDF Search
            if (AppLocator.features().isEnabled(Features.Feature.DOCUMENT_PDF_SEARCH, account)) {
                imageTypes = imageTypes + " , " + ResourceDataType.DOCUMENT_SEARCH_STRING.getValue();
            }

            // Same filter as the resource stage above, applied to linked resources.
            String where = "cached = 1 AND has_recognition IN (" + imageTypes
                    + " ) AND dirty"
                    + " = 0 AND guid"
                    + " NOT IN(SELECT content_id"
                    + " FROM search_index"
                    + " WHERE content_id"
                    + " <> 'enml' AND "
                    + "content_id"
                    + " <> 'meta')";
            LOGGER.debug("Keyword Search indexing::res::where=" + where);

            // Uses RESOURCE_COLUMNS, so the positional reads below follow the same order as in the
            // resource stage.
            cursor = account.getNotebookProvider().query(NoteProviderUris.LinkedResources.linkedResources,
                    RESOURCE_COLUMNS, where, null, null);
            if (cursor != null) {
                LOGGER.info("cachedLinkedResCursor::count=" + cursor.getCount());
            }
            long duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
            LOGGER.debug("cachedLinkedResCursor query done in=" + duration + "ms");
            queryIncludingResourcesStartTimeMillis = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                boolean hasException = false;
                do {
                    if (shouldStop()) {
                        LOGGER.info("cachedLinkedResCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    try {
                        if (!SystemUtils.hasStorageAccess(appContext)) {
                            releaseAccounts();
                            return;
                        }

                        String hash = EvernoteStoreUtils.toHexString(cursor
                                .getBlob(2));
                        String noteGuid = cursor.getString(1);

                        ResourceDataType resourceDataType = ResourceDataType.Companion.findByValue(cursor.getInt(4));
                        if (resourceDataType == null) {
                            resourceDataType = ResourceDataType.NONE;
                        }

                        // true here marks the resource as belonging to a linked note, matching the
                        // linked-notes flag used earlier.
                        StringBuilder keywords = SearchIndex.getKeywordsFromResource2(account,
                                noteGuid, true, hash, resourceDataType);
                        if (keywords != null) {
                            ContentValues values = new ContentValues();
                            values.put("note_guid", noteGuid);
                            values.put("content_id", cursor.getString(0));
                            values.put("dirty", 0);
                            values.put("keywords", keywords.toString());
                            SearchIndex.saveIndexRow(account, noteGuid, values);
                            indexChanged = true;
                        }
                    } catch (ContentDecodeException e) {
                        // Stops the linked-resource loop after this row, without logging; the pass
                        // still runs to its end and marks the index built.
                        hasException = true;
                    } catch (OutOfMemoryError | Exception e) {
                        LOGGER.error("cachedLinkedResCursor" + e.toString(), e);
                    }
                } while (cursor.moveToNext() && !hasException);
                duration = System.currentTimeMillis()-queryIncludingResourcesStartTimeMillis;
                LOGGER.debug("SearchIndexChanged=" + indexChanged + "::cachedResCursor update done in=" + duration + "ms");
            }
        } catch (Exception e) {
            LOGGER.error("cachedLinkedResCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LOGGER.debug("Total time=" + (System.currentTimeMillis()-startTimeMillis) + "ms");

        LOGGER.info("run()End++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // clean up
        releaseAccounts();

        // Set only on this path, so an account whose pass was stopped or lost storage access keeps
        // its built flag unset.
        if (!account.info().isKeywordIndexBuilt()) {
            account.info().setKeywordIndexBuilt(true);
        }
    }

    public boolean isPaused() {
        // Reads paused under the same lock its writers use, so a value set by another thread is
        // seen.
        lock.lock();
        try {
            return paused;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The indexing thread does not halt at once. It finishes its current row and blocks at its
     * next shouldStop() call. The running flag is cleared on every account.
     */
    public void pause() {
        lock.lock();
        try {
            paused = true;

            for (AbstractAccount account : AppLocator.accountManager().getAccounts()) {
                account.info().setKeywordIndexRunning(false);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears paused and wakes the thread waiting in shouldStop(). It marks every account running,
     * whether or not an indexing pass is waiting.
     */
    public void resumeIndexing() {
        lock.lock();
        try {
            paused = false;
            resumeCondition.signalAll();

            for (AbstractAccount account : AppLocator.accountManager().getAccounts()) {
                account.info().setKeywordIndexRunning(true);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        // Background priority lets the system favour foreground threads over this indexing work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        LOGGER.info("run()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++",
                null);

        // check for data sdcard access
        if (!SystemUtils.hasStorageAccess(appContext)) {
            releaseAccounts();
            return;
        }

        // Check for interruption before doing expensive work
        if (shouldStop()) {
            LOGGER.info("Interrupted at run()", null);
            releaseAccounts();
            return;
        }

        // If we aren't logged in, stop.
        if (!AppLocator.accountManager().isLoggedIn()) {
            LOGGER.debug("Keyword Search indexing stopping::Not logged in", null);
            releaseAccounts();
            return;
        }

        // Accounts are indexed one after another. An interruption inside one account returns only
        // from indexAccount(); the interrupt flag stays set, so the next account's first
        // shouldStop() check stops it too.
        Iterator<AbstractAccount> i = AppLocator.accountManager().getAccounts().iterator();
        while (i.hasNext()) {
            AbstractAccount account = i.next();
            indexAccount(account);
        }
    }
}
