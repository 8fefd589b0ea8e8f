/*
 * Process-wide SQLite helper for the recipient_cache database at schema version 1. It is created
 * lazily on the application context with double-checked locking. Table creation and upgrades are
 * handed to RecipientCacheTableUpgrade one version at a time. clear() wipes the cache by removing
 * the database file itself.
 */
package com.evernote.messaging.recipient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.Evernote;
import com.evernote.provider.dbupgrade.RecipientCacheTableUpgrade;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.io.File;

public class RecipientCacheHelper extends SQLiteOpenHelper {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * helper.
     */
    private static volatile RecipientCacheHelper instance;
    protected static final TaggedLogger logger = TextHelpers.createLogger(
            RecipientCacheHelper.class.getSimpleName(), "tag", RecipientCacheHelper.class.getSimpleName(), null);

    private RecipientCacheHelper(Context context) {
        // Version 1 is what SQLiteOpenHelper compares with the stored version to decide between
        // onCreate and onUpgrade.
        super(context, "recipient_cache", null, 1);
    }

    public static RecipientCacheHelper getInstance() {
        if (instance == null) {
            synchronized (RecipientCacheHelper.class) {
                if (instance == null) {
                    instance = new RecipientCacheHelper(Evernote.getAppContext());
                }
            }
        }

        return instance;
    }

    protected static final String[] COLUMNS = new String[]{
            "source",
            "external_id",
            "formatted_name",
            "extra",
            "photo_url"
    };

    /**
     * Clears the cache by closing the database and deleting its file.
     */
    public synchronized boolean clear() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // With the stored version reset to 0, SQLiteOpenHelper runs onCreate on the next open
            // if the file survives the delete below.
            db.setVersion(0);
            return true;
        } catch (Exception e) {
            logger.error("clear()::exception", e);
            return false;
        } finally {
            // Runs on both success and failure. The database is closed before its file is deleted,
            // and the result of delete() is ignored, so the method can still return true.
            if (db != null) {
                String path = db.getPath();
                db.close();
                if (path != null) {
                    File rcacheDb = new File(path);
                    if (rcacheDb.exists()) {
                        rcacheDb.delete();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RecipientCacheTableUpgrade.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each intermediate step in order; for example, old 1 and new 3 run upgrade(db, 2)
        // and then upgrade(db, 3).
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            RecipientCacheTableUpgrade.upgrade(db, version);
        }
    }
}
