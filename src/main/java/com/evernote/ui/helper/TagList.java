/*
 * Serves note list rows for linked notebooks. The note, tag and resource URIs are all linked
 * variants, and the projection adds permissions, linked notebook guid and business id columns. The
 * sharing and editing checks combine notebook restrictions from column 25 with note restrictions
 * from the permissions column, and refuse an action only when both forbid it. When the list has
 * children, a position is mapped to the cursor of the child that holds it. Tag lookup first
 * resolves which key the tags are stored under, then queries the note's tags path, filtered by
 * that key.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.QueryResult;
import com.evernote.render.DbSchedulers;
import com.evernote.account.Notebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagList extends NoteListHelper {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(TagList.class);


    public static final Uri[] URIS = new Uri[] { NoteProviderUris.LinkedNotes.linkedNotes,
            NoteProviderUris.LinkedNotes.allLinkedNotes, NoteProviderUris.LinkedNotes.allBusinessNotes };

    public TagList(@NonNull AbstractAccount account) {
        super(account);
    }

    public TagList(@NonNull AbstractAccount account, List<NoteListHelper> children, int type) {
        super(account, children, type);
    }

    /**
     * Same as the five-argument constructor with singleGroup set to false.
     */
    public TagList(@NonNull AbstractAccount account, int mode, @NonNull SortOrder sortOrder, UriProvider filter) {
        super(account);
        this.sortOrder = sortOrder;
        this.singleGroup = false;
        this.filter = filter;
        this.mode = mode;
    }

    public TagList(@NonNull AbstractAccount account, int mode, @NonNull SortOrder sortOrder, UriProvider filter,
        boolean singleGroup) {
        super(account);
        this.sortOrder = sortOrder;
        this.singleGroup = singleGroup;
        this.filter = filter;
        this.mode = mode;
    }

    @Override
    public boolean isLinked() {
        return true;
    }

    // Falls back to this list's own cursor when the child for the position has none.
    private Cursor cursorForPosition(int position) {
        final Cursor cursor;
        if (children != null) {
            // locateChild maps the overall position to the child helper that holds it; a null
            // result falls back to this list's cursor below.
            ChildPosition result = locateChild(position);
            if (result != null) {
                cursor = result.helper.cursor;
            } else {
                cursor = null;
            }
        } else {
            cursor = this.cursor;
        }
        return cursor == null ? this.cursor : cursor;
    }

    @Override
    public String getNotebookGuid(int position) {
        Cursor cursor = cursorForPosition(position);
        // moveToFirst only checks that the cursor has rows. The column index is found by name
        // because TagProjection appends the column after the inherited ones.
        if (cursor != null && cursor.moveToFirst()) {
            return getString(position, cursor.getColumnIndex("linked_notebook_guid"));
        }
        return null;
    }

    @Override
    public int getBaseOffset(int position) {
        Cursor cursor = cursorForPosition(position);
        // The permissions column holds the note-level restriction value that the can* checks
        // decode.
        return getInt3(position, cursor.getColumnIndex("permissions"));
    }

    @Override
    protected Projection resolveProjection(@NonNull SortOrder sortOrder, UriProvider filter) {
        if (filter instanceof NoteFilter && ((NoteFilter) filter).getQueryType() == 1) {
            return new TagProjection();
        }
        return new TagProjection();
    }

    @Override
    public boolean canShare(int position) {
        // Sharing is refused only when the notebook restrictions are missing or forbid sharing and
        // the note restrictions also forbid it. For example, a notebook that allows sharing
        // returns true whatever the note flags say.
        Notebook r = DbSchedulers.toNotebookRestrictions(getInt3(position, 25));
        if (r == null || r.isNoShare() ) {
            if (DbSchedulers.toNoteRestrictions(getBaseOffset(position)).isNoShareNotes()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canUpdateContent(int position) {
        Notebook r =  DbSchedulers.toNotebookRestrictions(getInt3(position, 25));
        // The same two-level rule applies: the notebook must be missing or forbid content updates,
        // and the note restrictions must also forbid updates, before false is returned.
        if ((r == null) || r.isNoUpdateContent()) {
            if (DbSchedulers.toNoteRestrictions(getBaseOffset(position)).isNoUpdateNotes()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canUpdateTitle(int position) {
        Notebook r =  DbSchedulers.toNotebookRestrictions(getInt3(position, 25));
        // Title edits fall back to the note-level "no update notes" flag, since note restrictions
        // are checked without a title-specific flag.
        if ((r == null) || r.isNoUpdateTitle()) {
            if (DbSchedulers.toNoteRestrictions(getBaseOffset(position)).isNoUpdateNotes()) {
                return  false;
            }
        }
        return true;
    }

    @Override
    public ArrayList<String> getTagsAt(int position) {
        // Column 0 holds the note guid used to build the tags path.
        String guid = getString(position, 0);
        String notebookGuid = getNotebookGuid(position);
        return getTags(guid, notebookGuid);
    }

    @Override
    public ArrayList<String> getTags(String guid, String notebookGuid) {
        {
            if (account != null) {
                // Without an account, the notebook guid is used unchanged as the tag filter key.
                int buid = account.getSessionInfo().getBusinessId();

                Cursor c = null;
                try {
                    c = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedNotebooks.withPath(notebookGuid),
                            new String[]{"business_id"}, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // A session business id of zero or below means no business, so the
                        // notebook guid stays as it is.
                        if (buid > 0) {
                            int notebookBuid = c.getInt(0);
                            if (notebookBuid == buid) {
                                // tags of the user's own business notebooks are keyed by the business id
                                notebookGuid = String.valueOf(buid);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // If the lookup fails, the error is logged and the original notebook guid is
                    // still used for the tag query.
                    LOG.error("getTags()::failed to retrieve business id", ex);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        // For example, guid g gives noteUri/g/tags. The guid is appended without encoding, while
        // "tags" goes through appendPath.
        Uri uri = noteUri.buildUpon().appendEncodedPath(guid).appendPath("tags").build();
        // Sorting on UPPER(name) with the LOCALIZED collation orders tag names without regard to
        // case.
        String sortOrder = " UPPER (name) COLLATE LOCALIZED ASC";
        LOG.info("getTags Uri: " + uri, null);
        try {
        final QueryResult result = NoteQueries.newUriQuery(uri)
                .columns("name")
                .whereEquals("linked_notebook_guid", notebookGuid)
                .orderBy(sortOrder)
                .execute(account);
        ArrayList<String> tags = new ArrayList<>();
        result.toCollection(CursorConverter.STRING_CONVERTER, tags);
        return tags;
        } catch (Exception ex) {
            LOG.error("getTags()::failed to retrieve tags", ex);
        }

        // A failed tag query returns an empty list, the same as a note with no tags.
        return new ArrayList<>(0);
    }

    @Override
    public boolean loadFromUri(Uri uri) {
        // No filter is passed, so the projection always resolves to TagProjection.
        projection = resolveProjection(getSortCriteria(), null);
        cursor = queryInSegments(uri, ((DefaultProjection) projection).columns, null, null, null, 0, 100000, 0);
        // Success only means a cursor came back; it may hold no rows.
        return cursor != null;
    }

    @Override
    protected void initUris() {
        // All three URIs point at linked tables, which keeps the inherited queries on linked data.
        noteUri = NoteProviderUris.LinkedNotes.linkedNotes;
        auxUri = NoteProviderUris.LinkedTags.linkedTags;
        resourceUri = NoteProviderUris.LinkedResources.linkedResources;
    }

    public static final class TagProjection extends NotebookProjection {

        public TagProjection() {
            // The three columns are appended after the inherited ones; with n inherited columns,
            // permissions sits at index n, linked_notebook_guid at n+1 and business_id at n+2.
            int offset = columns.length;
            columns = Arrays.copyOf(columns, offset + 3);
            columns[offset++] = "permissions";
            columns[offset++] = "linked_notebook_guid";
            columns[offset++] = "remote_notebooks.business_id";
        }
    }
}
