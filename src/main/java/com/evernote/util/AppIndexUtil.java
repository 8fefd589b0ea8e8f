/*
 * Chooses and caches one process-wide note indexer behind the AppIndexer interface: getIndexer
 * builds AppIndexerImpl when the APP_INDEXING feature is supported and NoOpAppIndexer otherwise,
 * and initialize may clear a cached no-op indexer so the choice is made again. Both of those
 * methods hold the class lock while touching the shared static field. In AppIndexerImpl,
 * single-note updates read one row through a NoteListHelper and bulk indexing reads rows by raw
 * SQL; both end in indexNote, which records each note's notebook linkage in the account's helper
 * store. Removal walks note guids through removeNoteIndex.
 */
package com.evernote.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.search.SearchIndex;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.util.Features.Feature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.text.TextHelpers;

public class AppIndexUtil {
protected static final TaggedLogger LOG;
  /**
   * Cached indexer, null until the first getIndexer call and again after initialize drops a no-op
   * one. It is read and written only under the AppIndexUtil class lock.
   */
  private static AppIndexer       indexer = null;
  static {
    String simpleName = AppIndexUtil.class.getSimpleName();
    // The class's simple name serves both as the logger name and as the tag value.
    LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
  }

  /**
   * Indexer methods.
   */
  public interface AppIndexer {

    /**
     * Adds a note.
     *
     * @param account  the account
     * @param guid     the guid
     * @param isLinked the is linked
     */
    void addNote(@NonNull AbstractAccount account, String guid, boolean isLinked);

    /**
     * Updates a note.
     *
     * @param account the account
     * @param guid    the guid
     */
    void updateNote(@NonNull AbstractAccount account, String guid);

    /**
     * Remove note index only.
     *
     * @param account the account
     * @param guid    the guid
     * @param isLinked    the is Linked.
     */
    void removeNoteIndex(@NonNull AbstractAccount account, String guid, boolean isLinked);

    /**
     * Removes the all index.
     */
    void removeAllIndexes();

    /**
     * Update note index.
     *
     * @param account  the account
     * @param guid     the guid
     * @param isLinked the is linked
     */
    void updateNoteIndex(@NonNull AbstractAccount account, String guid, boolean isLinked);

    /**
     * Remove note.
     *
     * @param account the account
     * @param guid    the guid
     */
    void removeNote(@NonNull AbstractAccount account, String guid);

    /**
     * Logs the end of an action on a note.
     *
     * @param account  the account
     * @param guid     the guid
     * @param isLinked the isLinked
     */

    void logEnd(@NonNull AbstractAccount account, String guid, boolean isLinked);

    /**
     * Removes the index of all notes of the account.
     *
     * @param account the account
     */
    void removeAccountIndex(AbstractAccount account);

    /**
     * Indexes all notes of the account.
     *
     * @param account the account
     */
    void indexAllNotes(@NonNull AbstractAccount account);

    /**
     * Force indexing.
     */
    void forceIndexing();
  }

  /**
   * Dummy indexer methods.
   */
  static class NoOpAppIndexer implements AppIndexer {

    /**
     * Every method of this indexer returns at once without using its arguments; getIndexer hands
     * it out when APP_INDEXING is not supported.
     */
    @Override
    public void addNote(@NonNull AbstractAccount account, String guid, boolean isLinked) {
    }

    @Override
    public void updateNote(@NonNull AbstractAccount account, String guid) {
    }

    @Override
    public void removeNoteIndex(@NonNull AbstractAccount account, String guid, boolean isLinked) {

    }

    @Override
    public void removeAllIndexes() {
    }

    @Override
    public void updateNoteIndex(@NonNull AbstractAccount account, String guid, boolean isLinked) {
    }

    @Override
    public void removeNote(@NonNull AbstractAccount account, String guid) {
    }

    @Override
    public void logEnd(@NonNull AbstractAccount account, String guid, boolean isLinked) {
    }

    @Override
    public void removeAccountIndex(AbstractAccount account) {
    }

    @Override
    public void indexAllNotes(@NonNull AbstractAccount account) {
    }

