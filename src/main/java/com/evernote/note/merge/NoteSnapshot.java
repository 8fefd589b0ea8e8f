package com.evernote.note.merge;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.render.EvernoteStoreUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A snapshot of one note for three-way merges: its row (column name to value; numbers as Long or
 * Double, blobs such as content_hash as hex text) and its tag guids. It is read from the database
 * or from the draft's n1.json, and written to n1.json.
 */
class NoteSnapshot {

    /** The columns that the merge reads as numbers; where one is NULL (no location, no reminder) it reads 0. */
    private static final java.util.Set<String> NUMBERS = new java.util.HashSet<>(java.util.Arrays.asList("created", "updated",
            "deleted", "is_active", "cached", "dirty", "content_length", "task_date", "task_due_date", "task_complete_date",
            "subject_date", "note_share_date", "latitude", "longitude", "altitude", "titleQuality", "creator_id", "last_editor_id"));

    final HashMap<String, Object> values = new HashMap<>();
    final List<String> tags = new ArrayList<>();

    /** The note's current local row and tags; an unknown note gives an empty snapshot. */
    NoteSnapshot(AbstractAccount account, String guid, boolean linked) {
        Uri uri = Uri.withAppendedPath(linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes, guid);
        Cursor cursor = account.getNotebookProvider().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Object value = columnValue(cursor, i);
                    values.put(cursor.getColumnName(i), value == null && NUMBERS.contains(cursor.getColumnName(i)) ? Long.valueOf(0) : value);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<String> tagGuids = account.getHelperStore().getTagGuids(guid, linked);
        if (tagGuids != null) {
            tags.addAll(tagGuids);
        }
    }

    /** The snapshot saved in a draft's n1.json. */
    NoteSnapshot(File file) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject row = json.getJSONObject("values");
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = row.get(key);
            if (value instanceof Number && (key.equals("latitude") || key.equals("longitude") || key.equals("altitude"))) {
                value = Double.valueOf(((Number) value).doubleValue());
            } else if (value instanceof Integer) {
                value = Long.valueOf(((Integer) value).longValue());
            }
            values.put(key, value == JSONObject.NULL ? null : value);
        }
        JSONArray tagArray = json.getJSONArray("tags");
        for (int i = 0; i < tagArray.length(); i++) {
            tags.add(tagArray.getString(i));
        }
    }

    void writeTo(File file) throws IOException, JSONException {
        JSONObject row = new JSONObject();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            row.put(key, value == null ? JSONObject.NULL : value);
        }
        JSONObject json = new JSONObject().put("values", row).put("tags", new JSONArray(tags));
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object columnValue(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            case Cursor.FIELD_TYPE_BLOB:
                return EvernoteStoreUtils.toHexString(cursor.getBlob(column));
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(column);
            default:
                return null;
        }
    }
}
