/*
 * Finds, opens, creates and migrates the SQLite database of one account, keeping the file's path
 * and a created flag in that account's session info. getInstance picks the file: the stored path,
 * a working internal database when no path is stored, or a new timestamped file. It throws
 * IOException when removable storage is missing or has changed, and runs the corruption repair
 * when the stored file is gone. The platform helper then calls onCreate for a file with no schema,
 * or onUpgrade when the stored version is below 136. onUpgrade runs version-gated legacy steps in
 * ascending order, then hands later versions to an upgrade helper. openWritableDatabase and
 * handleDbCorruption share the stored path and created flag, and reset them so the next open
 * builds a fresh file.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.encryption.EncryptionUtils;
import com.evernote.android.room.types.note.DataKind;
import com.evernote.android.room.types.note.ResourceDataType;
import com.evernote.android.room.filter.ItemFlag;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.errors.DbPathException;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.search.SearchIndex;
import com.evernote.storage.StorageManager;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.PromoUtil;
import com.evernote.util.SearchHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.space.schema.MemberTable;
import app.space.schema.NoteTable;
import app.space.schema.NotebookTable;
import app.space.schema.SpaceTable;
import app.websocket.store.WebSocketTable;
import app.util.BroadcastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Opens, creates and upgrades the Evernote database of an account.
 */
public class EvernoteDatabaseHelper extends SQLiteOpenHelper {
    static final TaggedLogger LOG = TaggedLogger.forClass(EvernoteDatabaseHelper.class);
    /**
     * Account whose session info holds the database path and created flag. openWritableDatabase,
     * onCreate and onUpgrade each check account.isOpen() before touching the schema, and do
     * nothing except report when it is closed.
     */
    @NonNull
    final AbstractAccount account;

    /**
     * Application context taken from whatever context was passed in. Upgrades and opens use it for
     * preferences, strings, the main looper and broadcasts.
     */
    @NonNull
    private final Context appContext;

    /**
     * dbPath is the full file path chosen by getInstance, so the file may sit outside the app's
     * default databases directory.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public EvernoteDatabaseHelper(@NonNull Context context, @NonNull AbstractAccount account, final String dbPath) {
        // The null cursor factory selects the default cursors. The platform compares 136 with the
        // version stored in the file: version 0 leads to onCreate, a lower version to onUpgrade.
        // The same number is passed to the websocket table at the end of onCreate.
        super(context.getApplicationContext(), dbPath, null, 136);
        appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Key/value table for linked notebooks, keyed by (guid, key, linked_notebook_guid), so one
     * guid and key pair may appear once per linked notebook. onCreate uses it for
     * linked_resource_app_data, and upgradeThumbnailsAndAppData uses it for its temporary table.
     */
    private static void createLinkedAppDataTable(SQLiteDatabase db, String name) throws SQLException {

        // Column order matters: upgradeThumbnailsAndAppData fills this table with an INSERT that
        // has no column list and selects guid, linked_notebook_guid, key, then a null value, so
        // the columns are matched by position.
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("key")
                .append(" TEXT NOT NULL,")
                .append("value")
                .append(" TEXT, PRIMARY KEY ( ")
                .append("guid")
                .append(" , ")
                .append("key")
                .append(" , ")
                .append("linked_notebook_guid")
                .append("));")
                .toString();
        db.execSQL(createString);
    }

