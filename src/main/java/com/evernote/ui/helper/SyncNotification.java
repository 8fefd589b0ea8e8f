/*
 * Broadcast receiver that reacts to sync, note-save, and storage or database failure broadcasts,
 * doing all of its work on one shared background thread. Sync start stops offline search indexing
 * and sync finish restarts it through service intents. A saved note is reindexed, has only its
 * keywords refreshed, or is removed from the search index, depending on its note type. Storage or
 * database failures open SDCardChangedActivity with the action as the reason. For sync broadcasts
 * and unknown actions, the received intent also goes to DeviceHelper to update the sync status.
 */
package com.evernote.ui.helper;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.search.SearchIndex;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.SDCardChangedActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.SearchHelper;

public class SyncNotification extends BroadcastReceiver {
    protected static final TaggedLogger logger;

    /**
     * Created once per process in the static block on its own background-priority thread, so
     * posted work runs off the main thread, one broadcast at a time in arrival order.
     */
    private static final Handler handler;

    static {
        String simpleName = SyncNotification.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
        HandlerThread thread =
                new HandlerThread("SyncNotification", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }
    @Override
    public void onReceive(final Context context, final Intent received) {
        // onReceive only posts and returns at once; the handling below runs later on the handler
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug(TextHelpers.newBuilderWith("::::::::SyncNotification::").
                        append(received.getAction()).
                        append("::::::::::::::::").
                        toString(), null);
                // set for the sync actions and for unhandled actions; then the sync status is parsed from the intent
                boolean showIndicator = false;

                final String action = received.getAction();
                // Enqueued only by the two sync branches, and each of them sets its own action
                // first.
                final Intent intent = new Intent();
                intent.setClass(context, EvernoteService.class);

                final AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(received);
                // Copies the account from the received broadcast so the service works on the same
                // account.
                AppLocator.accountManager().putAccountInIntent(intent, account);

                // With offline search off this test fails and SYNC_STARTED falls through to the
                // final else, so the sync status is still updated; the same holds for SYNC_DONE
                // and SYNC_ERROR.
                if ("com.obnevio.voicenote.action.SYNC_STARTED".equals(action) && SearchHelper.isOfflineSearchEnabled()) {
                    intent.setAction("com.obnevio.voicenote.action.STOP_SEARCH_INDEXING");
                    EvernoteService.enqueueIntent(intent);
                    showIndicator = true;
                } else if (("com.obnevio.voicenote.action.SYNC_DONE".equals(action) || "com.obnevio.voicenote.action.SYNC_ERROR".equals(action))
                        && SearchHelper.isOfflineSearchEnabled()) {
                    // Restarts indexing with a delay; it counts as a forced run only when the
                    // broadcast says offline-searchable changes came in, and the default is false.
                    intent.setAction("com.obnevio.voicenote.action.START_SEARCH_INDEXING")
                            .putExtra("EXTRA_DELAY", true)
                            .putExtra("EXTRA_FORCED_RUN", received.getBooleanExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", false));

                    EvernoteService.enqueueIntent(intent);
                    showIndicator = true;
                } else if ("com.obnevio.voicenote.action.SAVE_NOTE_DONE".equals(action)) {
                    // Runs on every save, before and regardless of the offline search check.
                    SearchIndex.removeOutdatedSearches(account, SearchIndex.NotebookScope.ALL, null);
                    if (SearchHelper.isOfflineSearchEnabled()) {
                        String guid = received.getStringExtra("note_guid");
                        // A missing note_type counts as 1, a full reindex; 2 refreshes only
                        // keyword rows, 3 deletes the note from the index, and any other value
                        // does nothing.
                        int noteType = received.getIntExtra("note_type", 1);
                        if(noteType == 2) {
                            if (SearchHelper.isOfflineSearchEnabled()) {
                                Cursor c = null;
                                try {
                                    // Reads the title only for a cached note; with no matching
                                    // row, no index row changes.
                                    c = account.getDataProvider().query(
                                            NoteProviderUris.Notes.CONTENT_URI,
                                            new String[]{"title"},
                                            "guid =? AND cached =?",
                                            new String[]{guid, "1"},
                                            null);
                                    if (c != null && c.moveToFirst()) {
                                        String title = c.getString(0);
                                        StringBuilder metaKeywords = SearchIndex.buildKeywords(account, title, guid, false);
                                        ContentValues values = new ContentValues();
                                        values.put("dirty", 0);
                                        values.put("keywords", metaKeywords.toString());
                                        // The meta row's keywords come from the title and guid,
                                        // and dirty 0 marks the row as up to date.
                                        SearchIndex.updateIndexRows(account, guid, values, "note_guid =? AND content_id =?", new String[]{guid, "meta"});

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("dirty", 0);
                                        // The enml row gets keywords built from the note's ENML
                                        // and is likewise marked clean.
                                        StringBuilder enmlKeywords = SearchIndex.getKeywordsFromEnml(account, guid, false);
                                        contentValues.put("keywords", enmlKeywords.toString());
                                        SearchIndex
                                                .updateIndexRows(account, guid,
                                                        contentValues,
                                                        "note_guid =? AND content_id =?",
                                                        new String[]{guid, "enml"});
                                    }
                                } catch (Exception e) {
                                    logger.error("Exception updating index keywords for note", e);
                                } catch (Error e) {
                                    // Error is caught as well as Exception, so nothing thrown
                                    // while indexing escapes the handler thread; the cursor is
                                    // still closed in finally.
                                    logger.error("Error updating index keywords for note", e);
                                } finally {
                                    if (c != null) {
                                        c.close();
                                    }
                                }
                            }
                        }else if(noteType == 1) {
                            if (SearchHelper.isOfflineSearchEnabled()) {
                                Cursor c = null;
                                try {
                                    c = account.getDataProvider().query(
                                            NoteProviderUris.Notes.CONTENT_URI,
                                            new String[]{"title"},
                                            "guid =? AND cached = 1",
                                            new String[]{guid},
                                            null);
                                    if (c != null && c.moveToFirst()) {
                                        String title = c.getString(0);
                                        // Unlike type 2, this hands the whole note to indexNote
                                        // instead of updating the two keyword rows.
                                        SearchIndex.indexNote(account, title, guid, true, false);
                                    }
                                } catch (Exception e) {
                                    logger.error("Exception indexing note", e);
                                } catch (Error e) {
                                    logger.error("Error indexing note", e);
                                } finally {
                                    if (c != null) {
                                        c.close();
                                    }
                                }
                            }
                        } else if(noteType == 3) {
                            // Removal needs no query, so it runs even for a note that is not
                            // cached.
                            SearchIndex.deleteNote(account, guid);
                        }
                    }
                } else if ("com.obnevio.voicenote.action.SDCARD_CHANGED".equals(action)) {
                    logger.debug("++++++++++++++++++++++++++++++++++++++++++++++++++SDCARD_CHANGED",null);
                    // Storage and database failures launch SDCardChangedActivity with the action
                    // as its reason; only DB_OPEN_CREATION_FAILED also passes the broadcast's
                    // EXTRA_TEXT. These branches and the save branch leave the sync status alone.
                    SDCardChangedActivity.launch(context, account, "com.obnevio.voicenote.action.SDCARD_CHANGED",null);
                } else if ("com.obnevio.voicenote.action.DB_READ_ONLY".equals(action)) {
                    logger.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_READ_ONLY",null);
                    SDCardChangedActivity.launch(context, account, "com.obnevio.voicenote.action.DB_READ_ONLY",null);
                } else if ("com.obnevio.voicenote.action.DB_OPEN_CREATION_FAILED".equals(action)) {
                    logger.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_OPEN_CREATION_FAILED",null);
                    SDCardChangedActivity.launch(context, account, "com.obnevio.voicenote.action.DB_OPEN_CREATION_FAILED",received.getStringExtra(Intent.EXTRA_TEXT));
                } else if ("com.obnevio.voicenote.action.DB_CORRUPTED".equals(action)) {
                    logger.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_CORRUPTED",null);
                    SDCardChangedActivity.launch(context, account, "com.obnevio.voicenote.action.DB_CORRUPTED",null);
                } else {
                    showIndicator = true;
                }

                if (showIndicator) {
                    try {
                        // The status is parsed from the received broadcast; a parse failure is
                        // logged so it cannot escape the handler thread.
                        DeviceHelper.updateSyncStatus(received);
                    } catch (Exception e) {
                        logger.error("Exception parsing sync status", e);
                    }
                }
            }
        });

    }
}