    @Override
    public void forceIndexing() {
    }

  }

  /**
   * Actual indexer methods.
   */
  static class AppIndexerImpl implements AppIndexer {

    /**
     * Only writes a debug line, and only in debug builds; the work is queued to a background
     * thread, so the caller returns before anything is logged.
     */
    @Override
    public void addNote(@NonNull final AbstractAccount account, final String guid, final boolean isLinked) {
      ThreadHelper.runOnBackgroundThread(new Runnable() {
        @Override
        public void run() {
          try {
            // The feature lookup sits inside the try so a failure there is logged instead of
            // escaping on the background thread.
            if (AppLocator.features().isDebugBuild()) {
              LOG.debug("addNote(): APPINDEX: " + guid + "," + isLinked, null);
            }
          } catch (Exception e) {
            LOG.error("addNote(): APPINDEX: " + guid + "," + isLinked, e);
          }
        }
      });
    }

    @Override
    public void updateNote(@NonNull AbstractAccount account, String guid) {
      // Whether the note is linked is looked up from the helper store first; a failure in that
      // lookup or in updateNoteIndex is logged and swallowed, so callers never see it.
      try {
        updateNoteIndex(account, guid, account.getHelperStore().isLinkedNote(guid));
      } catch (Exception e) {
        LOG.error("update(): APPINDEX: failed " + guid, e);
      }
    }

    @Override
    public void removeNoteIndex(@NonNull AbstractAccount account, String guid, boolean isLinked) {
      final Uri uri = NoteProviderUris.noteUriFor(false, isLinked);
      // The helper is opened on the note's sub-path and released right away; a null helper is
      // skipped and errors from releasing are ignored.
      NoteListHelper helper = NoteListHelper.createForSubPath(account, uri, guid);
      if (helper != null) {
        try {
          helper.releaseResources();
        } catch (Exception e) {
        }
      }
    }

    @Override
    public void removeAllIndexes() {
      // Only logs, including five frames of the caller's stack trace.
      LOG.info("removeAllPrivateIndex(): APPINDEX: Removing all indexed app URLs "
          + ErrorReporter.getStackTraceString(5), null);
    }

    @Override
    public void updateNoteIndex(@NonNull final AbstractAccount account, final String guid, final boolean isLinked) {
        String keywords = SearchIndex.getKeywords(account,guid);

            final Uri uri = NoteProviderUris.noteUriFor(false, isLinked);
            // If createForSubPath returns null, the first helper call throws, the inner catch logs
            // it, and the finally block skips the release.
            NoteListHelper helper = NoteListHelper.createForSubPath(account, uri, guid);
              try {
                try {

                  String noteGuid = guid;
                  // Row 0 of the helper is the note; its notebook guid is read only for linked
                  // notes and stays null for personal ones.
                  String notebookGuid = (isLinked ? helper.getNotebookGuid(0) : null);
                  String title = helper.getItemKey(0);
                  String snippet = helper.getSnippet(0);
                  String attachmentUri = null;
                  ArrayList<Uri> result = helper.getNoteUris(0);
                  try {
                    // An empty or null URI list leaves attachmentUri null; an error reading the
                    // first URI is logged and indexing still goes on without it.
                    if (!ClipboardUtils.isEmpty(result)) {
                      attachmentUri = result.get(0).toString();
                    }
                  } catch(Exception e){
                    LOG.error("update(): APPINDEX: failed to get resource hash " + guid, e);
                  }

                  Date createdDate = new Date(helper.getLong(0, 2));
                  boolean isCached = helper.getInt3(0, 19) != 0;

                  indexNote(account, noteGuid, notebookGuid, attachmentUri);

                }catch (Exception e) {
                  LOG.error("update(): APPINDEX: failed " + guid, e);
                }
              } finally {
                // Runs whether indexing succeeded or failed, so the helper is released on every
                // path where it was created.
                if (helper != null) {
                  try {
                    helper.releaseResources();
                  } catch (Exception e) {
                  }
                }
              }
    }

