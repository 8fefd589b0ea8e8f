/*
 * Reads a note's metadata from the account's notebook provider into a MetaInfo. loadMetaInfo
 * queries one note row by guid with the full or linked projection and copies its columns through
 * fillMetaInfo. When its flag is set, it then replaces the app data with the note's key/value
 * attribute rows. The public entry points either build a new MetaInfo and return null on any
 * failure, or fill a caller's MetaInfo and propagate NotFoundException.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.errors.NotFoundException;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;

public class MetaInfoLoader {

  protected static final TaggedLogger LOG = new TaggedLogger(MetaInfoLoader.class.getSimpleName(), null);

  /**
   * Column order is fixed because fillMetaInfo reads by index, for example title at 2, content
   * class at 17, size at 25 and size_delta at 26.
   */
  public static final String[] FULL_PROJECTION = {
      "guid",
      "usn",
      "title",
      "notebook_guid",
      "subject_date",
      "author",
      "source",
      "source_url",
      "source_app",
      "latitude",
      "longitude",
      "altitude",
      "content_hash",
      "content_length",
      "task_date",
      "task_due_date",
      "task_complete_date",
      "content_class",
      "state_mask",
      "conflict_guid",
      "updated",
      "created",
      "titleQuality",
      "note_restrictions",
      "place_name",
      "size",
      "size_delta"
  };

  /**
   * Same order as FULL_PROJECTION up to place_name at 24, with linked_notebook_guid at 3 and no
   * size columns, so it has only 25 columns.
   */
  public static final String[] LINKED_PROJECTION = {
      "guid",
      "usn",
      "title",
      "linked_notebook_guid",
      "subject_date",
      "author",
      "source",
      "source_url",
      "source_app",
      "latitude",
      "longitude",
      "altitude",
      "content_hash",
      "content_length",
      "task_date",
      "task_due_date",
      "task_complete_date",
      "content_class",
      "state_mask",
      "conflict_guid",
      "updated",
      "created",
      "titleQuality",
      "note_restrictions",
      "place_name"
  };

  private static MetaInfo loadMetaInfo(@NonNull AbstractAccount account, String guid,
      boolean isLinked, boolean isOffline, MetaInfo info, boolean loadFiles) throws NotFoundException {
    LOG.debug("getMetaInfo()::guid=" + guid, null);
    MetaInfo result = info;
    Cursor cursor = null;
    Uri uri;
    try {
      // The URI is the note URI for the offline and linked flags with the guid appended; linked
      // notes use the linked projection.
      if (isLinked) {
        cursor = account.getNotebookProvider().query(Uri.withAppendedPath(NoteProviderUris.noteUriFor(isOffline, isLinked), guid),
            LINKED_PROJECTION, null, null, null);
      } else {
        cursor = account.getNotebookProvider().query(Uri.withAppendedPath(NoteProviderUris.noteUriFor(isOffline, isLinked), guid),
            FULL_PROJECTION, null, null, null);
      }

      if (cursor != null && cursor.moveToFirst()) {
        // A new MetaInfo gets its guid and user id here, and clearFlags runs after filling; a
        // passed-in info is only filled and keeps its own guid, account and flags.
        if (info == null) {
          result = new MetaInfo();
          result.setGuid(guid);
          result.setUserId(account);
          fillMetaInfo(cursor, result, isLinked);
          result.clearFlags();
        } else {
          fillMetaInfo(cursor, info, isLinked);
        }
      } else {
        // A null cursor or an empty result means the note is missing; the finally block still
        // closes any cursor.
        throw new NotFoundException("note not found " + guid);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    LOG.debug("getMetaInfo()::contentclass=" + result.getContentClass(), null);


    // The flag loads the note's key/value attribute rows, filtered by result's own guid, into app
    // data.
    if (loadFiles) {
      try {
        uri = NoteProviderUris.NoteAttrData.CONTENT_URI;
        cursor = account.getNotebookProvider().query(uri, new String[]{
            "key",
            "value"
        }, "guid=?", new String[]{result.getGuid()}, null);

        // Existing app data is cleared only when at least one row comes back, so with no rows a
        // passed-in info keeps its entries.
        if (cursor != null && cursor.moveToFirst()) {
          result.clearAppData();
          do {
            result.putAppData(cursor.getString(cursor.getColumnIndex("key")),
                cursor.getString(cursor.getColumnIndex("value")));
          } while (cursor.moveToNext());
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return result;
  }

  /**
   * Indexes refer to the projection chosen by isLinked; title is set first through setTitle, so a
   * blank title becomes the untitled default.
   */
  private static void fillMetaInfo(Cursor cursor, MetaInfo info, boolean isLinked) {
    info.setTitle(cursor.getString(2))
        .setUsn(cursor.getInt(1))
        .setTitleQuality(cursor.getInt(22))
        .setNotebookGuid(cursor.getString(3), isLinked)
        .setSubjectDate(cursor.getLong(4))
        .setAuthor(cursor.getString(5))
        .setSource(cursor.getString(6))
        .setSourceUrl(cursor.getString(7))
        .setSourceApplication(cursor.getString(8))
        .setPlaceName(cursor.getString(24))
        .setContentClass(ContentClass.fromString(cursor.getString(17)))
        .setContentHash(cursor.getBlob(12))
        .setContentLength(cursor.getInt(13))
        .setNoteStateMask(cursor.getInt(18))
        .setConflictNoteGuid(cursor.getString(19))
        .setUpdated(cursor.getLong(20))
        .setCreated(cursor.getLong(21))
        .setNoteRestrictions(cursor.getInt(23));
    // size and size_delta exist only in FULL_PROJECTION, at indexes 25 and 26.
    if (!isLinked) {
      info.setSize(cursor.getLong(25));
      info.setSizeDelta(cursor.getLong(26));
    }

    info.setReminder(new Reminder(cursor.getLong(14), cursor.getLong(15), cursor.getLong(16)));
    Position position;
    // A missing latitude or longitude gives Position.UNSET; altitude alone may be null.
    if (cursor.isNull(9) || cursor.isNull(10)) {
      position = Position.UNSET;
    } else {
      double latitude = cursor.getDouble(9);
      double longitude = cursor.getDouble(10);
      position = new Position(latitude, longitude, cursor.isNull(11) ? null : Double.valueOf(cursor.getDouble(11)));
    }

    info.setPosition(position);
  }

  public static MetaInfo getMetaInfo(@NonNull AbstractAccount account, String guid, boolean isLinked) {
    // Online lookup without attribute rows; returns null on failure.
    return tryGetMetaInfo(account, guid, isLinked, false, false);
  }

  public static MetaInfo tryGetMetaInfo(@NonNull AbstractAccount account, String guid, boolean isLinked,
      boolean isOffline, boolean includeResources) {
    try {
      return loadMetaInfo(account, guid, isLinked, isOffline, null, includeResources);
    } catch (Exception e) {
      LOG.error("getMetaInfo() error: ", e);
    }
    return null;
  }

  public static void loadMetaInfoInto(@NonNull AbstractAccount account, String guid, boolean isLinked, boolean isOffline, MetaInfo info,
      boolean loadResources) throws NotFoundException {
    // Fills the caller's info and lets NotFoundException reach the caller.
    loadMetaInfo(account, guid, isLinked, isOffline, info, loadResources);
  }
}