    /**
     * Same columns as createResourcesTable plus linked_notebook_guid, keyed by
     * (linked_notebook_guid, guid). Unlike the personal table, mime and length are NOT NULL here.
     * The version 76 step copies rows into it by position, so its select list must keep the column
     * order written here.
     */
    private static void createLinkedResourcesTable(final SQLiteDatabase db, String name) throws SQLException {

        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36),")
                .append("note_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("resource_file")
                .append(" VARCHAR(256),")
                .append("mime")
                .append(" VARCHAR(256) NOT NULL,")
                .append("width")
                .append(" INTEGER,")
                .append("height")
                .append(" INTEGER,")
                .append("usn")
                .append(" INTEGER,")
                .append("hash")
                .append(" char(16) NOT NULL,")
                .append("cached")
                .append(" INTEGER NOT NULL,")
                .append("length")
                .append(" INTEGER NOT NULL,")
                .append("dirty")
                .append(" INTEGER NOT NULL,")
                .append("has_recognition")
                .append(" INTEGER NOT NULL,")
                .append("source_url")
                .append(" TEXT,")
                .append("timestamp")
                .append(" INTEGER,")
                .append("latitude")
                .append(" REAL,")
                .append("longitude")
                .append(" REAL,")
                .append("altitude")
                .append(" REAL,")
                .append("camera_make")
                .append(" TEXT,")
                .append("camera_model")
                .append(" TEXT,")
                .append("filename")
                .append(" TEXT,")
                .append("attachment")
                .append(" INTEGER,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("reco_cached")
                .append(" INTEGER NOT NULL,")
                .append("ink_signature")
                .append(" TEXT,PRIMARY KEY (")
                .append("linked_notebook_guid")
                .append(",")
                .append("guid")
                .append("));")
                .toString();

        db.execSQL(createString);

    }

    /**
     * One thumbnail row per note, keyed by note_guid. download_failure_count is NOT NULL with no
     * default, so every insert must supply it; the version 62 step does this with 0 AS
     * download_failure_count.
     */
    private static void createNoteThumbnailsTable(SQLiteDatabase db, String name) {
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("note_guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("mime_type")
                .append(" VARCHAR(256),")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("download_failure_count")
                .append(" INTEGER NOT NULL);")
                .toString());
    }

    /**
     * Personal counterpart of createLinkedAppDataTable, keyed by (guid, key) only. onCreate uses
     * it for resource_app_data, and the version 79 step rebuilds that table through it with every
     * value set to null.
     */
    private static void createAppDataTable(SQLiteDatabase db, String name) throws SQLException {
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("key")
                .append(" TEXT NOT NULL,")
                .append("value")
                .append(" TEXT, PRIMARY KEY ( ")
                .append("guid")
                .append(",")
                .append("key")
                .append("));")
                .toString();
        db.execSQL(createString);
    }

    /**
     * Personal resources are keyed by guid alone, and mime and length may be NULL. The version 76
     * step copies into this layout by position, with ink_signature as null, so the column order
     * here must match that select list.
     */
    private static void createResourcesTable(final SQLiteDatabase db, String name) throws SQLException {

        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("note_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("resource_file")
                .append(" VARCHAR(256),")
                .append("mime")
                .append(" VARCHAR(256),")
                .append("width")
                .append(" INTEGER,")
                .append("height")
                .append(" INTEGER,")
                .append("usn")
                .append(" INTEGER,")
                .append("hash")
                .append(" char(16) NOT NULL,")
                .append("cached")
                .append(" INTEGER NOT NULL,")
                .append("length")
                .append(" INTEGER,")
                .append("dirty")
                .append(" INTEGER NOT NULL,")
                .append("has_recognition")
                .append(" INTEGER NOT NULL,")
                .append("source_url")
                .append(" TEXT,")
                .append("timestamp")
                .append(" INTEGER,")
                .append("latitude")
                .append(" REAL,")
                .append("longitude")
                .append(" REAL,")
                .append("altitude")
                .append(" REAL,")
                .append("camera_make")
                .append(" TEXT,")
                .append("camera_model")
                .append(" TEXT,")
                .append("filename")
                .append(" TEXT,")
                .append("attachment")
                .append(" INTEGER,")
                .append("reco_cached")
                .append(" INTEGER NOT NULL,")
                .append("ink_signature")
                .append(" TEXT);")
                .toString();

        db.execSQL(createString);

    }

    /**
     * Creates the table that maps sticker ids to a tag and a notebook, and seeds one row per entry
     * of STICKER_IDS. Each seeded row has a NULL tag and notebook and 0 for the tag_linked,
     * notebook_linked and notebook_business flags. The tags_table count at the end only chooses
     * which log line is written. The query needs tags_table to exist, which onCreate ensures by
     * creating that table earlier.
     */
    private static void createSmartTagsTable (SQLiteDatabase db, String name) throws SQLException {
        LOG.info("createSmartTagsTable", null);

        String sql = "CREATE TABLE IF NOT EXISTS " + name
                + " (" + "sticker_id" + " INTEGER NOT NULL PRIMARY KEY,"
                + "tag_guid" + " VARCHAR(36),"
                + "notebook_guid" + " VARCHAR(36),"
                + "tag_linked" + " INTEGER,"
                + "notebook_linked" + " INTEGER,"
                + "notebook_business" + " INTEGER);";
        db.execSQL(sql);

        // The target must not already hold these sticker ids. Each INSERT has no conflict clause,
        // so a duplicate sticker_id primary key makes execSQL throw. upgradeThumbnailsAndAppData
        // deletes these seeded rows right after this call, before copying the old ones in.
        for(int i=0; i<SmartNotebookSettingsActivity.StickerIds.STICKER_IDS.length; i++) {
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ")
                    .append(name)
                    .append(" VALUES ( ")
                    .append(SmartNotebookSettingsActivity.StickerIds.STICKER_IDS[i])
                    .append(" , NULL,NULL,0,0,0 );")
                    .toString()
            );
        }

        // check if any tag available
        boolean hasTags = false;
        Cursor c = null;
        try {
            // COUNT(*) always yields exactly one row, so once moveToFirst succeeds the count in
            // column 0 is what decides hasTags; e.g. an empty tags_table returns 0 and logs "not
            // available".
            c = db.rawQuery("SELECT COUNT(*) from tags_table", null);
            if (c != null && c.moveToFirst()) {
                if (c.getCount() > 0 && c.getInt(0) > 0) {
                    hasTags = true;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (hasTags) {
            LOG.info("createSmartTagsTable:tags available", null);
        } else {
            LOG.info("createSmartTagsTable:tags not available", null);
        }

    }

    /**
     * One snippet row per note. res_count, has_multiple_mime_types and bit_mask default to 0, but
     * upgradeSnippetsPostIt still copies old rows in by position with an explicit null res_guid
     * and 0 bit_mask, so the column order here must match its select.
     */
    private static void createSnippetsTable(SQLiteDatabase db, String name) throws SQLException {
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append("(")
                .append("note_guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("mime_type")
                .append(" VARCHAR(255),")
                .append("res_count")
                .append(" INTEGER DEFAULT 0,")
                .append("has_multiple_mime_types")
                .append(" INTEGER(1) DEFAULT 0,")
                .append("snippet")
                .append(" VARCHAR(255),")
                .append("res_guid")
                .append(" VARCHAR(36),")
                .append("bit_mask")
                .append(" INTEGER DEFAULT 0);")
                .toString();
        db.execSQL(createString);
    }

    /**
     * Sync error rows keyed by (guid, linked_notebook_guid), where linked_notebook_guid may be
     * NULL. SQLite's uniqueness rules treat NULLs as distinct, so two rows with the same guid and
     * a NULL notebook do not collide. onCreate and the version 80 rebuild both use this layout.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db, String name) {
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36),")
                .append("type")
                .append(" INTEGER NOT NULL,")
                .append("date")
                .append(" INTEGER NOT NULL,")
                .append("count")
                .append(" INTEGER,")
                .append("error")
                .append(" TEXT,")
                .append("usn")
                .append(" INTEGER,")
                .append("time")
                .append(" INTEGER,")
                .append("content_hash")
                .append(" char(16),")
                .append("title_hash")
                .append(" char(16),")
                .append("recoverable_err")
                .append(" INTEGER, PRIMARY KEY (")
                .append("guid")
                .append(",")
                .append("linked_notebook_guid")
                .append("));")
                .toString());
    }

    /**
     * Newest linked notebook layout: the subscription columns plus user_id, which defaults to 0.
     * upgradeLinkedNotebooksSubscription fills it with a positional SELECT ending in 0 AS user_id,
     * so the column order must match that list.
     */
    private static void createLinkedNotebooksUserTable(SQLiteDatabase db, String name) throws SQLException {
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("share_name")
                .append(" TEXT,")
                .append("user_name")
                .append(" TEXT,")
                .append("shard_id")
                .append(" TEXT,")
                .append("share_key")
                .append(" TEXT,")
                .append("uri")
                .append(" TEXT,")
                .append("uploaded")
                .append(" INTEGER NOT NULL,")
                .append("sync_mode")
                .append(" INTEGER NOT NULL,")
                .append("notebook_guid")
                .append(" VARCHAR(36),")
                .append("notestore_url")
                .append(" TEXT,")
                .append("web_prefix_url")
                .append(" TEXT,")
                .append("stack")
                .append(" VARCHAR(100),")
                .append("dirty")
                .append(" INTEGER,")
                .append("permissions")
                .append(" INTEGER,")
                .append("business_id")
                .append(" INTEGER,")
                .append("subscription_settings")
                .append(" INTEGER DEFAULT 0,")
                .append("are_subscription_settings_dirty")
                .append(" INTEGER DEFAULT 0,")
                .append("share_id")
                .append(" INTEGER,")
                .append("user_id")
                .append(" INTEGER DEFAULT 0")
                .append(");")
                .toString();

        db.execSQL(createString);

    }

    /**
     * Linked notebook layout with stack, dirty, permissions and business_id but no subscription
     * columns. Only upgradeLinkedNotebooksTable uses it, as the temporary table it later renames
     * to linked_notebooks.
     */
    private static void createLinkedNotebooksBaseTable(SQLiteDatabase db, String name) throws SQLException {
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("share_name")
                .append(" TEXT,")
                .append("user_name")
                .append(" TEXT,")
                .append("shard_id")
                .append(" TEXT,")
                .append("share_key")
                .append(" TEXT,")
                .append("uri")
                .append(" TEXT,")
                .append("uploaded")
                .append(" INTEGER NOT NULL,")
                .append("sync_mode")
                .append(" INTEGER NOT NULL,")
                .append("notebook_guid")
                .append(" VARCHAR(36),")
                .append("notestore_url")
                .append(" TEXT,")
                .append("web_prefix_url")
                .append(" TEXT,")
                .append("stack")
                .append(" VARCHAR(100),")
                .append("dirty")
                .append(" INTEGER,")
                .append("permissions")
                .append(" INTEGER,")
                .append("business_id")
                .append(" INTEGER")
                .append(");")
                .toString();

        db.execSQL(createString);

    }

    /**
     * Adds subscription_settings, are_subscription_settings_dirty and share_id to the base linked
     * notebook layout. The version 67 step copies into it by position and supplies 0 for these
     * three columns.
     */
    private static void createLinkedNotebooksSubscriptionTable(SQLiteDatabase db, String name) throws SQLException {
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("share_name")
                .append(" TEXT,")
                .append("user_name")
                .append(" TEXT,")
                .append("shard_id")
                .append(" TEXT,")
                .append("share_key")
                .append(" TEXT,")
                .append("uri")
                .append(" TEXT,")
                .append("uploaded")
                .append(" INTEGER NOT NULL,")
                .append("sync_mode")
                .append(" INTEGER NOT NULL,")
                .append("notebook_guid")
                .append(" VARCHAR(36),")
                .append("notestore_url")
                .append(" TEXT,")
                .append("web_prefix_url")
                .append(" TEXT,")
                .append("stack")
                .append(" VARCHAR(100),")
                .append("dirty")
                .append(" INTEGER,")
                .append("permissions")
                .append(" INTEGER,")
                .append("business_id")
                .append(" INTEGER,")
                .append("subscription_settings")
                .append(" INTEGER DEFAULT 0,")
                .append("are_subscription_settings_dirty")
                .append(" INTEGER DEFAULT 0,")
                .append("share_id")
                .append(" INTEGER")
                .append(");")
                .toString();

        db.execSQL(createString);

    }

    /**
     * Creates a single-column usn table. With initRow it also inserts a row holding usn 0. The
     * version 58 step passes false because it copies the usn from sync_state instead; passing true
     * there would leave an extra 0 row next to the copied one.
     */
    private void createUsnStateTable(final SQLiteDatabase db, final String usnStateName, final boolean initRow) throws SQLException {
        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(usnStateName)
                .append(" (")
                .append("usn")
                .append(" INTEGER NOT NULL);")
                .toString();

        db.execSQL(createString);
        if (initRow) {
            ContentValues cv = new ContentValues();
            cv.put("usn", 0);
            db.insert(usnStateName, null, cv);
        }
    }

    /**
     * Builds a path in the account's directory from the file locator: the directory, then
     * /.external-, the current time in milliseconds, a dash, and the fixed database file name. For
     * example, at 12345 ms the name starts .external-12345-. The timestamp gives each rebuilt
     * database a new name. An empty directory path raises IOException, which callers pass on.
     */
    @NonNull
    private static String buildNewDbFilePath(AppAccountInfo sessionInfo) throws IOException {
        String externalPath = AppLocator.file().getDirectory(sessionInfo.getAccountId(), true);
        if (TextUtils.isEmpty(externalPath)) {
            throw new IOException();
        }

        return new StringBuilder()
                .append(externalPath)
                .append("/.external-")
                .append(String.valueOf(System.currentTimeMillis()))
                .append("-")
                .append("Evernote.db").toString();
    }

    /**
     * Returns the stored path when it passes its checks, otherwise a new path from
     * buildNewDbFilePath. A stored path whose file is missing or unreadable raises
     * DbPathException, which getInstance handles as corruption. A file on removable storage while
     * the card is unmounted raises plain IOException instead, which getInstance passes on to its
     * caller without repairing anything.
     */
    @NonNull
    public static String getDbFilePath(Context context,
                                       AppAccountInfo sessionInfo) throws IOException, DbPathException {
        LOG.debug("getDBFilePath()::++++ internal = " + context.getFilesDir().getPath()
                + ", external = " + AppLocator.file().getExternalPath(), null);
        final String lastFilePath = sessionInfo.getLastDbFilePath();
        LOG.debug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastFilePath, null);
        // A null or empty stored path means no database file has been placed for this session yet,
        // so the else branch builds a new path.
        if (!TextUtils.isEmpty(lastFilePath)) {
            final File dbFile = new File(lastFilePath);
            //Do the sd card checks
            if (!dbFile.exists()) {
                String message = "getDBfilePath()::++++++++++++++++lastFilePath not found: " + lastFilePath;
                LOG.error(message, null);
                BreadcrumbLog.logError(message);
                throw new DbPathException();
            }
            if (StorageManager.isRemovableStorage(context, lastFilePath) && !SdCardManager.isSdCardMounted(context)) {
                throw new IOException();
            }
            if (!dbFile.canRead()) {
                String message = "getDBfilePath()::++++++++++++++++lastFilePath not readable: " + lastFilePath;
                LOG.error(message, null);
                BreadcrumbLog.logError(message);
                throw new DbPathException();
            }
            // Dividing by 1000 gives decimal kilobytes for the log only; e.g. a 2,048,000-byte
            // file logs as 2048kB.
            final long size = dbFile.length() / 1000;
            LOG.error(new StringBuilder()
                    .append("getDBfilePath()::++++++++++++++++lastFilePath exists: ")
                    .append(lastFilePath)
                    .append(", size = ")
                    .append(size).append("kB").toString(), null);
            return lastFilePath;
        } else {
            // A new path has no file behind it, so the created flag is cleared here. onCreate sets
            // the flag back to true once all tables exist.
            String path = buildNewDbFilePath(sessionInfo);
            //newly created DB should be verified every time
            sessionInfo.setDbCreated(false);
            LOG.warn(new StringBuilder().append("getDBfilePath()::newDBPath=").append(path).toString(), null);
            return path;
        }

    }

    public static long getSynchronousMode(final SQLiteDatabase db) {
        SQLiteStatement statement = null;
        long sync = -1;
        try {
            statement = db.compileStatement("PRAGMA synchronous");
            sync = statement.simpleQueryForLong();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return sync;
    }

    /**
     * Handles a corrupt database.
     *
     * @param deleteCorruptDb If possible delete corrupt DB.
     */
    private static boolean handleDbCorruption(Context context, boolean deleteCorruptDb,
                                              AbstractAccount account) {
        // Returns true only when the corrupt file was on removable storage. In that case the
        // stored path is cleared and the database-on-card preference is set to false, so the next
        // file is built on internal storage. onCreate then clears the account's database instead
        // of creating tables. In every case the created flag is cleared, card directories and the
        // session cache are emptied, and a sync is started. The finally block still sends the
        // corruption broadcast and the report if these steps throw.
        boolean disabled = false;
        try {
            EventTracker2.trackEvent("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L);
            LOG.error("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
            // This must run before the corrupt file is deleted and the stored path is cleared,
            // because it reads that path and checks that the file exists.
            boolean wasOnSdCard = isDbOnSdCard(context, account.getSessionInfo());
            // deleteCorruptDb is false when called from onCreate, which is already running on a
            // new, empty file. getInstance and openWritableDatabase pass true so the old file is
            // removed.
            if (deleteCorruptDb) {
                LOG.debug("Trying to delete corrupt DB", null);
                EventTracker2.trackEvent("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L);
                try {
                    String dbPath = account.getSessionInfo().getLastDbFilePath();
                    if (null != dbPath) {
                        File db = new File(dbPath);
                        if (db.exists()) {
                            db.delete();
                            LOG.debug("Deleted corrupt DB", null);
                        }
                        // The rollback journal lives at the database path with .journal appended,
                        // and is removed along with the main file.
                        File dbJournal = new File(dbPath + ".journal");
                        if (dbJournal.exists()) {
                            dbJournal.delete();
                            LOG.debug("Deleted corrupt DB journal", null);
                        }
                    }
                } catch (Exception exception) {
                    LOG.error("Error while trying to delete corrupt DB", null);
                } finally {
                    try {
                        // Clearing the stored path and created flag in finally means a failed
                        // delete still leaves the session without a path, so the next
                        // getDbFilePath builds a new one.
                        clearDbFilePath(account.getSessionInfo());
                    } catch (Exception e) { }
                }
            }

            SharedPreferences.Editor edit = Prefs.getAppPrefs(context).edit();
            // The created flag is cleared whether or not a file was deleted. onCreate sets it
            // again once a full schema exists.
            account.getSessionInfo().setDbCreated(false);
            AppPrefs.disableSync.reset();

            if (wasOnSdCard) {
                LOG.warn("Attempting to move corrupt database to internal memory", null);
                EventTracker2.trackEvent("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L);
                // force rebuild on internal storage
                AppPrefs.dbOnSdCard.set(Boolean.FALSE);
                // Clearing the path here also covers the case where deleteCorruptDb is false and
                // the deletion block above did not run; without it the session would still point
                // at the card.
                account.getSessionInfo().setLastDbFilePath(null);
                disabled = true;
            }
            edit.apply();

            // Cached files and the session cache are cleared after the path is reset, and the sync
            // starts last, so it runs against the state left by the steps above.
            ProviderUtils.clearSdcardDirectories(account);
            account.getSessionInfo().clearCache();
            SyncService.SyncOptions syncOptions = new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP);
            SyncService.startSyncWithOptions(Evernote.getAppContext(), syncOptions, "db corruption move to internal");
        } finally {
            // Errors from broadcasting or reporting are caught and logged, so they can never
            // replace an exception already leaving the try block.
            try {
                // The corruption broadcast goes out only when the premium feature is on, and it
                // carries the account extra. The exception report is sent in every case.
                if (AppLocator.features().hasPremium()) {
                    BroadcastUtils.sendEvernoteBroadcast(context, AppLocator.accountManager().putAccountExtra(
                            new Intent("com.obnevio.voicenote.action.DB_CORRUPTED"), account));
                }
                ErrorReporter.reportException(new DbPathException("Critical database corruption! Repair procedure run."));
            } catch (Throwable t) {
                LOG.error("Failed to report exception ", t);
            }
        }
        return disabled;
    }

    /**
     * Checks whether the last DB file is missing or unreadable
     *
     * @return true if the file is missing or unreadable
     */
    private static boolean isDbFileChanged(Context context, AppAccountInfo sessionInfo) throws IOException {
        // An empty stored path returns false. For a path on removable storage the card must be
        // mounted, or IOException with the unreachable-card message is thrown. A missing or
        // unreadable file returns true, except that the mount is checked again first, so a file
        // that vanished because the card was removed raises IOException rather than returning
        // true.
        String lastDBpath = sessionInfo.getLastDbFilePath();
        LOG.debug("isDBFileChanged()::lastFilePath in pref=" + lastDBpath, null);
        if (!TextUtils.isEmpty(lastDBpath)) {
            final boolean removableStorage = StorageManager.isRemovableStorage(context, lastDBpath);
            final File file = new File(lastDBpath);
            if (removableStorage) {
                if (!SdCardManager.isSdCardMounted(context)) {
                    throw new IOException(context.getString(R.string.sd_not_reachable));
                }
            }
            if (!file.exists() || !file.canRead()) {
                LOG.debug("isDBFileChanged()::+++++++++lastFilePath not found: " + lastDBpath, null);
                if (removableStorage) {
                    if (!SdCardManager.isSdCardMounted(context)) {
                        throw new IOException(context.getString(R.string.sd_not_reachable));
                    }
                }
                return true;
            } else {
                LOG.debug("isDBFileChanged()::+++++++++lastFilePath exists: " + lastDBpath, null);
                return false;
            }
        }
        return false;
    }

    /**
     * Checks to see if we're using an SD card for storage
     *
     * @param context The current context
     * @return true if using SD card for storage
     */
    private static boolean isDbOnSdCard(Context context,
                                        @NonNull AppAccountInfo sessionInfo) {
        // True only when a stored path exists, its file is present and the path is on removable
        // storage; a null path or a missing file gives false. handleDbCorruption therefore calls
        // this before deleting the file or clearing the path.
        String dbPath = sessionInfo.getLastDbFilePath();
        File dbOnSdCard = null;
        if (null != dbPath) {
            dbOnSdCard = new File(dbPath);
        }
        return dbOnSdCard != null
                && dbOnSdCard.exists()
                && StorageManager.isRemovableStorage(context, dbPath);
    }

    /**
     * Get an instance of the database helper for the given account
     *
     * @param context The app context
     * @return An instance of the database helper for the given account
     * @throws java.io.IOException if the method is unable to determine the file system where the user's DB will be
     *                             created OR the sd card is not available when db resides on the card
     */
    public synchronized static EvernoteDatabaseHelper getInstance(Context context,
                                                                  AbstractAccount account) throws IOException {
        // Synchronized on the class, so two threads cannot choose or repair the path at once. The
        // order matters. Storage checks come first and only throw, without changing the session.
        // Next, when no path is stored, an internal database at the default location may be
        // adopted. Finally getDbFilePath returns a path; if it throws DbPathException, the
        // corruption repair runs and a new path is built.
        LOG.debug("getInstance()::", null);
        // Locale.setDefault changes the default for the whole process, so from here on a null
        // default is replaced by US for every later caller.
        Locale local = Locale.getDefault();
        if (local == null) {
            LOG.debug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            Locale.setDefault(Locale.US);
        } else {
            LOG.debug("locale is set=" + local.toString(), null);
        }
        //Check if the DB is on SD Card and its state
        boolean bStorageMigrating = !AppLocator.features().isBusinessEdition()
                && !AppLocator.features().isPersonal()
                && StorageMigrationJob.MIGRATION_VERSION == 12
                && !TextUtils.isEmpty(account.getSessionInfo().getLastDbFilePath());
        // bStorageMigrating holds only for editions that are neither business nor personal, when
        // the migration version constant is 12 and a path is stored. When it holds, this branch
        // always throws IOException: either the card status is not empty, or the changed-card
        // branch is forced, which broadcasts first.
        if (bStorageMigrating || isDbOnSdCard(context, account.getSessionInfo())) {
            // A non-empty status string means the card cannot be used, and that string becomes the
            // exception message.
            String sdCardStatus = SdCardManager.getSdCardStatus(context);
            if (!TextUtils.isEmpty(sdCardStatus)) {
                LOG.error("Won't create DB Helper because SD Card isn't available", null);
                BreadcrumbLog.logError("newInstance Won't create DB Helper because SD Card isn't available " + ErrorReporter.getStackTraceString(6, true));
                throw new IOException(sdCardStatus);
            }
            // isDbFileChanged can throw IOException itself when the file is on a removable card
            // that is not mounted.
            if (bStorageMigrating || isDbFileChanged(context, account.getSessionInfo())) {
                LOG.debug("getInstance()::DBFileChanged", null);
                Intent notifyIntent = new Intent("com.obnevio.voicenote.action.SDCARD_CHANGED");
                AppLocator.accountManager().putAccountExtra(notifyIntent, account);
                BroadcastUtils.sendEvernoteBroadcast(context, notifyIntent);
                LOG.error("Won't create DB Helper because SD Card changed", null);
                BreadcrumbLog.logError("newInstance Won't create DB Helper because SD Card changed " + ErrorReporter.getStackTraceString(6, true));
                throw new IOException(context.getString(R.string.sdcard_mismatch));
            } else {
                LOG.debug("getInstance()::DBFile NOT Changed", null);
            }
        }
        // With no stored path, a database at the app's default databases location is adopted only
        // if isInternalDatabaseValid opens it and VACUUM succeeds. It is then marked as created,
        // so onCreate does not rebuild it.
        if (account.getSessionInfo().getLastDbFilePath() == null) {
            //check if there is any valid internal storage db
            String dbPath = context.getApplicationInfo().dataDir + "/databases/Evernote.db";
            if (EvernoteDatabaseHelper.isInternalDatabaseValid(dbPath)) {
                account.getSessionInfo().setDbCreated(true);
                account.getSessionInfo().setLastDbFilePath(dbPath);
            }
        }
        String dbFilePath;
        // DbPathException means the stored file is missing or unreadable. The repair deletes what
        // is left and clears the path, then buildNewDbFilePath is called directly, rather than
        // retrying getDbFilePath.
        try {
            dbFilePath = getDbFilePath(context, account.getSessionInfo());
        } catch (DbPathException e) {
            LOG.error("newInstance():: the database file path is no longer accessible. Repairing the database!!", e);
            BreadcrumbLog.logError("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            handleDbCorruption(context, true, account);
            LOG.error("newInstance():: repair procedure complete. Now creating a new database file path...", null);
            dbFilePath = buildNewDbFilePath(account.getSessionInfo());
            account.getSessionInfo().setDbCreated(false);
        }
        // A null name makes the platform helper open an in-memory database, so this guard turns a
        // null path into an IOException instead.
        if (dbFilePath == null) {
            String error = "newInstance():: account DB file path IS NULL!!! Will create in-memory database if left to continue. Aborting database creation! ";
            BreadcrumbLog.logError(error);
            throw new IOException(error);
        }
        return new EvernoteDatabaseHelper(context, account, dbFilePath);
    }

    /**
     * Let us initialize the smart tags
     */
    public static void initSmartTags(AppAccountInfo sessionInfo, SQLiteDatabase db) {
        // For each default sticker tag title, reuses the guid of a tag whose name matches without
        // regard to case. Otherwise it inserts a new tag with a fresh guid, usn 0 and dirty 1.
        // guids[i] is then written to the row for STICKER_IDS[i], so the string array must not
        // have more entries than STICKER_IDS, or the index throws. Sticker rows still without a
        // notebook then get the user's default notebook.
        String[] tagNames = Evernote.getAppContext().getResources()
                .getStringArray(R.array.amsc_smartnb_sticker_default_tag);
        String[] tagTitles = ClipboardUtils.prepareStrings(tagNames, false);
        String guids[] = new String[tagTitles.length];
        for (int i = 0; i < tagTitles.length; i++) {
            Cursor queryCursor = null;
            try {
                queryCursor = db.rawQuery(
                        "select guid from tags_table where (name =? COLLATE NOCASE)", new String[]{tagTitles[i]});
                // A successful moveToFirst already implies getCount() > 0. If several tags differ
                // only by case, the first row returned supplies the guid.
                if (queryCursor != null && queryCursor.moveToFirst() && queryCursor.getCount() > 0) {
                    // we have tag already set
                    guids[i] = queryCursor.getString(0);
                } else {
                    guids[i] = Evernote.newUuid();
                    db.execSQL("INSERT INTO tags_table VALUES ( ?,NULL,?,0,1);",
                            new Object[]{guids[i], tagTitles[i]});
                }
            } finally {
                if (queryCursor != null) {
                    queryCursor.close();
                }
            }

        }

        for (int i = 0; i < guids.length; i++) {
            db.execSQL("UPDATE smart_tags_table SET "
                    + "tag_guid"
                    + " = '"
                    + guids[i]
                    + "' WHERE "
                    + "sticker_id"
                    + " = "
                    + SmartNotebookSettingsActivity.StickerIds.STICKER_IDS[i]);
        }
        String userDefaultNotebookGuid = sessionInfo.getDefaultNotebookGuid();
        if (!TextUtils.isEmpty(userDefaultNotebookGuid)) {
            // Only rows whose notebook_guid is NULL change, so a notebook already chosen for a
            // sticker is kept. An empty or null default guid leaves every row as it was.
            db.execSQL("UPDATE smart_tags_table SET notebook_guid = ? WHERE notebook_guid IS NULL",
                    new Object[]{userDefaultNotebookGuid});
        }
    }

    /**
     * Moves note app data into the attribute map data tables
     */
    private void upgradeAppDataToMapData(SQLiteDatabase db) {
        // Copies each (guid, key) pair from the two app data tables into the map data tables, with
        // value NULL and map_type set to the APP_DATA kind, then drops the old tables. Stored
        // values are not carried over; only the keys move. Everything runs in one transaction, so
        // a failed insert leaves the old tables in place.
        LOG.debug("upgradeToVersion4_2", null);

        db.beginTransaction();
        try {
            LOG.debug("upgrading table:note_attribs_map_data", null);
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,"
                            + "value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");

            // The kind value is wrapped in double quotes. SQLite reads a double-quoted token that
            // matches no column as a string literal, which is how the value reaches map_type.
            db.execSQL(
                    "INSERT INTO note_attribs_map_data(guid,key,value,map_type) SELECT guid,key, NULL, \""
                            + DataKind.APP_DATA.getValue() + "\" FROM note_app_data;"
            );

            LOG.debug("upgrading table:linked_note_attribs_map_data", null);
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,"
                            + "key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,"
                            + "linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

            db.execSQL(
                    "INSERT INTO linked_note_attribs_map_data(guid,key,value,map_type,linked_notebook_guid) SELECT guid,key,NULL, \""
                            + DataKind.APP_DATA.getValue()
                            + "\",linked_notebook_guid FROM linked_note_app_data;"
            );

            //drop existing app data tables
            LOG.debug("dropping tables", null);
            // The drops come after both copies and inside the same transaction, so the old tables
            // survive any failed insert.
            db.execSQL("DROP TABLE note_app_data");
            db.execSQL("DROP TABLE linked_note_app_data");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Rebuilds the linked notebooks table with business id, stack, dirty and permissions columns
     */
    private void upgradeLinkedNotebooksTable(SQLiteDatabase db) {
        // Rebuilds linked_notebooks with business_id, stack and dirty as NULL, and the old
        // writeable column copied into permissions. The loop then replaces that copied flag: a
        // value of 1 becomes 15858 and any other value becomes 16776703. The rename keeps the
        // table name, so other queries keep working after the rebuild.
        LOG.debug("upgradeToVersion4_4_LinkedNotebookTable", null);

        db.beginTransaction();
        try {
            String tempLinkedbooks = "linked_notebooks_temp";
            createLinkedNotebooksBaseTable(db, tempLinkedbooks);
            // writeable is placed in permissions only as a holder; the cursor loop below reads it
            // back from that column and overwrites it.
            db.execSQL(
                    "INSERT INTO linked_notebooks_temp( guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,"
                            + "sync_mode,notebook_guid,notestore_url,web_prefix_url,business_id,stack,dirty,permissions)"
                            + " SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,"
                            + "notebook_guid,notestore_url,web_prefix_url, NULL , NULL , NULL , writeable FROM linked_notebooks;"
            );

            //drop the linked notebooks table
            db.execSQL("DROP TABLE linked_notebooks");

            //rename the temp linked notebooks to actual linked notebooks
            db.execSQL("ALTER TABLE linked_notebooks_temp RENAME TO linked_notebooks");

            //update permissions
            Cursor c = db.query("linked_notebooks", new String[]{"guid",
                    "permissions"}, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Example: a row copied with writeable 1 ends with permissions 15858, and
                        // a row copied with 0 ends with 16776703. Each update changes only
                        // permissions, matched by guid, so the set of rows the cursor walks does
                        // not change.
                        boolean writable = (c.getInt(1) == 1);
                        ContentValues cv = new ContentValues();
                        int perms = (writable ? 15858 : 16776703);
                        cv.put("permissions", perms);
                        db.update("linked_notebooks", cv, "guid =? ", new String[]{
                                c.getString(0)});
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The maintenance task is scheduled even when the rebuild failed, and it goes to the
            // account this database belongs to.
            AbstractAccount account = this.account;
            if (account.isOpen()) {
                account.getSessionInfo().setFlag(AppAccountInfo.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

    }

    /**
     * Rebuilds the linked notes table with note share date and key columns
     */
    private void upgradeNotesTable(SQLiteDatabase db) {
        // Rebuilds linked_notes with note_share_date and note_share_key added as NULL, using
        // createNotesTable for the temporary layout. Dropping the old table also drops its
        // indexes, so both linked_notes indexes are created again after the rename.
        LOG.debug("upgradeToVersion4_4_NoteTable", null);
        db.beginTransaction();
        try {

            String tempLinkedNotesTable = "linked_notes_temp";
            createNotesTable(db, tempLinkedNotesTable);
            db.execSQL(
                    "INSERT INTO linked_notes_temp( guid,notebook_guid,title,content_length,content_hash,created,"
                            + "updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,"
                            + "longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,"
                            + "task_due_date,place_name,content_class,note_share_date,note_share_key,linked_notebook_guid)"
                            + " SELECT guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,"
                            + "is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,"
                            + "author,source,source_url,source_app,task_date,task_complete_date,task_due_date,"
                            + "place_name,content_class, NULL , NULL ,linked_notebook_guid FROM linked_notes;"
            );
            db.execSQL("DROP TABLE linked_notes");
            db.execSQL("ALTER TABLE " + tempLinkedNotesTable + " RENAME TO linked_notes");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes ("
                    + "linked_notebook_guid"
                    + ");");

            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Check if database is valid or not
     *
     * @param dbPath Database path
     * @return true if there is a valid database otherwise false
     */
    private static boolean isInternalDatabaseValid(String dbPath) {
        // A path counts as valid only if SQLite opens it, a VACUUM succeeds on it, and the file
        // then exists and is readable. The flags carry no create bit, so a missing file fails to
        // open and returns false. VACUUM cannot run inside a transaction, which is why an open one
        // is ended first.
        LOG.error("checkInternalDataBase()" + dbPath, null);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            LOG.error("checkInternalDataBase::opening error" + e.toString(), null);
            return false;
        }
        if (db == null) {
            return false;
        }
        // Every path out of this block closes the database, whether VACUUM succeeds or throws,
        // before the method returns.
        try {
            LOG.debug("inTransaction=" + db.inTransaction(), null);
            if (db.inTransaction()) {
                //end this transaction so that we can execute our vacuum command
                db.endTransaction();
            }
            if (db.isDbLockedByCurrentThread()) {
                LOG.debug("Internal db is locked", null);
            }
            //Test writable state
            db.execSQL("VACUUM");
            //close immediately
            db.close();
        } catch (Exception e) {
            LOG.error("checkInternalDataBase::operation error" + e.toString(), null);
            if (db.isOpen()) {
                db.close();
            }
            return false;
        }
        // Reaching here means VACUUM worked and the database is closed. The file check still
        // rejects a path that opened but is not readable as a plain file.
        File pathDB = new File(dbPath);
        return pathDB.exists() && pathDB.canRead();
    }

    /**
     * Works in two phases. First, in one transaction, snippets_table is rebuilt with a null
     * res_guid and a bit_mask of 0. Then, for each resource whose app data has the key postit, the
     * snippet of the note owning it is set to image/jpeg with that resource guid. Personal
     * resources write bit_mask 0 and linked ones 1. Errors in the second phase are logged and
     * swallowed, so the rebuilt table stays even if no snippet is marked.
     */
    private void upgradeSnippetsPostIt(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion5_6_1", null);

        db.beginTransaction();
        try {
            // new table with new columns
            LOG.debug("upgradeToVersion5_6_1:creating temp table", null);
            // The copy fills the new layout by position: six existing columns, then null for
            // res_guid and 0 for bit_mask.
            createSnippetsTable(db, "snippets_table_new");
            LOG.debug("upgradeToVersion5_6_1:created temp table", null);
            db.execSQL("INSERT INTO snippets_table_new SELECT "
                    + "note_guid" + " ,"
                    + "usn" + " ,"
                    + "mime_type" + " ,"
                    + "res_count" + " ,"
                    + "has_multiple_mime_types" + " ,"
                    + "snippet" + " ,"
                    + "null AS " + "res_guid" + ","
                    + "0 AS " + "bit_mask"
                    + " FROM "
                    + "snippets_table;");
            LOG.debug("upgradeToVersion5_6_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE " + "snippets_table");
            LOG.debug("upgradeToVersion5_6_1:drop old table", null);
            db.execSQL("ALTER TABLE " + "snippets_table_new" + " RENAME TO " + "snippets_table");
            LOG.debug("upgradeToVersion5_6_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        //query personal resources and update snippets for notes
        Cursor resourcesCursor = null;
        Cursor notesCursor = null;
        try {
            LOG.debug("upgradeToVersion5_6_1:scanning for existing post it:personal", null);
            resourcesCursor = db.query("resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"},
                    null, null, null);
            // Walks every resource guid that has a postit key, queries the notes that own that
            // resource, and updates each note's snippet. Empty resource or note guids are skipped.
            if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                while (!resourcesCursor.isAfterLast()) {
                    String resourceGuid = resourcesCursor.getString(0);
                    if (!TextUtils.isEmpty(resourceGuid)) {
                        // The previous cursor is closed before each new query replaces notesCursor;
                        // the last cursor is closed below.
                        if (notesCursor != null) { notesCursor.close(); }
                        notesCursor = db.query("resources", new String[]{"note_guid"},
                                "guid=?",
                                new String[]{resourceGuid}, null, null, null);
                        if (notesCursor != null && notesCursor.moveToFirst()) {
                            while (!notesCursor.isAfterLast()) {
                                String noteGuid = notesCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    ContentValues snippet = new ContentValues();
                                    snippet.put("mime_type", "image/jpeg");
                                    snippet.put("res_guid", resourceGuid);
                                    snippet.put("bit_mask", 0);
                                    // The bit_mask=0 condition limits updates to snippets not
                                    // marked by the linked pass. Because the personal pass writes
                                    // 0, a note matched again by a later postit resource is
                                    // overwritten, and the last resource wins.
                                    int rowsChanged = db.update(
                                            "snippets_table",
                                            snippet,
                                            "note_guid=? AND bit_mask=0",
                                            new String[]{noteGuid});
                                    LOG.debug("upgradeToVersion5_6_1:post it snippet updated for note guid = " + noteGuid
                                            + " rows changed = " + rowsChanged, null);
                                }
                                notesCursor.moveToNext();
                            }
                        }
                    }
                    resourcesCursor.moveToNext();
                }
            }
            // Cursors are closed and set to null between the two passes, so the finally block does
            // not close them a second time.
            if (resourcesCursor != null) {
                resourcesCursor.close();
                resourcesCursor = null;
            }
            if (notesCursor != null) {
                notesCursor.close();
                notesCursor = null;
            }
            LOG.debug("upgradeToVersion5_6_1:done scanning for existing post it:personal", null);

            LOG.debug("upgradeToVersion5_6_1:scanning for existing post it:linked", null);
            resourcesCursor = db.query("linked_resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"},
                    null, null, null);
            if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                while (!resourcesCursor.isAfterLast()) {
                    String resourceGuid = resourcesCursor.getString(0);
                    if (!TextUtils.isEmpty(resourceGuid)) {
                        if (notesCursor != null) { notesCursor.close(); }
                        notesCursor = db.query("linked_resources",
                                new String[]{"note_guid"},
                                "guid=?",
                                new String[]{resourceGuid}, null, null, null);
                        if (notesCursor != null && notesCursor.moveToFirst()) {
                            while (!notesCursor.isAfterLast()) {
                                String noteGuid = notesCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    ContentValues snippet = new ContentValues();
                                    snippet.put("mime_type", "image/jpeg");
                                    snippet.put("res_guid", resourceGuid);
                                    // The linked pass writes bit_mask 1, so a snippet set here no
                                    // longer matches bit_mask=0 and later linked matches for the
                                    // same note leave it alone.
                                    snippet.put("bit_mask", 1);
                                    int rowsChanged = db.update(
                                            "snippets_table",
                                            snippet,
                                            "note_guid=? AND bit_mask=0",
                                            new String[]{noteGuid});
                                    LOG.debug("upgradeToVersion5_6_1:post it snippet updated for linked note guid = " + noteGuid
                                            + " rows changed = " + rowsChanged, null);
                                }
                                notesCursor.moveToNext();
                            }
                        }
                    }
                    resourcesCursor.moveToNext();
                }
            }
            if (resourcesCursor != null) {
                resourcesCursor.close();
                resourcesCursor = null;
            }
            if (notesCursor != null) {
                notesCursor.close();
                notesCursor = null;
            }
            LOG.debug("upgradeToVersion5_6_1:done scanning for existing post it:linked", null);
        } catch (Throwable thr) {
            LOG.error("upgradeToVersion5_6_1:", thr);
        } finally {
            // Closes any cursor a thrown error left open. Errors from close are ignored so they
            // cannot escape the upgrade.
            if (resourcesCursor != null) {
                try {
                    resourcesCursor.close();
                } catch (Throwable ignored) {
                }
            }
            if (notesCursor != null) {
                try {
                    notesCursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        LOG.debug("upgradeToVersion5_6_1:done", null);
    }

    /**
     * Migrate old thumbnails, app data to new fields
     *
     * @param db DB reference
     */
    private void upgradeThumbnailsAndAppData(final SQLiteDatabase db) {
        // Runs three steps. First a preference fix whose errors are only logged. Then both
        // resource app data tables are rebuilt and every stored value is discarded. Finally
        // smart_tags_table is rebuilt, keeping sticker, tag and notebook and resetting the three
        // linked/business flags to 0. Each table step runs in its own transaction block.
        LOG.debug("upgradeToVersion5_6_2", null);
        try {
            SharedPreferences prefs = Prefs.getAppPrefs(appContext);
            boolean corrupted = prefs.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
            boolean preferred = prefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
            // Changes preferences only when thumbnails were marked corrupted and internal storage
            // was not yet preferred. For example, corrupted=true and preferred=false removes both
            // corruption keys and turns internal storage on; any other pair leaves the preferences
            // alone.
            if (corrupted && !preferred) {
                LOG.debug("upgradeToVersion5_6_2:removing corrupted pref.", null);
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                editor.remove("THUMBNAIL_DB_CORRUPTED");
                editor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                editor.apply();
                LOG.debug("upgradeToVersion5_6_2:added thumb internal storage pref.", null);
            }
        } catch (Throwable t) {
            LOG.error("upgradeToVersion5_6_2", t);
        }

        LOG.debug("upgradeToFullResourceAppDataTable", null);

        db.beginTransaction();
        try {
            // new table with new columns
            String tempName = "resource_app_data_new";
            // Only guid and key survive, and value becomes null in every row, in both the personal
            // and the linked resource app data tables.
            createAppDataTable(db, tempName);

            db.execSQL("INSERT INTO " + tempName + " SELECT "
                    + "guid" + " ,"
                    + "key" + " ,"
                    + "null AS " + "value"
                    + " FROM "
                    + "resource_app_data" + ";");
            db.execSQL("DROP TABLE resource_app_data");
            db.execSQL("ALTER TABLE " + tempName + " RENAME TO " + "resource_app_data");

            String tempLinkedName = "linked_resource_app_data_new";
            createLinkedAppDataTable(db, tempLinkedName);

            db.execSQL("INSERT INTO " + tempLinkedName + " SELECT "
                    + "guid" + " ,"
                    + "linked_notebook_guid" + " ,"
                    + "key" + " ,"
                    + "null AS " + "value"
                    + " FROM "
                    + "linked_resource_app_data" + ";");
            db.execSQL("DROP TABLE linked_resource_app_data");
            db.execSQL("ALTER TABLE " + tempLinkedName + " RENAME TO " + "linked_resource_app_data");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.beginTransaction();
        try {
            String tempName = "smart_tags_table_new";

            LOG.debug("upgradeToVersion5_6_2:creating table:"
                    + tempName, null);

            createSmartTagsTable(db, tempName);

            LOG.debug("upgradeToVersion5_6_2:created table:"
                    + tempName, null);

            // createSmartTagsTable seeds the temporary table with default rows. They are deleted
            // so the rows copied from the old table decide the content and cannot clash on
            // sticker_id.
            db.execSQL("DELETE FROM " + tempName + ";");
            db.execSQL("INSERT INTO " + tempName + " SELECT "
                    + "sticker_id" + " ,"
                    + "tag_guid" + " ,"
                    + "notebook_guid" + " ,"
                    + "0 AS " + "tag_linked" + " ,"
                    + "0 AS " + "notebook_linked" + " ,"
                    + "0 AS " + "notebook_business"
                    + " FROM "
                    + "smart_tags_table" + ";");
            LOG.debug("upgradeToVersion5_6_2:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE smart_tags_table");
            LOG.debug("upgradeToVersion5_6_2:drop old table", null);
            db.execSQL("ALTER TABLE " + tempName + " RENAME TO " + "smart_tags_table");
            LOG.debug("upgradeToVersion5_6_2:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Migrate old sync errors table columns
     *
     * @param db DB reference
     */
    private void upgradeSyncErrorsTable(final SQLiteDatabase db) {
        // Rebuilds sync_errors with the newer columns. Existing rows keep guid, notebook, type,
        // date, count and error; usn, time and recoverable_err start at 0 and both hashes at NULL.
        LOG.debug("upgradeToVersion5_7_1:", null);

        db.beginTransaction();
        try {
            String tempName = "sync_errors_new";

            LOG.debug("upgradeToVersion5_7_1:creating table:"
                    + tempName, null);

            createSyncErrorsTable(db, tempName);

            LOG.debug("upgradeToVersion5_7_1:created table:"
                    + tempName, null);

            // CREATE TABLE IF NOT EXISTS keeps any rows an earlier table with this name already
            // holds, so the DELETE empties it before the copy.
            db.execSQL("DELETE FROM " + tempName + ";");
            db.execSQL("INSERT INTO " + tempName + " SELECT "
                    + "guid" + " ,"
                    + "linked_notebook_guid" + " ,"
                    + "type" + " ,"
                    + "date" + " ,"
                    + "count" + " ,"
                    + "error" + " ,"
                    + "0 AS " + "usn" + " ,"
                    + "0 AS " + "time" + " ,"
                    + "NULL AS " + "content_hash" + " ,"
                    + "NULL AS " + "title_hash" + " ,"
                    + "0 AS " + "recoverable_err"
                    + " FROM "
                    + "sync_errors" + ";");
            LOG.debug("upgradeToVersion5_7_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE sync_errors");
            LOG.debug("upgradeToVersion5_7_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tempName + " RENAME TO " + "sync_errors");
            LOG.debug("upgradeToVersion5_7_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Migrate old linked notebooks table columns
     *
     * @param db DB reference
     */
    private void upgradeLinkedNotebooksSubscription(final SQLiteDatabase db) {
        // Adds user_id by rebuilding linked_notebooks through createLinkedNotebooksUserTable. All
        // earlier columns are copied by position and user_id starts at 0. The transaction keeps
        // the old table if any step fails.
        LOG.debug("upgradeToVersion5_7_1_1:", null);

        db.beginTransaction();
        try {
            String tempName = "linked_notebooks_new";

            LOG.debug("upgradeToVersion5_7_1_1:creating table:"
                    + tempName, null);

            createLinkedNotebooksUserTable(db, tempName);

            LOG.debug("upgradeToVersion5_7_1_1:created table:"
                    + tempName, null);

            // As in the other rebuilds, the DELETE clears rows an existing table with the
            // temporary name could hold, so the copy cannot hit duplicate guids.
            db.execSQL("DELETE FROM " + tempName + ";");
            db.execSQL("INSERT INTO " + tempName + " SELECT "
                    + "guid" + ","
                    + "usn" + ","
                    + "share_name" + " ,"
                    + "user_name" + " ,"
                    + "shard_id" + " ,"
                    + "share_key" + " ,"
                    + "uri" + " ,"
                    + "uploaded" + " ,"
                    + "sync_mode" + " ,"
                    + "notebook_guid" + " ,"
                    + "notestore_url" + " ,"
                    + "web_prefix_url" + " ,"
                    + "stack" + " ,"
                    + "dirty" + " ,"
                    + "permissions" + " ,"
                    + "business_id" + " ,"
                    + "subscription_settings" + " ,"
                    + "are_subscription_settings_dirty" + " ,"
                    + "share_id" + " ,"
                    + "0 AS " + "user_id"
                    + " FROM "
                    + "linked_notebooks" + ";");
            LOG.debug("upgradeToVersion5_7_1_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE linked_notebooks");
            LOG.debug("upgradeToVersion5_7_1_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tempName + " RENAME TO " + "linked_notebooks");
            LOG.debug("upgradeToVersion5_7_1_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the stored path and the created flag together; the next getDbFilePath then builds a
     * new timestamped path. handleDbCorruption calls this after deleting a corrupt file.
     */
    public static void clearDbFilePath(AppAccountInfo sessionInfo) {
        LOG.debug("clearDBFilePath()", null);
        sessionInfo.setLastDbFilePath(null);
        sessionInfo.setDbCreated(false);
    }

    /**
     * Linked thumbnail rows are keyed by (linked_notebook_guid, note_guid), so a note guid can
     * appear once per linked notebook. The version 62 step copies existing rows in column order,
     * with a download_failure_count of 0.
     */
    private static void createLinkedNoteThumbnailsTable(SQLiteDatabase db, String name) {

        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("note_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("mime_type")
                .append(" VARCHAR(256),")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("download_failure_count")
                .append(" INTEGER NOT NULL,PRIMARY KEY (")
                .append("linked_notebook_guid")
                .append(",")
                .append("note_guid")
                .append("));")
                .toString());
    }

    /**
     * Builds the linked note layout (linked_notebook_guid NOT NULL, composite key of notebook and
     * guid) without creator_id and last_editor_id. upgradeNotesTable uses it for the temporary
     * linked_notes table.
     */
    private static void createNotesTable(final SQLiteDatabase db, String name) throws SQLException {

        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36),")
                .append("notebook_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("title")
                .append(" VARCHAR(255) NOT NULL,")
                .append("content_length")
                .append(" INTEGER NOT NULL,")
                .append("content_hash")
                .append(" char(16) NOT NULL,")
                .append("created")
                .append(" INTEGER NOT NULL,")
                .append("updated")
                .append(" INTEGER NOT NULL,")
                .append("deleted")
                .append(" INTEGER NOT NULL DEFAULT 0,")
                .append("is_active")
                .append(" INTEGER NOT NULL,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("cached")
                .append(" INTEGER NOT NULL,")
                .append("dirty")
                .append(" INTEGER NOT NULL,")
                .append("city")
                .append(" TEXT,")
                .append("state")
                .append(" TEXT,")
                .append("country")
                .append(" TEXT,")
                .append("subject_date")
                .append(" INTEGER,")
                .append("latitude")
                .append(" REAL,")
                .append("longitude")
                .append(" REAL,")
                .append("altitude")
                .append(" REAL,")
                .append("author")
                .append(" TEXT,")
                .append("source")
                .append(" TEXT,")
                .append("source_url")
                .append(" TEXT,")
                .append("source_app")
                .append(" TEXT,")
                .append("task_date")
                .append(" INTEGER,")
                .append("task_complete_date")
                .append(" INTEGER,")
                .append("task_due_date")
                .append(" INTEGER,")
                .append("place_name")
                .append(" TEXT,")
                .append("content_class")
                .append(" TEXT,")
                .append("note_share_date")
                .append(" INTEGER, ")
                .append("note_share_key")
                .append(" TEXT, ")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36) NOT NULL,PRIMARY KEY (")
                .append("linked_notebook_guid")
                .append(",")
                .append("guid")
                .append("));")
                .toString();

        db.execSQL(createString);
    }

    /**
     * Linked note layout that adds creator_id and last_editor_id, both NOT NULL with default 0.
     * The version 74 step copies the older columns by position and appends literal 0, 0 for these
     * two.
     */
    private static void createLinkedNotesTable(final SQLiteDatabase db, String name) throws SQLException {

        final String createString = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(name)
                .append(" (")
                .append("guid")
                .append(" VARCHAR(36),")
                .append("notebook_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("title")
                .append(" VARCHAR(255) NOT NULL,")
                .append("content_length")
                .append(" INTEGER NOT NULL,")
                .append("content_hash")
                .append(" char(16) NOT NULL,")
                .append("created")
                .append(" INTEGER NOT NULL,")
                .append("updated")
                .append(" INTEGER NOT NULL,")
                .append("deleted")
                .append(" INTEGER NOT NULL DEFAULT 0,")
                .append("is_active")
                .append(" INTEGER NOT NULL,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("cached")
                .append(" INTEGER NOT NULL,")
                .append("dirty")
                .append(" INTEGER NOT NULL,")
                .append("city")
                .append(" TEXT,")
                .append("state")
                .append(" TEXT,")
                .append("country")
                .append(" TEXT,")
                .append("subject_date")
                .append(" INTEGER,")
                .append("latitude")
                .append(" REAL,")
                .append("longitude")
                .append(" REAL,")
                .append("altitude")
                .append(" REAL,")
                .append("author")
                .append(" TEXT,")
                .append("source")
                .append(" TEXT,")
                .append("source_url")
                .append(" TEXT,")
                .append("source_app")
                .append(" TEXT,")
                .append("task_date")
                .append(" INTEGER,")
                .append("task_complete_date")
                .append(" INTEGER,")
                .append("task_due_date")
                .append(" INTEGER,")
                .append("place_name")
                .append(" TEXT,")
                .append("content_class")
                .append(" TEXT,")
                .append("note_share_date")
                .append(" INTEGER, ")
                .append("note_share_key")
                .append(" TEXT, ")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36) NOT NULL,")
                .append("creator_id")
                .append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("last_editor_id")
                .append(" INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (")
                .append("linked_notebook_guid")
                .append(",")
                .append("guid")
                .append("));")
                .toString();

        db.execSQL(createString);

    }

    /**
     * Returns the writable database for an open account, or null. On failure with
     * okToDeleteDatabaseOnCorruption false, null is returned at once. A file on a card that is
     * unmounted or still being checked also returns null, before any report or repair. Otherwise
     * the error is reported, then the corruption repair or a failure broadcast follows, and db is
     * returned as it stood: null when the platform open itself threw.
     */
    public SQLiteDatabase openWritableDatabase(final boolean okToDeleteDatabaseOnCorruption) {
        // Locks on this helper. getWritableDatabase is synchronized on the same object, so both
        // entry points share one lock.
        synchronized (this) {
            if (account.isOpen()) {
                SQLiteDatabase db = null;
                try {
                    db = super.getWritableDatabase();
                    // Test preference that turns a successful open into a failure so the recovery
                    // below can be exercised; db is already set when it fires and is what the
                    // method returns.
                    if (AppPrefs.TestPrefs.forceDbOpenError.isEnabled()) {
                        throw new RuntimeException("FORCING DB OPEN ERROR");
                    }
                    // A read-only database is still returned, after a read-only broadcast tagged
                    // with the account.
                    if (db.isReadOnly()) {
                        Intent i = new Intent("com.obnevio.voicenote.action.DB_READ_ONLY");
                        AppLocator.accountManager().putAccountExtra(i, account);
                        BroadcastUtils.sendEvernoteBroadcast(appContext, i);
                    }
                    return db;
                } catch (Throwable e) {
                    if (okToDeleteDatabaseOnCorruption) {
                        LOG.error("getWritableDatabase()", e);

                        // The card checks return null before any report or repair, so an absent or
                        // still-checking card never leads to deleting the database file.
                        if (isDbOnSdCard(Evernote.getAppContext(), account.getSessionInfo())) {
                            if (!SdCardManager.isSdCardMounted(appContext)) {
                                return null;
                            }
                            if (appContext.getString(R.string.checking_sdcard)
                                    .equals(SdCardManager.getSdCardStatus(appContext))) {
                                return null;
                            }
                        }
                        // Treat a StackOverflowError as DB corruption
                        if (e instanceof StackOverflowError) {
                            e = new SQLiteDatabaseCorruptException("stack overflow error");
                        }
                        try {
                            // A report goes out only when an account exists, and a failure while
                            // reporting is ignored so the recovery below still runs.
                            final boolean hasAccount = AppLocator.accountManager().hasAccount();
                            if (hasAccount) {
                                ErrorReporter.reportException(e);
                            }
                        } catch (Exception ex) {
                        }
                        // hasDatabase decides the outcome. True with a corruption exception runs
                        // the repair with deletion. True with any other error sends the
                        // opening-failed text, and false sends the creation-failed text; each is
                        // followed by a newline and the exception string.
                        boolean isOpen = account.getSessionInfo().hasDatabase();
                        LOG.error("openOrCreateDatabase()::isOpen=" + isOpen + "::Exception" + e.toString(), e);
                        if (isOpen && e instanceof SQLiteDatabaseCorruptException) {
                            handleDbCorruption(appContext, true, account);
                        } else {
                            //Provide feedback to the user
                            Intent i = new Intent("com.obnevio.voicenote.action.DB_OPEN_CREATION_FAILED");
                            AppLocator.accountManager().putAccountExtra(i, account);
                            String extra = isOpen ? appContext.getString(R.string.db_opening_failed)
                                    : appContext.getString(R.string.db_creation_failed);
                            extra += "\n" + e.toString();
                            i.putExtra(Intent.EXTRA_TEXT, extra);
                            BroadcastUtils.sendEvernoteBroadcast(appContext, i);
                        }
                    } else {
                        LOG.error("getWritableDatabase(): not attempting exception recovery", null);
                        return null;
                    }
                }
                return db;
            } else {
                // A closed account opens nothing: an IOException goes to the error reporter and
                // the method returns null.
                LOG.error("onUpgrade() account mismatch", null);
                IOException e = new IOException();
                ClipboardUtils.reportError(e);
            }

            return null;
        }
    }

    /**
     * Callers of the standard method always get recovery with deletion allowed.
     * openWritableDatabase calls super.getWritableDatabase, not this override, so there is no
     * recursion.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return openWritableDatabase(true);
    }

    /**
     * The platform calls this for a file with no schema, inside its own transaction, so a failure
     * partway rolls back every table created. If the session already records a database, the new
     * file counts as a rebuild after corruption, and the repair runs without deleting. If that
     * repair moved the database off the card, the account's database is cleared and no tables are
     * made. The created flag and path are stored only after the last table.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A closed account gets no schema; an IOException is passed to the error reporter and the
        // method returns instead of throwing.
        if (!account.isOpen()) {
            LOG.error("Won't create DB because not logged in", null);
            IOException e = new IOException();
            ClipboardUtils.reportError(e);
            return;
        }
        // hasDatabase being true while the platform is creating the schema means the session knew
        // of a database that is no longer there, so the corruption handling below runs.
        boolean onCreated = account.getSessionInfo().hasDatabase();
        LOG.debug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + onCreated, null);
        if (onCreated) {
            LOG.error("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!", null);
            LOG.error("NOW WE HAVE TO RESYNC EVERYTHING", null);
            if (handleDbCorruption(appContext, false, account)) {
                //The provider should be closed and not usable
                account.clearDatabase();
                return;
            }

        }
        // A new file gets all its tables here and never passes through onUpgrade. Every table
        // created here must therefore already have the layout the upgrade steps would produce.
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        StringGroupingLookupTableUpgrade.createTable(db);
        SearchDefinitionsTableUpgrade.createTable(db);

        // Created without IF NOT EXISTS, so this statement throws if search_results already exists
        // in the file.
        db.execSQL("CREATE TABLE search_results (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "search_def_id INTEGER NOT NULL,guid TEXT NOT NULL);"
        );

        NotebooksTableUpgrade.createTable(db);

        SavedSearchesTableUpgrade.createTable(db);
        SearchHistoryTableUpgrade.createTable(db);

        // name is UNIQUE, so two tags may not share an exact name. initSmartTags matches names
        // without regard to case before inserting, which avoids breaking this constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS tags_table ("
                + "guid VARCHAR(36) PRIMARY KEY,"
                + "parent_guid VARCHAR(36),"
                + "name VARCHAR(100) NOT NULL UNIQUE,"
                + "usn INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS error_log_table ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "operation VARCHAR(64) NOT NULL,"
                + "err_time INTEGER NOT NULL,"
                + "message VARCHAR(4096)"
                + ");");

        NotesTableUpgrade.createTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS note_tag ("
                + "note_guid VARCHAR(36) NOT NULL,"
                + "tag_guid VARCHAR(36) NOT NULL,"
                + "PRIMARY KEY (note_guid,tag_guid)"
                + ");");
        // Two indexes over the same pair, in opposite column order, serve lookups starting from a
        // note or from a tag.
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON note_tag(note_guid, tag_guid);");

        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON note_tag(tag_guid, note_guid);");

        // createResourcesTable is shared with the version 76 rebuild, so new and upgraded files
        // get the same resources layout.
        createResourcesTable(db, "resources");
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_note_guid ON resources (note_guid);");

        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("guid_updates")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("usn")
                .append(" INTEGER NOT NULL, ")
                .append("new_guid")
                .append(" VARCHAR(36) NOT NULL, ")
                .append("old_guid")
                .append(" VARCHAR(36) NOT NULL);")
                .toString());

        RemoteNotebooksTableUpgrade.createTable(db);

        LinkedNotesTableUpgrade.createTable(db);

        LinkedTagsTableUpgrade.createTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_tag ("
                + "note_guid VARCHAR(36) NOT NULL,"
                + "tag_guid VARCHAR(36) NOT NULL,"
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "PRIMARY KEY (linked_notebook_guid,note_guid,tag_guid)"
                + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON linked_note_tag(note_guid, tag_guid);");

        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON linked_note_tag(tag_guid, note_guid);");

        createLinkedResourcesTable(db, "linked_resources");

        db.execSQL("CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON linked_resources (note_guid);");

        // query is UNIQUE across the whole table, so a given query text is stored once, whatever
        // its linked_notebook_guid.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("linked_search_history")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("query")
                .append(" TEXT NOT NULL UNIQUE,")
                .append("updated")
                .append(" INTEGER,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36));")
                .toString());

        SyncStateTableUpgrade.createTable(db);

        // Uses the same creator as the version 80 rebuild, so new files match the upgraded layout.
        createSyncErrorsTable(db, "sync_errors");

        DataLossReportsTableUpgrade.createTable(db);

        // fts3 needs the full-text module in the device's SQLite. An error here is swallowed, so
        // creation goes on without search_index rather than failing.
        try {
            db.execSQL("CREATE VIRTUAL TABLE search_index USING fts3 ("
                    + "note_guid VARCHAR(36) NOT NULL,"
                    + "content_id VARCHAR(36),"
                    + "dirty INTEGER NOT NULL,"
                    + "keywords" + ");");
        } catch (Exception e) {
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data"
                + " ("
                + "guid VARCHAR(36) NOT NULL,"
                + "key TEXT NOT NULL,"
                + "value TEXT ,"
                + "map_type TEXT NOT NULL"
                + ", PRIMARY KEY ("
                + "guid,"
                + "key)" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data"
                + " ("
                + "guid VARCHAR(36) NOT NULL,"
                + "key TEXT NOT NULL,"
                + "value TEXT,"
                + "map_type TEXT NOT NULL,"
                + "linked_notebook_guid VARCHAR(36) NOT NULL" +
                ", PRIMARY KEY ( "
                + "guid"
                + " , key"
                + " , linked_notebook_guid)" + ");");

        createAppDataTable(db, "resource_app_data");
        createLinkedAppDataTable(db, "linked_resource_app_data");

        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("shortcuts")
                .append(" (")
                .append("shortcut_order")
                .append(" INTEGER NOT NULL,")
                .append("shortcut_type")
                .append(" VARCHAR NOT NULL,")
                .append("identifier")
                .append(" VARCHAR(100),")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36));")
                .toString());
        // Unique on (shortcut_type, identifier), so the same item cannot be stored twice as a
        // shortcut of one type.
        db.execSQL(new StringBuilder()
                .append("CREATE UNIQUE INDEX IF NOT EXISTS ")
                .append("shortcuts_identifier ON ")
                .append("shortcuts")
                .append("(")
                .append("shortcut_type")
                .append(",")
                .append("identifier")
                .append(");")
                .toString());
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "shortcuts_log"
                + "(" + "shortcut_type" + " VARCHAR NOT NULL,"
                + "identifier" + " VARCHAR(36),"
                + "linked_notebook_guid" + " VARCHAR(36),"
                + "caused_local_modification" + " integer default 0);");
        // smart_tags_table is created after tags_table on purpose: createSmartTagsTable counts
        // rows in tags_table and would fail without it.
        createSnippetsTable(db, "snippets_table");
        createSmartTagsTable(db, "smart_tags_table");
        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        SpaceTable.INSTANCE.createSpaceTable(db);
        NotebookTable.INSTANCE.createNotebookTable(db);
        NoteTable.INSTANCE.createNoteTable(db);
        MemberTable.INSTANCE.createMemberTable(db);
        // The websocket table is built through its upgrade call with the target version 136, the
        // same number the constructor passes to the platform helper.
        WebSocketTable.INSTANCE.upgradeTable(db, "websocket", 136);
        //Mark the DB file verified and store its path
        account.getSessionInfo().setDbCreated(true);
        account.getSessionInfo().setLastDbFilePath(db.getPath());
    }

    /**
     * Runs on every open, after any create or upgrade. The read-only broadcast here has no account
     * extra, while the one in openWritableDatabase has.
     */
    @Override
    public void onOpen(final SQLiteDatabase db) {
        LOG.debug("onOpen()+++++++++", null);
        super.onOpen(db);
        if (db.isReadOnly()) {
            LOG.debug("onOpen()::isReadOnly()=" + db.isReadOnly() + "++++++++++++++++++++++++++++++++++++", null);
            Intent i = new Intent("com.obnevio.voicenote.action.DB_READ_ONLY");
            BroadcastUtils.sendEvernoteBroadcast(appContext, i);
        }
    }

    /**
     * The platform runs this inside its own transaction, so each beginTransaction here nests
     * inside it, and nothing commits until the whole upgrade and the version change commit
     * together. Steps run in ascending order, each guarded by oldVersion < N. A file at version 60
     * runs the steps from 61 on; one at 90 skips them all and goes to the helper at 91.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LOG.debug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion, null);

        if (!account.isOpen()) {
            LOG.error("onUpgrade() account mismatch", null);
            IOException e = new IOException();
            ClipboardUtils.reportError(e);
            return;
        }
        // prefs is read once here and used again by the version 59 step to switch on offline
        // search.
        SharedPreferences prefs = Prefs.getAppPrefs(appContext);
        //Let us force us to check for latest promo
        PromoUtil.getPromoPrefs(appContext).edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();

        // startTime covers the whole upgrade, helper included, for the duration in the final log
        // line.
        long startTime = System.currentTimeMillis();
        try {
            // The toast is posted to the main looper because the upgrade runs on whatever thread
            // opened the database. Failures to post or show are ignored, so the upgrade never
            // depends on the UI.
            Handler uiHandler = new Handler(appContext.getMainLooper());
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ToastUtils.showToast(R.string.upgrade_db, 1, 0);
                    } catch (Exception e) {
                        //Ignore - Does not matter
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            if (oldVersion < 51) {
                //Migrate app data to map data
                upgradeAppDataToMapData(db);
            }

            if (oldVersion < 53) {
                //upgrade DB with additional indices for performance
                LOG.debug("upgradeToVersion4_3", null);
                // Both content_class indexes are added in one transaction, and IF NOT EXISTS makes
                // a repeat run harmless.
                db.beginTransaction();
                try {
                    db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes " +
                            "(content_class);");
                    db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " +
                            "linked_notes (content_class);");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 55) {
                //Switch to table with new fields
                upgradeLinkedNotebooksTable(db);
            }
            if (oldVersion < 56) {
                //switch to table with new fields - note_share_date, note_share_key
                upgradeNotesTable(db);
            }
        } catch (Exception ex) {
            LOG.error("onUpgrade()::", ex);
            //Setting the db path to null which will force recreation of database
            account.getSessionInfo().setLastDbFilePath(null);
            account.getSessionInfo().setDbCreated(false);
            IOException e = new IOException();
            ClipboardUtils.reportError(e);
            // Thrown on, so the open fails and the new version is not recorded over a half-migrated schema.
            throw ex;
        }
        if (oldVersion < 57) {
            AppPrefs.legacyUpgradeFlag.set(Boolean.TRUE);
        }
        if (oldVersion < 58) {
            // move usn from sync_state to usn_state
            LOG.debug("upgradeToVersion5_0_Beta0", null);

            // Every usn row moves from sync_state to usn_state, and sync_state is dropped in the
            // same transaction, so after commit the usn is held only in usn_state.
            db.beginTransaction();
            try {
                final String usnStateName = "usn_state";
                createUsnStateTable(db, usnStateName, false);
                db.execSQL("INSERT INTO " + usnStateName + "( " + "usn"
                        + ") SELECT " + "usn" + " FROM " + "sync_state" + ";");
                db.execSQL("DROP TABLE sync_state");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 59) {
            // Files are migrated before the schema work and outside its transaction, so a later
            // database failure does not undo the file migration.
            AppLocator.file().migrateFiles(appContext);

            LOG.debug("upgradeToVersion5_0_Beta2", null);

            db.beginTransaction();
            try {
                // request (re) index these ones
                ContentValues cv = new ContentValues();
                // Resources whose mime type is in SearchIndex's list and whose length is at most
                // 10485760 get has_recognition set to the document search value; e.g. one of
                // length 10485761 is left unchanged. An indexing run for this account is then
                // queued with the forced and delay extras.
                cv.put("has_recognition", ResourceDataType.DOCUMENT_SEARCH_STRING.getValue());
                db.update("resources", cv, "mime" +
                        " IN (" + SearchIndex.getSqlMimeTypes() + " ) AND " +
                        "length" + " <= " + 10485760, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // enable offline search if it has no preference yet
            if (!SearchHelper.hasOfflineSearchPreference() && SearchHelper.isOfflineSearchEnabled()) {
                prefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }

            Intent i = new Intent("com.obnevio.voicenote.action.START_SEARCH_INDEXING")
                    .putExtra("EXTRA_FORCED_RUN", true)
                    .putExtra("EXTRA_DELAY", true);
            AppLocator.accountManager().putAccountExtra(i, account);
            EvernoteService.enqueueIntent(i);
        }

        if (oldVersion < 60) {
            //create smart tags table
            LOG.debug("upgradeToVersion5_0_Beta3", null);
            db.beginTransaction();
            try {
                // Created inside a transaction. createSmartTagsTable also reads tags_table, which
                // must exist in a file at this version.
                createSmartTagsTable(db, "smart_tags_table");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 61) {
            //recreate shortcuts tables
            LOG.debug("upgradeToVersion5_0_Beta4", null);
            db.beginTransaction();
            try {
                // Both shortcut tables are dropped and recreated empty, so stored shortcuts are
                // lost; the session's sync timestamp and version are reset right after the
                // transaction.
                db.execSQL("DROP TABLE IF EXISTS "
                        + "shortcuts");
                db.execSQL("DROP TABLE IF EXISTS "
                        + "shortcuts_log");

                db.execSQL(new StringBuilder()
                        .append("CREATE TABLE IF NOT EXISTS ")
                        .append("shortcuts")
                        .append(" (")
                        .append("shortcut_order")
                        .append(" INTEGER NOT NULL,")
                        .append("shortcut_type")
                        .append(" VARCHAR NOT NULL,")
                        .append("identifier")
                        .append(" VARCHAR(100),")
                        .append("linked_notebook_guid")
                        .append(" VARCHAR(36));")
                        .toString());
                db.execSQL(new StringBuilder()
                        .append("CREATE UNIQUE INDEX IF NOT EXISTS ")
                        .append("shortcuts_identifier ON ")
                        .append("shortcuts")
                        .append("(")
                        .append("shortcut_type")
                        .append(",")
                        .append("identifier")
                        .append(");")
                        .toString());
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "shortcuts_log"
                        + "(" + "shortcut_type" + " VARCHAR NOT NULL,"
                        + "identifier" + " VARCHAR(36),"
                        + "linked_notebook_guid" + " VARCHAR(36),"
                        + "caused_local_modification" + " integer default 0);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // These session values change after the transaction has ended, so they are written
            // even though they sit outside the database work.
            account.getSessionInfo().setSyncTimestamp(-1L);
            account.getSessionInfo().setSyncVersion(0);
        }


        if (oldVersion < 62) {
            //rebuild thumbnail tables with a download failure count
            LOG.debug("upgradeToVersion5_0_Beta5", null);

            // Each thumbnails table is rebuilt in its own transaction, and every existing row gets
            // a download_failure_count of 0.
            String tempThumbnailsTable = "note_thumbnails_new";
            LOG.debug("updating:note_thumbnails", null);
            db.beginTransaction();
            try {
                createNoteThumbnailsTable(db, tempThumbnailsTable);
                // The positional SELECT follows createNoteThumbnailsTable's order: note_guid,
                // mime_type, usn, then the new count.
                db.execSQL("INSERT INTO note_thumbnails_new SELECT note_guid,mime_type,usn, 0 AS download_failure_count FROM note_thumbnails;");
                db.execSQL("DROP TABLE note_thumbnails");
                db.execSQL("ALTER TABLE " + tempThumbnailsTable + " RENAME TO note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            LOG.debug("updating:linked_note_thumbnails", null);

            String tempLinkedThumbnailsTable = "linked_note_thumbnails_new";
            db.beginTransaction();
            try {
                createLinkedNoteThumbnailsTable(db, tempLinkedThumbnailsTable);
                db.execSQL(
                        "INSERT INTO " + tempLinkedThumbnailsTable + " SELECT "
                                + "note_guid" + ","
                                + "mime_type" + ","
                                + "usn" + ","
                                + "linked_notebook_guid" + ", "
                                + "0 AS " + "download_failure_count"
                                + " FROM " + "linked_note_thumbnails" + ";");
                db.execSQL("DROP TABLE linked_note_thumbnails");
                db.execSQL("ALTER TABLE " + tempLinkedThumbnailsTable + " RENAME TO " + "linked_note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        if (oldVersion < 63) {
            //restore full sync mode of revoked business notebooks
            LOG.debug("upgradeToVersion5_0_1", null);
            // This local variable refers to the account this database belongs to.
            AbstractAccount account = this.account;
            // Runs only for business users of an open account. Linked notebooks of the user's
            // business in REVOKED mode go back to ALL. For example, with business id 42, a row
            // with business_id 42 and a REVOKED sync_mode changes, while a row of another business
            // does not.
            if (account.isOpen() && account.getSessionInfo().isBusinessUser()) {
                LOG.debug("upgradeToVersion5_0_1::user is Business", null);
                ContentValues cv = new ContentValues();
                cv.put("sync_mode", NotebookPrivilege.ALL.getValue());
                db.update("linked_notebooks", cv, "business_id" + "=? and " +
                                "sync_mode" + " =? ",
                        new String[]{String.valueOf(account.getSessionInfo().getBusinessId()),
                                String.valueOf(NotebookPrivilege.REVOKED.getValue())});
            }
        }

        // Removes duplicate default sticker tags. When the case-blind lookup finds more than one
        // tag for a title, rows with that exact name, usn 0 and dirty 1, the shape initSmartTags
        // inserts, are deleted. A tag with a usn other than 0 is kept.
        if (oldVersion < 64) {
            try {
                LOG.debug("upgradeToVersion5_0_2", null);
                if (account.isOpen()) {
                    LOG.debug("upgradeToVersion5_0_1::user is signed in", null);
                    String[] tagTitles = ClipboardUtils.prepareStrings(Evernote.getAppContext().getResources()
                            .getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
                    for (int i = 0; i < tagTitles.length; i++) {
                        Cursor queryCursor = null;
                        try {
                            queryCursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)",
                                    new String[]{tagTitles[i]});
                            if (queryCursor != null && queryCursor.moveToFirst() &&
                                    queryCursor.getCount() > 1) {
                                db.delete("tags_table", "name=? AND usn=? AND dirty=?",
                                        new String[]{tagTitles[i], "0", String.valueOf(1)});
                            }
                        } catch (Exception e) {
                            // A failure for one title is logged and the loop moves on to the next
                            // title.
                            LOG.error("upgradeToVersion5_0_2:-continuing", e);
                        } finally {
                            if (queryCursor != null) {
                                queryCursor.close();
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                LOG.error("upgradeToVersion5_0_2:", exception);
            }

        }

        if (oldVersion < 65) {
            //add snippets table
            LOG.debug("upgradeToVersion5_1_Beta0", null);
            db.beginTransaction();
            try {
                // snippets_table is created and the MOVE_SNIPPET_TO_DB task is cleared. Any file
                // that runs this step is also older than 70, so the version 70 step sets the same
                // task again.
                createSnippetsTable(db, "snippets_table");
                AbstractAccount account = this.account;
                if (account.isOpen()) {
                    account.getSessionInfo().clearFlag(AppAccountInfo.MaintenanceTask.MOVE_SNIPPET_TO_DB);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 67) {
            LOG.debug("upgradeToVersion5_1_Beta2", null);
            db.beginTransaction();
            try {
                // The SYNC_LINKED_NOTEBOOKS task is set in finally, before endTransaction, so it
                // is raised whether or not the rebuild succeeded.
                createLinkedNotebooksSubscriptionTable(db, "linked_notebooks_new");
                db.execSQL(
                        "INSERT INTO linked_notebooks_new SELECT "
                                + "guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode "
                                + ",notebook_guid,notestore_url,web_prefix_url,stack,dirty,permissions,business_id"
                                + ",0 AS subscription_settings,0 AS are_subscription_settings_dirty,0 AS share_id "
                                + "FROM linked_notebooks"
                );
                db.execSQL("DROP TABLE linked_notebooks");
                db.execSQL("ALTER TABLE linked_notebooks_new RENAME TO linked_notebooks");
                db.setTransactionSuccessful();
            } finally {
                AbstractAccount account = this.account;
                if (account.isOpen()) {
                    account.getSessionInfo().setFlag(AppAccountInfo.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
                }
                db.endTransaction();
            }
        }

        if (oldVersion < 68) {
            //turn off auto sync if the sync interval is -1
            SharedPreferences appPrefs = Prefs.getAppPrefs(appContext);
            try {
                // The interval is stored as a string. A value of -1 turns auto sync off and resets
                // the interval to the one-hour constant; e.g. "-1" gives auto_sync false, while
                // "900000" is left alone. A value that does not parse is ignored.
                long interval = Long.parseLong(appPrefs.getString("sync_interval", Prefs.ONE_HOUR_MILLIS));
                if (interval == -1) {
                    appPrefs.edit().putBoolean("auto_sync", false)
                            .putString("sync_interval", Prefs.ONE_HOUR_MILLIS)
                            .apply();
                }
            } catch (NumberFormatException e) {
                //no need to perform anything
            }
        }

        // No schema change here: for an open account it only sets the task to move snippets into
        // the database.
        if (oldVersion < 70) {
            LOG.debug("upgradeToVersion5_2", null);
            AbstractAccount account = this.account;
            if (account.isOpen()) {
                account.getSessionInfo().setFlag(AppAccountInfo.MaintenanceTask.MOVE_SNIPPET_TO_DB);
            }
        }

        if (oldVersion < 71) {
            LOG.debug("upgradeToVersion5_3_Beta1", null);
            db.beginTransaction();
            try {
                // The four search tables are dropped without IF EXISTS, so each must exist in a
                // file older than 71. Only search_definitions and search_results are created
                // again, so the two linked search tables are gone afterwards.
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("DROP TABLE search_results");
                db.execSQL("DROP TABLE linked_search_definitions");
                db.execSQL("DROP TABLE linked_search_results");

                db.execSQL("CREATE TABLE search_definitions (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "grammar TEXT NOT NULL," +
                        "words TEXT," +
                        "type INTEGER NOT NULL DEFAULT 0," +
                        "linked_notebook_guid VARCHAR(36)," +
                        "usn INTEGER NOT NULL" + ");"
                );

                db.execSQL("CREATE TABLE search_results (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "search_def_id INTEGER NOT NULL," +
                        "guid TEXT NOT NULL" + ");"
                );

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Sets the linked notebook sync task again for open accounts, with no schema change.
        if (oldVersion < 72) {
            LOG.debug("upgradeToVersion5_3_Beta2", null);
            AbstractAccount account = this.account;
            if (account.isOpen()) {
                account.getSessionInfo().setFlag(AppAccountInfo.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

        if (oldVersion < 73) {
            // Writes false back only when sync is already disabled, storing that value again; an
            // account with sync enabled is left alone.
            if (!account.getSessionInfo().isSyncEnabled()) {
                account.getSessionInfo().setSyncEnabled(false);
            }
        }

        if (oldVersion < 74) {
            LOG.debug("upgradeToVersion5_5", null);
            // A cleaner thread built with this helper starts before the schema change and runs
            // alongside it; the rebuild below does not wait for it.
            Thread kratiCleaner = new Thread(new KratiCleaner(this));
            kratiCleaner.start();
            db.beginTransaction();
            try {
                // linked_notes gets creator_id and last_editor_id as literal 0, 0 at the end of
                // the select. Both indexes are created again because DROP TABLE removed them.
                createLinkedNotesTable(db, "linked_notes_new");
                db.execSQL("INSERT INTO linked_notes_new SELECT guid, notebook_guid, title, " +
                        "content_length, content_hash, created, updated, deleted, is_active, usn, cached, " +
                        "dirty, city, state, country, subject_date, latitude, longitude, altitude, " +
                        "author, source, source_url, source_app, task_date, task_complete_date, task_due_date, " +
                        "place_name, content_class, note_share_date, note_share_key, linked_notebook_guid, 0, 0 " +
                        "FROM linked_notes");
                db.execSQL("DROP TABLE linked_notes");
                db.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON " +
                        "linked_notes (linked_notebook_guid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " +
                        "linked_notes (content_class);");
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 75) {
            // re-encrypt the stored PIN
            LOG.debug("upgradeToVersion5_5_1", null);
            // The stored PIN is decoded, decrypted and encrypted again with the same secret, then
            // stored encoded. A missing secret or PIN, data that does not decode, or a null
            // ciphertext leaves the stored value untouched, and any exception is only logged.
            try {
                SharedPreferences pinPrefs = Prefs.getAppPrefs(appContext);
                String pinSecret = pinPrefs.getString("PIN_SECRET", null);
                if (pinSecret != null) {
                    String pin = pinPrefs.getString("PIN", null);
                    if (pin != null) {
                        LOG.debug("upgradeToVersion5_5_1:pin exists", null);
                        byte[] pinBytes = pin.getBytes();
                        byte[] decoded = EncryptionUtils.decode(pinBytes, 0, pinBytes.length, 0);
                        if (decoded != null) {
                            byte[] decrypted = Prefs.decrypt(new String(decoded), pinSecret);
                            byte[] encrypted = Prefs.encrypt(new String(decrypted), pinSecret);
                            if (encrypted != null) {
                                pinPrefs.edit().putString("PIN", EncryptionUtils.encode(encrypted)).apply();
                                LOG.debug("upgradeToVersion5_5_1:setPin() conversion done", null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("upgradeToVersion5_5_1", e);
            }
            LOG.debug("upgradeToVersion5_5_1:done", null);
        }

        if (oldVersion < 76) {
            LOG.debug("upgradeToVersion5_6", null);
            db.beginTransaction();
            try {
                // Both resource tables are rebuilt in one transaction to add ink_signature, copied
                // as null. The inserts have no column list, so the select lists must name columns
                // in the same order as createResourcesTable and createLinkedResourcesTable.
                String tempName = "resources_new";
                createResourcesTable(db, tempName);
                db.execSQL("INSERT INTO " + tempName + " SELECT "
                        + "guid" + " ,"
                        + "note_guid" + " ,"
                        + "resource_file" + " ,"
                        + "mime" + " ,"
                        + "width" + " ,"
                        + "height" + " ,"
                        + "usn" + " ,"
                        + "hash" + " ,"
                        + "cached" + " ,"
                        + "length" + " ,"
                        + "dirty" + " ,"
                        + "has_recognition" + " ,"
                        + "source_url" + " ,"
                        + "timestamp" + " ,"
                        + "latitude" + " ,"
                        + "longitude" + " ,"
                        + "altitude" + " ,"
                        + "camera_make" + " ,"
                        + "camera_model" + " ,"
                        + "filename" + " ,"
                        + "attachment" + " ,"
                        + "reco_cached" + " ,"
                        + "null AS " + "ink_signature"
                        + " FROM "
                        + "resources" + ";");
                db.execSQL("DROP TABLE resources");
                db.execSQL("ALTER TABLE " + tempName + " RENAME TO " + "resources");

                String tempLinkedName = "linked_resources_new";
                createLinkedResourcesTable(db, tempLinkedName);
                db.execSQL("INSERT INTO " + tempLinkedName + " SELECT "
                        + "guid" + " ,"
                        + "note_guid" + " ,"
                        + "resource_file" + " ,"
                        + "mime" + " ,"
                        + "width" + " ,"
                        + "height" + " ,"
                        + "usn" + " ,"
                        + "hash" + " ,"
                        + "cached" + " ,"
                        + "length" + " ,"
                        + "dirty" + " ,"
                        + "has_recognition" + " ,"
                        + "source_url" + " ,"
                        + "timestamp" + " ,"
                        + "latitude" + " ,"
                        + "longitude" + " ,"
                        + "altitude" + " ,"
                        + "camera_make" + " ,"
                        + "camera_model" + " ,"
                        + "filename" + " ,"
                        + "attachment" + " ,"
                        + "linked_notebook_guid" + " ,"
                        + "reco_cached" + " ,"
                        + "null AS " + "ink_signature"
                        + " FROM "
                        + "linked_resources" + ";");
                db.execSQL("DROP TABLE linked_resources");
                db.execSQL("ALTER TABLE " + tempLinkedName + " RENAME TO " + "linked_resources");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Runs the two-phase snippet migration; its second phase logs and swallows its own errors,
        // so only a failure of the rebuild stops the upgrade.
        if (oldVersion < 77) {
            upgradeSnippetsPostIt(db);
        }

        // Checks for the old sticker scheme by looking for sticker id 128, and only then remaps
        // six old ids, one update at a time, in the order shown.
        if (oldVersion < 78) {
            LOG.debug("upgradeToVersion5_6_1_1", null);
            //map old sticker ids to the new values
            Cursor stickersCursor = null;
            boolean oldStickerPresent = false;
            try {
                stickersCursor = db.query("smart_tags_table", new String[]{
                        "sticker_id"
                }, null, null, null, null, null);
                if (stickersCursor != null && stickersCursor.moveToFirst()) {
                    while (!stickersCursor.isAfterLast()) {
                        int stickerID = stickersCursor.getInt(0);
                        LOG.debug("stickerID = " + stickerID, null);
                        // 128 equals 0x80, the old id that the last update below maps to WORK.
                        if (stickerID == 128) {
                            LOG.debug("found old work sticker ID", null);
                            oldStickerPresent = true;
                        }
                        stickersCursor.moveToNext();
                    }
                }
            } finally {
                if (stickersCursor != null) {
                    stickersCursor.close();
                }
            }

            if (oldStickerPresent) {
                LOG.debug("DB has old sticker IDs, updating to new values", null);
                // updateValue is reused: each put overwrites sticker_id, so every update sets only
                // the new id on rows holding the matching old id.
                ContentValues updateValue = new ContentValues();
                updateValue.put("sticker_id", ItemFlag.HOME.getValue());
                db.update("smart_tags_table", updateValue, "sticker_id"
                        + "=?", new String[]{Integer.toString(0x2)});
                updateValue.put("sticker_id", ItemFlag.ACTION.getValue());
                db.update("smart_tags_table", updateValue, "sticker_id"
                        + "=?", new String[]{Integer.toString(0x8)});
                updateValue.put("sticker_id", ItemFlag.REJECTED.getValue());
                db.update("smart_tags_table", updateValue, "sticker_id"
                        + "=?", new String[]{Integer.toString(0x10)});
                updateValue.put("sticker_id", ItemFlag.APPROVED.getValue());
                db.update("smart_tags_table", updateValue, "sticker_id"
                        + "=?", new String[]{Integer.toString(0x20)});
                updateValue.put("sticker_id", ItemFlag.TRAVEL.getValue());
                db.update("smart_tags_table", updateValue, "sticker_id"
                        + "=?", new String[]{Integer.toString(0x40)});
                updateValue.put("sticker_id", ItemFlag.WORK.getValue());
                db.update("smart_tags_table", updateValue, "sticker_id"
                        + "=?", new String[]{Integer.toString(0x80)});
            }
        }

        if (oldVersion < 79) {
            upgradeThumbnailsAndAppData(db);
        }

        if (oldVersion < 80) {
            upgradeSyncErrorsTable(db);
        }

        if (oldVersion < 81) {
            upgradeLinkedNotebooksSubscription(db);
        }

        if (oldVersion < 82) {
            try {
                // Started in the background with this helper. A failure to build or start it is
                // logged and the upgrade continues.
                UnsavedNotesMigrator deleteFiles = new UnsavedNotesMigrator(this);
                deleteFiles.start();
            } catch (Throwable t) {
                LOG.error("... failed to delete temporary files in unsaved notes path", null);
            }
        }

        LOG.info("Old DB upgrade logic ends, new starts", null);
        int upgradeFromVersion;
        // The legacy steps end at 82 and the helper starts at 85: a file older than 85 is passed
        // 85, a newer one the next version; e.g. 100 gives 101 and 135 gives 136.
        if(oldVersion < 85) {
            upgradeFromVersion = 85;
        } else {
            upgradeFromVersion = oldVersion + 1;
        }
        // The helper gets the application context and this account, and applies its steps starting
        // at upgradeFromVersion inside the same platform transaction.
        EvernoteDatabaseUpgradeHelper upgradeHelper = new EvernoteDatabaseUpgradeHelper(appContext, account);
        upgradeHelper.upgrade(db, upgradeFromVersion);

        LOG.info("DB Upgraded in " + (System.currentTimeMillis() - startTime) + " ms", null);
    }

}