    @Override
    public void removeNote(@NonNull AbstractAccount account, String guid) {
      try {
        // Mirrors updateNote: look up whether the note is linked, then remove its index entry; any
        // failure is logged and swallowed.
        removeNoteIndex(account,guid, account.getHelperStore().isLinkedNote(guid));
      } catch (Exception e) {
        LOG.error("remove(): APPINDEX: failed " + guid, e);
      }
    }

    /**
     * Like addNote, this only writes a debug log on a background thread.
     */
    @Override
    public void logEnd(@NonNull AbstractAccount account,final  String guid, final boolean isLinked) {
      ThreadHelper.runOnBackgroundThread(new Runnable() {
        @Override
        public void run() {

          try {
            if (AppLocator.features().isDebugBuild()) {
              LOG.debug("logEnd(): APPINDEX: " + guid + "," + isLinked, null);
            }
          } catch (Exception e) {
            LOG.error("logEnd(): APPINDEX: " + guid + "," + isLinked, e);
          }
        }
      });
    }

    /**
     * Stores the guid-to-notebook linkage in the account's helper store (a null notebook guid for
     * personal notes) and logs the call with three stack frames; resources is used only in that
     * log line.
     */
    public void indexNote(@NonNull AbstractAccount account,final String guid, final String notebookGuid, @Nullable final String resources) {

      account.getHelperStore().setNoteLinkage(guid, notebookGuid);
      LOG.debug("xxxxxxxxx APPINDEXUPDATE: update()" + guid + " / " + resources +
          " / " +  ErrorReporter.getStackTraceString(3,true),null);

          // A test preference turns on an extra log line that shows whether the note was linked,
          // judged by a non-null notebook guid.
          if ( AppPrefs.TestPrefs.allowAppindexLog.get()) {
            LOG.debug("update(): APPINDEX: " + guid + "," + (notebookGuid != null), null);
          }
    }

    @Override
    public void removeAccountIndex(AbstractAccount account) {

      // Personal notes are processed before linked ones; an IOException from the personal pass
      // skips the linked pass and is logged with the account's user id.
      try {
        indexNotesForType(account,  false);
        indexNotesForType(account,  true);
      } catch (IOException e) {
        LOG.error("Failed to remove index for " +  account.getUserId(), null);
      }
    }
    /**
     * Reads the guid column of the notes or linked_notes table into a list of strings, then passes
     * each guid to removeNoteIndex with the same linked flag; the whole list is built before the
     * first removal.
     */
    private void indexNotesForType(@NonNull AbstractAccount account, boolean linked) throws IOException {
        NoteQueries.SqliteQuery notesQuery = (NoteQueries.SqliteQuery) NoteQueries.newSqliteQuery(linked ? "linked_notes" : "notes")
            .setProjection("guid");
        Iterator guids = notesQuery.execute(account)
            .toList(CursorConverter.STRING_CONVERTER).iterator();
        while (guids.hasNext()) {
          String guid = (String) guids.next();
          removeNoteIndex(account, guid,linked);
        }
    }

