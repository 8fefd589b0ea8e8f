/*
 * Writes a draft's MetaInfo into the account's note tables, either inserting a new row or updating
 * an existing one. The draft's linked flag picks the linked-note tables, with a notebook lookup,
 * or the account's own note tables. saveToDatabase fills one ContentValues for the note row: all
 * columns on insert and a narrower set on update. It then overlays only the fields the MetaInfo
 * marks as set, and always marks the row dirty and cached. App-data entries become separate
 * attribute rows, and after either branch the note guid is registered in the account's helper
 * store if it is absent.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.db.repo.VelviTraDao;
import app.text.TextHelpers;
import com.evernote.android.room.types.note.DataKind;
import com.evernote.client.AbstractAccount;
import com.evernote.client.NoteSyncWriter;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class DraftDbWriter {

    private static final TaggedLogger LOG;
    private final AbstractAccount account;
    /**
     * The MetaInfo is only read here. Its has… flags decide which optional columns are written.
     */
    private final MetaInfo draft;

    static {
        String simpleName = DraftDbWriter.class.getSimpleName();
        LOG = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    DraftDbWriter(@NonNull AbstractAccount account, @NonNull MetaInfo draft) {
        this.account = account;
        this.draft = draft;
    }

    /**
     * The draft's linked flag selects everything in saveToDatabase: the linked tables and notebook
     * lookup when true, and the account's own tables when false.
     */
    private boolean existsInDb() {
        return this.draft.isLinked();
    }

    /**
     * toUpdate chooses update over insert. On update, hasContent or a set title is what bumps
     * updated. openClose stamps last_viewed on insert only. feature is checked only for unlinked
     * notes.
     */
    void saveToDatabase(boolean hasContent, boolean toUpdate, boolean openClose, String feature) {
        if (this.existsInDb()) {
            boolean useInsert = !toUpdate;
            ContentValues values = new ContentValues();
            String srcNbGuid = this.draft.getNotebookGuid();
            Cursor cursor = null;
            String otherGuid = null;

            // The draft's notebook guid is looked up in the linked-notebooks table to get the
            // notebook_guid stored there. For example, a row "A" holding notebook_guid "B" leads
            // to notebook_guid "B" with linked_notebook_guid "A". With no matching row, a null
            // cursor or any query error, "A" is used for both, so the save still proceeds.
            try {
                cursor = this.account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.contentUri, new String[]{"notebook_guid"}, "guid=?", new String[]{srcNbGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    otherGuid = cursor.getString(0);
                } else {
                    otherGuid = srcNbGuid;
                }
            } catch (Exception e) {
                otherGuid = srcNbGuid;
            } finally {
                // Closing in finally releases the cursor even when the query throws.
                if (cursor != null) {
                    cursor.close();
                }

            }

            // One timestamp serves created, updated and last_viewed, so a newly inserted row
            // carries identical values in all three.
            long now = System.currentTimeMillis();
            // An insert writes the full row, starting at usn 0 and storing both the resolved
            // notebook_guid and the draft's own guid as linked_notebook_guid.
            if (useInsert) {
                values.put("guid", this.draft.getGuid());
                values.put("created", now);
                values.put("updated", now);
                if (openClose) {
                    values.put("last_viewed", now);
                }

                values.put("notebook_guid", otherGuid);
                values.put("usn", 0);
                values.put("title", this.draft.getTitle());
                values.put("titleQuality", this.draft.getTitleQuality());
                values.put("subject_date", this.draft.getSubjectDate());
                values.put("source_app", this.draft.getSourceApplication());
                values.put("linked_notebook_guid", srcNbGuid);
                values.put("content_class", this.draft.getContentClass().getName());
                values.put("deleted", 0);
                values.put("is_active", true);
                values.put("source", this.draft.getSource());
                values.put("state_mask", this.draft.getNoteStateMask());
            } else {
                // An update bumps updated only when content or the title changed. Otherwise the
                // row keeps its stored time.
                if (hasContent || this.draft.hasTitle()) {
                    values.put("updated", now);
                }

                if (this.draft.hasLocation()) {
                    this.draft.getAddress().writeToValues(values, true);
                    // The address columns are written first. Without a position, the coordinate
                    // columns are nulled explicitly, because an update leaves columns not put in
                    // values unchanged.
                    if (!this.draft.hasPosition()) {
                        values.putNull("latitude");
                        values.putNull("longitude");
                        values.putNull("altitude");
                    }
                }

                values.put("content_class", this.draft.getContentClass().getName());
            }

            // Only fields the MetaInfo reports as set are overlaid. On insert this can overwrite
            // values put above, such as title, state_mask and both notebook columns.
            if (this.draft.isAnySet()) {
                if (this.draft.hasNotebookGuid()) {
                    values.put("linked_notebook_guid", this.draft.getNotebookGuid());
                    values.put("notebook_guid", otherGuid);
                }

                if (this.draft.hasTitle()) {
                    values.put("title", this.draft.getTitle());
                    values.put("titleQuality", this.draft.getTitleQuality());
                }

                if (this.draft.hasReminder()) {
                    Reminder r = this.draft.getReminder();
                    values.put("task_due_date", r.getTime());
                    values.put("task_complete_date", r.getDoneTime());
                    values.put("task_date", r.getOrder());
                }

                if (this.draft.hasNoteStateMask()) {
                    values.put("state_mask", this.draft.getNoteStateMask());
                }

                // The position is written, and if addressFor returns an address, its columns
                // overwrite any address columns already put from getAddress.
                if (this.draft.hasLocation() && this.draft.hasPosition()) {
                    this.draft.getPosition().writeToValues(values, true);
                    Address a = NoteSyncWriter.addressFor(this.account, this.draft.getPosition());
                    if (a != null) {
                        a.writeToValues(values, true);
                    }
                }

                if (this.draft.hasAuthor()) {
                    values.put("author", this.draft.getAuthor());
                }

                if (this.draft.hasSourceUrl()) {
                    values.put("source_url", this.draft.getSourceUrl());
                }

                if (this.draft.hasPlaceName()) {
                    values.put("place_name", this.draft.getPlaceName());
                }

                if (this.draft.hasHighestServiceLevel()) {
                    values.put("highest_service_level", this.draft.getHighestServiceLevel());
                }
            }

            // These four columns are written on every save, insert or update, so each save leaves
            // the row dirty and cached with the draft's current length and hash.
            values.put("content_length", this.draft.getContentLength());
            values.put("content_hash", this.draft.getContentHash());
            values.put("dirty", true);
            values.put("cached", true);
            String linkedNotebookGuid = this.draft.getNotebookGuid();
            ArrayList<ContentValues> values2 = null;
            if (this.draft.hasAppData()) {
                values2 = new ArrayList<ContentValues>();

                ContentValues after;
                // The for loop's update clause adds each row after the body fills it, so every
                // app-data entry yields exactly one row. Each row is tagged with the note guid,
                // the APP_DATA kind and the draft's notebook guid as linked_notebook_guid.
                for(Iterator<Map.Entry<String, String>> iterator = this.draft.getAppData().entrySet().iterator(); iterator.hasNext(); values2.add(after)) {
                    Map.Entry<String, String> entry = iterator.next();
                    after = new ContentValues();
                    after.put("guid", this.draft.getGuid());
                    after.put("key", entry.getKey());
                    after.put("value", entry.getValue());
                    after.put("map_type", DataKind.APP_DATA.getValue());
                    after.put("linked_notebook_guid", linkedNotebookGuid);
                }
            }

            if (!toUpdate) {
                // The notebook state is refreshed only when the insert returns a URI. It uses the
                // resolved notebook_guid read back from values, not the draft's own notebook guid.
                if (this.account.getSyncStateProvider().insert(NoteProviderUris.LinkedNotes.contentUri, values) != null) {
                    String notebookGuid = values.getAsString("notebook_guid");
                    this.account.getLinkedProvider().updateNotebookState(notebookGuid, this.existsInDb(), true, 1);
                }

                // Attribute rows are written only after the note row, and only when at least one
                // entry exists.
                if (values2 != null && values2.size() > 0) {
                    DeviceHelper.insertAppData(this.account, values2, true, NoteProviderUris.LinkedNoteAttrData.contentUri);
                }
            } else {
                // Attribute rows are deleted from and re-inserted into LinkedNoteAttrData.
                this.account.getSyncStateProvider().update(NoteProviderUris.LinkedNotes.contentUri, values, "guid =? ", new String[]{this.draft.getGuid()});
                // This delete runs even when the draft has no app data, so such an update leaves
                // the note with no attribute rows at all.
                this.account.getNoteProvider().delete(NoteProviderUris.LinkedNoteAttrData.contentUri, "guid =? ", new String[]{this.draft.getGuid()});
                if (values2 != null && values2.size() > 0) {
                    DeviceHelper.insertAppData(this.account, values2, true, NoteProviderUris.LinkedNoteAttrData.contentUri);
                }
            }
        } else {
            // For an unlinked note the row has the same shape, but there is no notebook lookup.
            // usn, size and size_delta come from the draft, and note_share_date starts at 0.
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            if (!toUpdate) {
                values.put("guid", this.draft.getGuid());
                values.put("notebook_guid", this.draft.getNotebookGuid());
                values.put("created", now);
                values.put("updated", now);
                if (openClose) {
                    values.put("last_viewed", now);
                }

                values.put("note_share_date", 0);
                values.put("usn", this.draft.getUsn());
                values.put("title", this.draft.getTitle());
                values.put("titleQuality", this.draft.getTitleQuality());
                values.put("subject_date", this.draft.getSubjectDate());
                values.put("source_app", this.draft.getSourceApplication());
                values.put("deleted", 0);
                values.put("is_active", true);
                values.put("content_class", this.draft.getContentClass().getName());
                values.put("source", this.draft.getSource());
                values.put("state_mask", this.draft.getNoteStateMask());
                values.put("size", this.draft.getSize());
                values.put("size_delta", this.draft.getSizeDelta());
            } else {
                if (hasContent || this.draft.hasTitle()) {
                    values.put("updated", now);
                }

                if (this.draft.hasLocation()) {
                    this.draft.getAddress().writeToValues(values, false);
                    // Like the linked branch, this nulls the coordinates when there is no
                    // position.
                    if (!this.draft.hasPosition()) {
                        values.putNull("latitude");
                        values.putNull("longitude");
                        values.putNull("altitude");
                    }
                }

                // size and size_delta are written on every update, unlike most columns, which
                // depend on has… flags.
                values.put("content_class", this.draft.getContentClass().getName());
                values.put("size", this.draft.getSize());
                values.put("size_delta", this.draft.getSizeDelta());
            }

            if (this.draft.isAnySet()) {
                if (this.draft.hasNotebookGuid()) {
                    // Only notebook_guid is set here, because the own-note table gets no
                    // linked_notebook_guid.
                    values.put("notebook_guid", this.draft.getNotebookGuid());
                }

                if (this.draft.hasTitle()) {
                    values.put("title", this.draft.getTitle());
                    values.put("titleQuality", this.draft.getTitleQuality());
                }

                if (this.draft.hasReminder()) {
                    Reminder r = this.draft.getReminder();
                    values.put("task_due_date", r.getTime());
                    values.put("task_complete_date", r.getDoneTime());
                    values.put("task_date", r.getOrder());
                }

                if (this.draft.hasNoteStateMask()) {
                    values.put("state_mask", this.draft.getNoteStateMask());
                }

                if (this.draft.hasLocation() && this.draft.hasPosition()) {
                    this.draft.getPosition().writeToValues(values, false);
                    Address a = NoteSyncWriter.addressFor(this.account, this.draft.getPosition());
                    if (a != null) {
                        a.writeToValues(values, false);
                    }
                }

                if (this.draft.hasAuthor()) {
                    values.put("author", this.draft.getAuthor());
                }

                if (this.draft.hasSourceUrl()) {
                    values.put("source_url", this.draft.getSourceUrl());
                }

                if (this.draft.hasPlaceName()) {
                    values.put("place_name", this.draft.getPlaceName());
                }

                // usn is overlaid only when set, so an update otherwise keeps the stored usn.
                if (this.draft.hasUsn()) {
                    values.put("usn", this.draft.getUsn());
                }

                if (this.draft.hasHighestServiceLevel()) {
                    values.put("highest_service_level", this.draft.getHighestServiceLevel());
                }
            }

            values.put("content_length", this.draft.getContentLength());
            values.put("content_hash", this.draft.getContentHash());
            values.put("dirty", true);
            values.put("cached", true);
            // With a feature name, the first value emitted by isOwner decides. blockingFirst waits
            // on the calling thread and yields false if nothing is emitted. So both a non-owner
            // and an empty result store note_restrictions 1, while an owner leaves the column
            // unset.
            if (!StringUtils.isNullOrEmpty(feature)) {
                if (!(Boolean) new VelviTraDao().isOwner(feature).blockingFirst(Boolean.FALSE)) {
                    values.put("note_restrictions", 1);
                }
            }

            ArrayList<ContentValues> values2 = null;
            if (this.draft.hasAppData()) {
                values2 = new ArrayList<ContentValues>();

                ContentValues after;
                // Each entry gives one attribute row, as in the linked branch, but without a
                // linked_notebook_guid column.
                for(Iterator<Map.Entry<String, String>> iterator = this.draft.getAppData().entrySet().iterator(); iterator.hasNext(); values2.add(after)) {
                    Map.Entry<String, String> entry = iterator.next();
                    after = new ContentValues();
                    after.put("guid", this.draft.getGuid());
                    after.put("key", entry.getKey());
                    after.put("value", entry.getValue());
                    after.put("map_type", DataKind.APP_DATA.getValue());
                }
            }

            // The note guid and notebook guid are logged before the write, whichever of insert or
            // update follows.
            LOG.d(TextHelpers.newBuilderWith("saving note ")
                    .append(this.draft.getGuid())
                    .append(" in ")
                    .append(this.draft.getNotebookGuid())
                    .toString(), null);
            if (!toUpdate) {
                // On a successful insert, the draft's own notebook guid is passed, and existsInDb
                // is false on this path.
                if (this.account.getSyncStateProvider().insert(NoteProviderUris.Notes.contentUri, values) != null) {
                    this.account.getLinkedProvider().updateNotebookState(this.draft.getNotebookGuid(), this.existsInDb(), true, 1);
                }

                if (values2 != null && values2.size() > 0) {
                    DeviceHelper.insertAppData(this.account, values2, true, NoteProviderUris.NoteAttrData.contentUri);
                }
            } else {
                this.account.getSyncStateProvider().update(NoteProviderUris.Notes.contentUri, values, "guid =? ", new String[]{this.draft.getGuid()});
                // As on the linked path, all attribute rows for the guid are cleared before any
                // are re-inserted.
                this.account.getNoteProvider().delete(NoteProviderUris.NoteAttrData.contentUri, "guid =? ", new String[]{this.draft.getGuid()});
                if (values2 != null && values2.size() > 0) {
                    DeviceHelper.insertAppData(this.account, values2, true, NoteProviderUris.NoteAttrData.contentUri);
                }
            }
        }

        // This runs after both branches. The guid is registered with a URI from noteUriFor only
        // when the helper store has no entry yet, so repeated saves add no duplicate entries.
        if (!this.account.getHelperStore().hasEntry(this.draft.getGuid(), this.existsInDb())) {
            Uri noteUri = NoteProviderUris.noteUriFor(true, this.existsInDb());
            this.account.getHelperStore().addEntry(this.draft.getGuid(), noteUri, false, true);
        }

    }
}
