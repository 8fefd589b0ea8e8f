/*
 * Queries the account's tags provider note-count URI into the cursor held by the base class,
 * sorted by a numeric sort mode. createList first runs the query with a selection built from
 * tagGuids, with one EXISTS clause per tag joined by AND. If that gives no rows, it reruns the
 * query unfiltered. queryCount reuses the open cursor when it can and otherwise asks the
 * provider's count URI. Column 0 of a row is its item key and column 1 its section name.
 * NotebookEntry is a sort key ordered by title, ignoring case, and made equal by guid.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;

import java.util.ArrayList;

public class TagNoteCountList extends CursorListBase {
    protected static final TaggedLogger log;
    protected Uri notebookUri;
    protected ArrayList<String> tagGuids;

    static {
        String simpleName = TagNoteCountList.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    public TagNoteCountList(@NonNull AbstractAccount account) {
        super(account);

        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        this.tagGuids = new ArrayList();
        // Base URI for both queries: createList appends the encoded segment notecount, and
        // queryCount appends the segment count.
        this.notebookUri = NoteProviderUris.Tags.tags;
    }
    public boolean createList(int sortMode, UriProvider uriProvider) {
        this.closeCursor();
        boolean result = true;
        // Sort modes outside 1 to 6 are rejected before any query, but only after closeCursor()
        // has already run on the previous cursor.
        if(sortMode < 1 || sortMode > 6) {
            return false;
        } else {
            Uri uri = this.notebookUri.buildUpon().appendEncodedPath("notecount").build();

            try {
                System.currentTimeMillis();
                // No selection args are passed, so the tag guids are written into the SQL text
                // itself by buildTagFilter.
                this.cursor = this.account.getNoteStoreProvider().query(uri, null, this.buildTagFilter(), null, NoteHelper.NoteHelperFactory.getSortOrder(sortMode));
                // A null cursor from the first query skips the fallback and ends in false.
                if(this.cursor != null) {
                    // The filtered cursor is kept and true returned only when it has at least one
                    // row.
                    if(this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                        log.info("mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                        return result;
                    }

                    // Retry without the tag filter
                    this.cursor.close();
                    // The fallback cursor is kept and true returned whether or not it has rows;
                    // only a null first cursor or an exception yields false.
                    this.cursor = this.account.getNoteStoreProvider().query(uri, null, null, null, NoteHelper.NoteHelperFactory.getSortOrder(sortMode));
                    if(this.cursor != null && this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                        log.info("backup query mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                    }

                    return result;
                }
            } catch (Exception e) {
                // The cursor is closed and nulled on error, so queryCount then falls through to
                // the count URI instead of reading it.
                if(this.cursor != null) {
                    this.cursor.close();
                    this.cursor = null;
                }

                log.error(TextHelpers.newBuilderWith("createList()::error=").append(e.toString()).toString(), null);
            }

            return false;
        }
    }

    public int queryCount() {
        // The count comes from the list cursor when one is open, which may be the unfiltered
        // fallback; if getCount throws, the method falls through to the provider query.
        if(this.cursor != null && !this.cursor.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                log.error("getCount() failed mCursor: ", e);
            }
        }

        Uri uri = this.notebookUri.buildUpon().appendPath("count").build();
        Cursor cursor = null;

        int count;
        try {
            cursor = this.account.getNoteStoreProvider().query(uri, null, null, null, null);
            // The count URI answers with a single integer in column 0. No row gives 0, an error
            // also gives 0, and the finally block closes this local cursor on every path.
            if(cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                return count;
            }

            count = 0;
        } catch (Exception e) {
            log.error("getCountBySql() : failed ", e);
            count = 0;
            return count;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    /**
     * Two guids give two EXISTS clauses joined by " AND ". A null or empty list gives the empty
     * string, which createList still passes as the selection.
     */
    protected String buildTagFilter() {
        if(this.tagGuids != null && !this.tagGuids.isEmpty()) {
            boolean first = true;
            StringBuilder buff = new StringBuilder();

            for (String tag : this.tagGuids) {
                if(!first) {
                    buff.append(" AND ");
                }

                first = false;
                // Quotes are doubled so the guid stays inside the SQL string literal
                String escapedTag = tag != null ? tag.replace("'", "''") : null;
                TextHelpers.appendFourStrings(buff, "EXISTS (SELECT * FROM notes as notesub WHERE EXISTS (SELECT * from note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid=\'", escapedTag, "\' AND nt.", "note_guid");
                // Closes both subqueries; the trailing space keeps the next " AND " from running
                // into the parenthesis.
                TextHelpers.appendThreeStrings(buff, "=notesub.", "guid", ") AND notesub.guid=note_tag.note_guid) ");
            }

            return buff.toString();
        } else {
            return "";
        }
    }

    @Override
    public String getSectionName(int position) {
        // Column 1 of the row is used as its section label.
        return this.getString(position, 1);
    }

    @Override
    public String getItemKey(int position) {
        // Column 0 of the row is used as its item key.
        return this.getString(position, 0);
    }

    /**
     * Identity is the guid alone: equals and hashCode ignore title, count and parent, while
     * compareTo orders by title.
     */
    public static class NotebookEntry extends CursorListBase.SortKey {
        public String title;
        public String guid;
        public int noteCount;
        public String parentGuid;

        public NotebookEntry(String title, String guid, int noteCount, String parentGuid) {
            this.title = title;
            this.guid = guid;
            this.noteCount = noteCount;
            this.parentGuid = parentGuid;
        }

        public NotebookEntry() {
        }

        @Override
        public int compareTo(Object another) {
            CursorListBase.SortKey key = (CursorListBase.SortKey)another;
            if(key != null && key instanceof TagNoteCountList.NotebookEntry) {
                TagNoteCountList.NotebookEntry otherNb = (TagNoteCountList.NotebookEntry)key;
                // Equal guids compare as 0; otherwise a null title on either side also gives 0.
                // E.g. titles "b" and "A" with different guids give a positive result, since case
                // is ignored. A key of another SortKey type always compares as 0.
                return otherNb.equals(this)?0:(otherNb.title != null && this.title != null?this.title.compareToIgnoreCase(otherNb.title):0);
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object another) {
            if(this == another) {
                return true;
            } else if(another == null) {
                return false;
            } else if(TagNoteCountList.NotebookEntry.class != another.getClass()) {
                return false;
            } else {
                TagNoteCountList.NotebookEntry other = (TagNoteCountList.NotebookEntry)another;
                if(this.guid == null) {
                    if(other.guid != null) {
                        return false;
                    }
                } else if(!this.guid.equals(other.guid)) {
                    return false;
                }

                return true;
            }
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Consistent with equals, since only guid feeds the hash; a null guid hashes to 31.
            return 31 * result + (this.guid == null?0:this.guid.hashCode());
        }

        @Override
        public String toString() {
            return TextHelpers.newBuilderWith("title=").append(this.title).append(" guid=").append(this.guid).append(" noteCount=").append(this.noteCount).append(" parentGuid=").append(this.parentGuid).toString();
        }
    }
}