    /**
     * Indexes every active note that has a search_index row, personal notes first and then linked
     * notes, passing each to indexNote. The LEFT JOINs keep notes with no snippet or resource,
     * whose columns come back null, and GROUP BY guid keeps one row per note, so a note with three
     * resources is indexed once with a single resource guid. Personal notes get a null notebook
     * guid; linked notes take it from column 7.
     */
    @Override
    public void indexAllNotes(@NonNull final AbstractAccount account) {

            Cursor c = null;
            LOG.info("***** APPINDEXSERVICE: start query.", null);
            try {
              long start = System.currentTimeMillis();
              SQLiteDatabase db = account.getDatabase().getReadableDatabase();

              String query = "SELECT notes.guid,notes.title,notes.created,notes.cached,snippets_table.snippet,resources.guid,search_index.keywords FROM notes INNER JOIN search_index ON notes.guid=search_index.note_guid LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid LEFT JOIN resources ON notes.guid=resources.note_guid WHERE notes.is_active=1  GROUP BY notes.guid";

              c = db.rawQuery(query, null);
              LOG.info("***** APPINDEXSERVICE: personal query done for " + c.getCount() + " entries after " + TimeUtils.toSeconds(System.currentTimeMillis() - start)
                  + " seconds", null);

              while (c.moveToNext()) {
                String keywords = c.getString(6);
                String attachmentHash = c.getString(5);
                String snippet = c.getString(4);
                String noteGuid = c.getString(0);
                String title = c.getString(1);
                Date createdDate = new Date(c.getLong(2));
                boolean isCached = c.getInt(3) != 0;

                indexNote(account, noteGuid, null, attachmentHash);
              }
              // The first cursor is closed here because c is reassigned below and the finally
              // block only closes the last one.
              c.close();

              start = System.currentTimeMillis();
              query = "SELECT linked_notes.guid,linked_notes.title,linked_notes.created,linked_notes.cached,snippets_table.snippet,linked_resources.guid,search_index.keywords,linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN search_index ON linked_notes.guid=search_index.note_guid LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.guid";

              c = db.rawQuery(query, null);
              // Elapsed time here uses whole-second integer division, so 2,500 ms is reported as 2
              // seconds.
              LOG.info("***** APPINDEXSERVICE: linked query done for " + c.getCount() + " entries after " + ((System.currentTimeMillis() - start) / 1000L)
                  + " seconds", null);

              while (c.moveToNext()) {
                String keywords = c.getString(6);
                String attachmentHash = c.getString(5);
                String snippet = c.getString(4);
                String notebookGuid = c.getString(7);
                String title = c.getString(1);
                Date createdDate = new Date(c.getLong(2));
                boolean isCached = c.getInt(3) != 0;

                indexNote(account, c.getString(0), notebookGuid, attachmentHash);
              }

            } catch (Exception e) {
              // Any failure stops the remaining rows and passes; rows already passed to indexNote
              // are not undone, and the done line below is still logged.
              LOG.error("***** APPINDEXSERVICE: error ", e);
            } finally {
              if (c != null) {
                try {
                  c.close();
                } catch (Exception ex) {
                }
              }
            }
            LOG.info("***** APPINDEXSERVICE: done! ", null);
          }

    @Override
    public void forceIndexing() {
      // Unlike the other methods, this one hands the active account to
      // SearchIndex.startSearchIndexing instead of touching note linkage.
      LOG.info("forceOfflineSearchIndex(): APPINDEX: forcing app index", null);
      SearchIndex.startSearchIndexing(AppLocator.accountManager().getActiveAccount());
    }
  }

  /**
   * The feature check runs only when no indexer is cached; after that the same instance is
   * returned until initialize clears a no-op one, so a feature enabled later is seen only after
   * initialize runs.
   */
  public static AppIndexer getIndexer() {
    synchronized (AppIndexUtil.class) {
      if (indexer == null) {
        if(AppLocator.features().isFeatureSupported(Feature.APP_INDEXING)){
          indexer = new AppIndexerImpl();
        } else {
          indexer = new NoOpAppIndexer();
        }
      }

      return indexer;
    }
  }

  /**
   * Try to initialize the FirebaseApp.
   *
   * @return true, if the app was properly initialized, false, otherwise.
   */
  public static  boolean initialize() {
    // Returns true when data usage is not blocked, false when it is or when anything throws. A
    // cached AppIndexerImpl is kept; only a cached no-op indexer is dropped, and only when
    // APP_INDEXING is now supported.
    synchronized(AppIndexUtil.class) {
        try {
          if (!ErrorReporter.shouldBlockDataUsage()) {
            LOG.info("FirebaseApp initialization successful", null);
            // drop the no-op indexer so that the next getIndexer() call creates the actual one
            if (indexer instanceof NoOpAppIndexer) {
              if(AppLocator.features().isFeatureSupported(Feature.APP_INDEXING)){
                // The class lock is already held here; Java monitors are re-entrant, so this
                // nested block does not wait.
                synchronized (AppIndexUtil.class) {
                  indexer = null;
                }
              }
            }
            return true;
          } else {
            LOG.info("FirebaseApp can't be initialized, network blocked",null);
          }
        } catch (Throwable e) {
            LOG.warn("Firebase failed to initialize. ", e);
        }
      }
    return false;
  }

}
