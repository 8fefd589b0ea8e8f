/*
 * Holds one note attachment's metadata and moves it between a database cursor, a JSON object and
 * an Android Parcel. The cursor constructor reads columns by name and parses the stored ink
 * signature JSON, and cursorConverter sets the linked-notebook flag from whether the cursor has a
 * linked_notebook_guid column. The JSON constructor sets only fields whose keys are present and
 * leaves the declared defaults otherwise. writeToParcel and the Parcel constructor must stay in
 * step: each nullable value is preceded by a 1 or 0 presence flag, and both sides handle the
 * fields in the same fixed order.
 */
package com.evernote.database.type;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.model.InkSignature;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.sync.query.CursorConverter;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A resource attached to a note.
 */
public class Resource implements Parcelable {

    public String guid;
    public String noteGuid;
    public String resourceFile;
    public String recoDataFile;
    public String mime;
    public int width = 0;
    public int height = 0;
    public int usn = 0;
    public byte[] hash = null;
    /**
     * Stays -1 unless a cursor, JSON, parcel or copy source supplies a length.
     */
    public long length = -1;
    public boolean cached = false;
    public boolean dirty = false;
    public boolean isSynced;
    public String filename = null;
    /**
     * Null unless filled from a JSON app_data object with at least one key, copied from another
     * Resource, or read from a parcel.
     */
    public Bundle appData = null;

    public String altText;
    public String sourceUrl;

    // Set to true if it's linked notebook resource
    public boolean isLinked;
    // Ink signature
    public InkSignature inkSignature;

    public Resource() {
    }

    public Resource(byte[] hash, String mime) {
        this.hash = hash;
        this.mime = mime;
    }

