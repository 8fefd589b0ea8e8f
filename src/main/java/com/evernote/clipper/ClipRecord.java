/*
 * Base for clip jobs tied to one note. It keeps the note's guid, title, linked notebook and
 * ClipMode, and persists how many times the clip was tried in the note attribute tables. create
 * maps a stored mode string to a subclass. The constructor loads the saved attempt count and
 * recordClipAttempt writes a new one, so the count outlives a single record object. Subclasses
 * supply getClipContent and may override prepare, getRetryLimit, getSourceUrl and isValidText.
 */
package com.evernote.clipper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.note.DataKind;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;

import app.text.TextHelpers;

public abstract class ClipRecord {
    private static final String EAV_KEY_CLIP_ATTEMPT = "ANDROID_CLIP_ATTEMPT";
    protected static final TaggedLogger LOG;
    protected final AbstractAccount account;
    protected final ClipMode clipType;
    protected int clipAttempts;
    protected final String guid;
    protected final String linkedNotebookGuid;
    protected final String title;

    static {
        String simpleName = ClipRecord.class.getSimpleName();
        LOG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    public enum ClipMode {
        ARTICLE("article"),
        FULL_PAGE("full"),
        LOGIN_REQUIRED("login_required"),
        LOCAL("local"),
        FULL_PAGE_AND_LOCAL("full_and_local");

        private final String mDbValue;

        ClipMode(String dbValue) {
            this.mDbValue = dbValue;
        }

        @NonNull
        public static ClipMode fromDbValue(String dbValue) {
            for (ClipMode clipMode : values()) {
                if (clipMode.getDbValue().equals(dbValue)) {
                    return clipMode;
                }
            }
            return FULL_PAGE;
        }

        public String getDbValue() {
            return this.mDbValue;
        }
    }

    public abstract String getClipContent();

    public ClipRecord(AbstractAccount account, String title, String guid, String linkedNotebookGuid, ClipMode clipType) {
        this.account = account;
        this.title = title;
        this.guid = guid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.clipType = clipType;
        // linkedNotebookGuid must be assigned before this line, because isLinked picks the linked
        // or personal attribute table from it.
        NoteQueries.UriQuery query = NoteQueries.query(isLinked() ? NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData : NoteProviderUris.NoteAttrData.noteAttrData);
        NoteQueries.UriQuery key = (NoteQueries.UriQuery) ((NoteQueries.UriQuery) ((NoteQueries.UriQuery) query.projection("value")).where("guid=? AND key=?")).whereArgs(guid, EAV_KEY_CLIP_ATTEMPT);
        // Reads this note's ANDROID_CLIP_ATTEMPT value. With no row the count starts at 0.
        this.clipAttempts = ((Integer) key.execute(this.account).convert(CursorConverter.INTEGER_CONVERTER).orElse(Integer.valueOf(0))).intValue();
    }

    /**
     * LOCAL and FULL_PAGE_AND_LOCAL get their own classes. Every other mode, including unknown
     * strings mapped to FULL_PAGE, becomes a TwitterClip carrying the permalink.
     */
    public static ClipRecord create(AbstractAccount account, String title, String guid, String linkedNotebookGuid, String clipTypeStr, String permalink, String content) {
        ClipMode clipType = ClipMode.fromDbValue(clipTypeStr);
        switch (clipType) {
            case LOCAL:
                return new LocalClip(account, title, guid, linkedNotebookGuid, content);
            case FULL_PAGE_AND_LOCAL:
                return new CompositeClip(account, title, guid, linkedNotebookGuid, permalink, content);
            default:
                return new TwitterClip(account, title, guid, linkedNotebookGuid, clipType, permalink);
        }
    }

    public void prepare() throws Exception {
    }

    /**
     * Default of 3 attempts, which subclasses may override.
     */
    public int getRetryLimit() {
        return 3;
    }

    public String getSourceUrl() {
        return null;
    }

    /**
     * Default accepts any non-null, non-empty text.
     */
    public boolean isValidText(String text) {
        return !TextUtils.isEmpty(text);
    }

    public final int getClipAttempts() {
        return this.clipAttempts;
    }

    public final boolean isLinked() {
        return this.linkedNotebookGuid != null;
    }

    public final String getLinkedNotebookGuid() {
        return this.linkedNotebookGuid;
    }

    public final String getGuid() {
        return this.guid;
    }

    /** The note's guid, under the name the web clip download step reads it. */
    public final String getNoteGuid() {
        return this.guid;
    }

    public final String getLinkedNBGuid() {
        return this.linkedNotebookGuid;
    }

    public final String getTitle() {
        return this.title;
    }

    public final ClipMode getClipType() {
        return this.clipType;
    }

    /**
     * The in-memory count changes first, so it stays updated even if the write below fails; that
     * failure is only logged.
     */
    public final void recordClipAttempt(int attempt) {
        this.clipAttempts = attempt;
        try {
            SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
            String tableName = isLinked() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", EAV_KEY_CLIP_ATTEMPT);
            contentValues.put("value", String.valueOf(attempt));
            contentValues.put("guid", this.guid);
            // Stored as app data, under the same key and guid the constructor queries.
            contentValues.put("map_type", DataKind.APP_DATA.getValue());
            if (isLinked()) {
                contentValues.put("linked_notebook_guid", this.linkedNotebookGuid);
            }
            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row clashing on a
            // unique constraint is replaced rather than added.
            writableDatabase.insertWithOnConflict(tableName, null, contentValues, 5);
        } catch (Exception e) {
            LOG.error("Error updating clip attempt", e);
        }
    }
}
