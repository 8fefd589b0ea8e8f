/*
 * Builds cursors over linked tag rows with note counts, filtered by business membership and by a
 * set of tag guids, using hand-built SQL selection strings. createList queries the "notecount"
 * path with tag terms included. If the account's tags were set and that query comes back empty, it
 * retries with only the business condition. loadByLinkedGuid instead lists name, guid and parent
 * rows for one linked notebook. The business fields set through setBusinessFilter are read only
 * inside buildSelection.
 */
package com.evernote.ui.helper;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class LinkedNotebookList extends TagNoteCountList {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(LinkedNotebookList.class);

    /**
     * When true, only rows with a business id are selected; when false, only rows outside a
     * business, or outside the business named by businessId.
     */
    private boolean businessFlag = false;
    /**
     * Values of zero or below mean "no specific business": any non-null business id when the flag
     * is on, and no extra exclusion when it is off.
     */
    private int businessId = 0;


    public LinkedNotebookList(@NonNull AbstractAccount account) {
        super(account);
        notebookUri = NoteProviderUris.LinkedTags.linkedTags;
    }

    @Override
    public boolean createList(int mode, UriProvider filter) {
        // The previous cursor is released before any early return, so a rejected mode still leaves
        // no old cursor open.
        closeCursor();

        // Only modes 1 to 6 are accepted, since each mode is passed to getSortOrder to choose the
        // ordering.
        if (mode < 1 || mode > 6) {
            return false;
        }

        // For example, the linkedTags URI becomes linkedTags/notecount, which is the path that
        // returns rows with their note counts.
        Uri uri = notebookUri.buildUpon().appendEncodedPath("notecount").build();
        boolean success = false;
        try {
            System.currentTimeMillis();

            // The first attempt requires every tag in tagGuids as well as the business condition.
            cursor = account.getNotebookProvider().query(uri, null, buildSelection(true), null, NoteHelper.NoteHelperFactory.getSortOrder(mode));
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOG.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                } else {
                    // try to query using just the business id
                    if ((tagGuids != null) && tagGuids.size() > 0) {
                        // The empty cursor is closed here because the next query replaces the
                        // field that holds it.
                        cursor.close();
                        // buildSelection(false) drops all tag EXISTS terms, keeping only the base
                        // and business conditions.
                        cursor = account.getNotebookProvider().query(uri, null, buildSelection(false), null,
                                NoteHelper.NoteHelperFactory.getSortOrder(mode));
                        if ((cursor != null) && cursor.moveToFirst() && cursor.getCount() > 0) {
                            LOG.info("backup query mCursor()::count=" + cursor.getCount() + " coulncount="
                                    + cursor.getColumnCount(), null);
                        }
                    }
                }
                // Success means only that the first query returned a cursor; an empty result still
                // counts as success.
                success = true;
            }
        } catch (Exception ex) {
            // On any query failure the cursor is closed and nulled, so callers see no cursor
            // rather than a half-read one, and false is returned.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOG.error("createList()::error=" + ex.toString(), null);
        }
        return success;
    }

    @Override
    protected String buildTagFilter() {
        // The filter matches createList's first query, with tag terms included.
        return buildSelection(true);
    }

    public boolean loadByLinkedGuid(int mode, String shopGuid) {
        boolean success = false;
        // Modes 3 and 4 are refused before the cursor is touched, so the existing cursor stays in
        // place.
        if (mode == 3 || mode == 4) {
            return success;
        }
        try {
            // A null guid also returns false and leaves the current cursor open.
            if (shopGuid != null) {
                String[] projection = new String[] {
                        "name", "guid", "parent_guid",
                };
                closeCursor();
                // The guid is bound as a ? argument rather than spliced into the SQL, so it needs
                // no quote escaping.
                cursor = account.getNotebookProvider().query(notebookUri, projection,
                        "linked_notebook_guid=?", new String[] {
                                shopGuid,
                        }, NoteHelper.NoteHelperFactory.getSortOrder(mode));
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {
                        LOG.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                    }
                    success = true;
                }
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOG.error("createList()::error=" + ex.toString(), null);
        }
        return success;
    }

    protected String buildSelection(boolean includeTags) {
        StringBuilder builder = new StringBuilder();
        // Example: flag true with id 42 gives "BASE AND remote_notebooks.business_id = 42"; flag
        // false with id 42 gives "BASE AND (remote_notebooks.business_id IS NULL OR
        // remote_notebooks.business_id != 42)".
        builder.append(EvernoteProvider.BASE_SELECTION);
        builder.append(" AND ");
        if (businessFlag) {
            builder.append("remote_notebooks.business_id");
            if (businessId > 0) {
                builder.append(" = ").append(businessId);
            } else {
                builder.append(" IS NOT NULL");
            }
        } else {
            // The parentheses stop the OR from binding to the base selection's AND terms.
            builder.append("(remote_notebooks.business_id IS NULL");
            if (businessId > 0) {
                builder.append(" OR remote_notebooks.business_id != ")
                        .append(businessId);
            }
            builder.append(")");
        }

        if (includeTags) {
            // add tag query terms here
            if (tagGuids != null && !tagGuids.isEmpty()) {
                for (final String guid : tagGuids) {
                    // Quotes are doubled because the guid is spliced into an SQL string literal;
                    // for example a'b becomes a''b.
                    String escapedGuid = guid == null ? null : guid.replace("'", "''");
                    // Each guid adds its own AND EXISTS term, so with several guids a row must
                    // match all of them, not any one.
                    TextHelpers.appendFourStrings(
                            builder,
                            " AND ",
                            "EXISTS (SELECT * FROM linked_notes as notesub WHERE EXISTS (SELECT * from linked_note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid='",
                            escapedGuid, "' AND nt.");
                    TextHelpers.appendFourStrings(builder, "note_guid", "=notesub.", "guid",
                            ") AND notesub.guid=");
                    builder.append("linked_note_tag").append(".note_guid) ");
                }
                return builder.toString();
            }
        }
        return builder.toString();
    }

    /**
     * Takes effect on the next selection build, for example the next createList call.
     */
    public void setBusinessFilter(boolean flag, int businessId) {
        this.businessFlag = flag;
        this.businessId = businessId;
    }

}