    /**
     * Both branches read the same columns, and the only difference is that the linked branch sets
     * isLinked. recoDataFile, appData, altText and sourceUrl are not read from the cursor.
     */
    public Resource(Cursor cursor, boolean isLinkedNotebook) {
        if (isLinkedNotebook) {
            this.isLinked = true;
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            noteGuid =
                    cursor.getString(cursor.getColumnIndex("note_guid"));
            resourceFile =
                    cursor.getString(cursor.getColumnIndex("resource_file"));
            mime = cursor.getString(cursor.getColumnIndex("mime"));
            width = cursor.getInt(cursor.getColumnIndex("width"));
            height = cursor.getInt(cursor.getColumnIndex("height"));
            usn = cursor.getInt(cursor.getColumnIndex("usn"));
            hash = cursor.getBlob(cursor.getColumnIndex("hash"));
            length = cursor.getLong(cursor.getColumnIndex("length"));
            // Integer flag columns become booleans through > 0, so any positive value counts as
            // true and zero or negative counts as false.
            cached =
                    cursor.getInt(cursor.getColumnIndex("cached")) > 0;
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) > 0;
            filename =
                    cursor.getString(cursor.getColumnIndex("filename"));
            // Parse the ink signature if needed
            try {
                // A null or empty column leaves inkSignature null; malformed JSON has its stack
                // trace printed and also leaves it null instead of failing the whole row.
                String jsonInkSignatureString = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(jsonInkSignatureString)) {
                    inkSignature = new InkSignature(new JSONObject(jsonInkSignatureString));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            noteGuid =
                    cursor.getString(cursor.getColumnIndex("note_guid"));
            resourceFile =
                    cursor.getString(cursor.getColumnIndex("resource_file"));
            mime = cursor.getString(cursor.getColumnIndex("mime"));
            width = cursor.getInt(cursor.getColumnIndex("width"));
            height = cursor.getInt(cursor.getColumnIndex("height"));
            usn = cursor.getInt(cursor.getColumnIndex("usn"));
            hash = cursor.getBlob(cursor.getColumnIndex("hash"));
            length = cursor.getLong(cursor.getColumnIndex("length"));
            cached =
                    cursor.getInt(cursor.getColumnIndex("cached")) > 0;
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) > 0;
            filename =
                    cursor.getString(cursor.getColumnIndex("filename"));
            // Parse the ink signature if needed
            try {
                String jsonInkSignatureString = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(jsonInkSignatureString)) {
                    inkSignature = new InkSignature(new JSONObject(jsonInkSignatureString));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Copy constructor
    public Resource(Resource resource) {
        // Field-by-field shallow copy: the hash array, inkSignature and appData are shared with
        // the source rather than duplicated, and altText, sourceUrl and isSynced keep their
        // defaults.
        this.guid = resource.guid;
        this.noteGuid = resource.noteGuid;
        this.resourceFile = resource.resourceFile;
        this.recoDataFile = resource.recoDataFile;
        this.mime = resource.mime;
        this.width = resource.width;
        this.height = resource.height;
        this.usn = resource.usn;
        this.hash = resource.hash;
        this.length = resource.length;
        this.cached = resource.cached;
        this.dirty = resource.dirty;
        this.filename = resource.filename;
        this.isLinked = resource.isLinked;
        this.inkSignature = resource.inkSignature;
        this.appData = resource.appData;
    }

    /**
     * Every key is optional and absent keys keep the field defaults; a key that is present with an
     * unconvertible value makes its getter throw JSONException out of the constructor.
     */
    public Resource(JSONObject json) throws JSONException {
        if (json.has("guid")) {
            guid = json.getString("guid");
        }

        if (json.has("note_guid")) {
            noteGuid = json.getString("note_guid");
        }

        if (json.has("resource_file")) {
            resourceFile = json.getString("resource_file");
        }

        if (json.has("reco_data_file")) {
            recoDataFile = json.getString("reco_data_file");
        }

        if (json.has("mime")) {
            mime = json.getString("mime");
        }

        if (json.has("width")) {
            width = json.getInt("width");
        }

        if (json.has("height")) {
            height = json.getInt("height");
        }

        if (json.has("usn")) {
            usn = json.getInt("usn");
        }

        if (json.has("resource_hash")) {
            // Each char of the stored string is one hash byte (ISO-8859-1), as toJson writes it.
            hash = json.getString("resource_hash").getBytes(StandardCharsets.ISO_8859_1);
        }

        if (json.has("length")) {
            length = json.getInt("length");
        }

        if (json.has("cached")) {
            cached = json.getBoolean("cached");
        }

        if (json.has("dirty")) {
            dirty = json.getBoolean("dirty");
        }

        if (json.has("file_name")) {
            filename = json.getString("file_name");
        }

        if (json.has("is_linked")) {
            isLinked = json.getBoolean("is_linked");
        }

        // Here ink_signature is a nested JSON object, whereas the cursor column holds it as JSON
        // text.
        if (json.has("ink_signature")) {
            inkSignature =
                    new InkSignature(json.getJSONObject("ink_signature"));
        }

        if (json.has("app_data")) {
            JSONObject obj = json.getJSONObject("app_data");
            Iterator<String> keysItr = obj.keys();
            // An empty app_data object leaves appData null rather than creating an empty Bundle;
            // each value is stored as a string.
            if (keysItr.hasNext()) {
                appData = new Bundle();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    appData.putString(key, obj.getString(key));
                }
            }
        }
    }

    /**
     * Formatting is delegated to EvernoteStoreUtils, and hash is null unless a constructor or
     * caller set it.
     */
    public String getHashHex() {
        return EvernoteStoreUtils.toHexString(hash);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: six flagged strings, the
     * flagged ink signature, width, height, usn, length, the flagged hash, three booleans, then
     * the bundle. Reordering either side misreads every later field.
     */
    protected Resource(Parcel in) {
        // A 0 flag means the writer had null, so the field stays null and no string is consumed.
        if (in.readInt() == 1) {
            guid = in.readString();
        }

        if (in.readInt() == 1) {
            noteGuid = in.readString();
        }

        if (in.readInt() == 1) {
            resourceFile = in.readString();
        }

        if (in.readInt() == 1) {
            recoDataFile = in.readString();
        }

        if (in.readInt() == 1) {
            mime = in.readString();
        }

        if (in.readInt() == 1) {
            filename = in.readString();
        }

        // The writer emits the 0 flag when serializing the signature throws JSONException, so a
        // failed write leaves inkSignature null here.
        if (in.readInt() == 1) {
            try {
                inkSignature =
                        new InkSignature(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // A signature string that fails to parse is printed and inkSignature stays null;
                // the string has already been consumed, so the later reads stay aligned.
                e.printStackTrace();
            }
        }

        width = in.readInt();
        height = in.readInt();
        usn = in.readInt();
        length = in.readLong();

        // The buffer is sized from the written length, so a hash of any length reads back here.
        if (in.readInt() == 1) {
            hash = in.createByteArray();
        }

        // Booleans travel as ints, and each of cached, dirty and isLinked comes back true when its
        // written value is 1.
        cached = in.readInt() > 0;
        dirty = in.readInt() > 0;
        isLinked = in.readInt() > 0;

        // Reads the bundle written last, which is null when appData was null at write time.
        appData = in.readBundle();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable string is written as a 1 flag plus the value, or as a lone 0 flag when null,
     * matching the reads in the Parcel constructor. isSynced, altText and sourceUrl are not
     * written, so they arrive with defaults.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (guid != null) {
            out.writeInt(1);
            out.writeString(guid);
        } else {
            out.writeInt(0);
        }

        if (noteGuid != null) {
            out.writeInt(1);
            out.writeString(noteGuid);
        } else {
            out.writeInt(0);
        }

        if (resourceFile != null) {
            out.writeInt(1);
            out.writeString(resourceFile);
        } else {
            out.writeInt(0);
        }

        if (recoDataFile != null) {
            out.writeInt(1);
            out.writeString(recoDataFile);
        } else {
            out.writeInt(0);
        }

        if (mime != null) {
            out.writeInt(1);
            out.writeString(mime);
        } else {
            out.writeInt(0);
        }

        if (filename != null) {
            out.writeInt(1);
            out.writeString(filename);
        } else {
            out.writeInt(0);
        }

        // The presence flag is written only after toJson succeeds, so a serialization failure
        // writes the 0 flag and no string.
        if (inkSignature != null) {
            try {
                String jsonString = inkSignature.toJson().toString();
                out.writeInt(1);
                out.writeString(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                out.writeInt(0);
            }

        } else {
            out.writeInt(0);
        }

        // Primitive fields carry no presence flag because they can never be null.
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(usn);
        out.writeLong(length);

        // A null hash writes only the 0 flag, so the reader skips createByteArray and leaves hash
        // null.
        if (hash != null) {
            out.writeInt(1);
            out.writeByteArray(hash);
        } else {
            out.writeInt(0);
        }

        // Booleans are written as 1 or 0 ints in the order cached, dirty, isLinked, which the
        // reader must follow.
        out.writeInt(cached ? 1 : 0);
        out.writeInt(dirty ? 1 : 0);
        out.writeInt(isLinked ? 1 : 0);

        // Written last; a null appData is accepted here and reads back as null.
        out.writeBundle(appData);
    }

    /**
     * Lets Android rebuild a Resource from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Resource> CREATOR =
            new Parcelable.Creator<Resource>() {
                public Resource createFromParcel(Parcel in) {
                    return new Resource(in);
                }

                public Resource[] newArray(int size) {
                    return new Resource[size];
                }
            };

    /**
     * Turns query rows into Resources. getColumnIndex returns -1 when the column is absent, so a
     * cursor without linked_notebook_guid yields isLinked false, and one with that column yields
     * true whatever its value.
     */
    public static final CursorConverter<Resource> cursorConverter =
            new CursorConverter<Resource>() {
                @Nullable
                @Override
                public Resource convert(@NonNull Cursor cursor) {
                    return new Resource(cursor, cursor.getColumnIndex(
                            "linked_notebook_guid") != -1);
                }
            };
}
