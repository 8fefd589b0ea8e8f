/*
 * Extends Resource with the uri of its content and the account resolved from that uri. Every
 * constructor that takes a uri routes it through setUri, so the account is looked up whenever the
 * uri holds a user id. The uri survives both transport forms. writeToParcel appends a 1 or 0
 * presence flag and the uri string after the superclass fields, and the Parcel constructor reads
 * them back in that order. toJson adds a "uri" key that the JSON constructor restores.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftResource extends Resource implements Parcelable {

    protected Uri uri;

    /**
     * Set only by setUri when the uri has a user id; a later uri without one leaves the previous
     * account in place.
     */
    @Nullable
    protected AbstractAccount account;

    public static final Parcelable.Creator<DraftResource> CREATOR = new Parcelable.Creator<DraftResource>() {
        public DraftResource createFromParcel(Parcel source) {
            return new DraftResource(source);
        }

        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };

    public DraftResource() {
        super();
    }

    public DraftResource(Uri uri, byte[] hash, String mime, long length) {
        this(uri, hash, mime);
        this.length = length;
    }

    public DraftResource(DraftResource b) {
        super(b);
        setUri(b.uri);
    }

    @SuppressWarnings("ConstantConditions")
    protected DraftResource(Parcel in) {
        super(in);
        if (in.readInt() == 1) {
            setUri(Uri.parse(in.readString()));
        }
    }

    /**
     * Leaves uri and account unset; findResource fills in the uri afterwards.
     */
    public DraftResource(Cursor cursor, boolean linked) {
        super(cursor, linked);
    }

    public DraftResource(Uri uri, byte[] hash, String mime) {
        super(hash, mime);
        setUri(uri);
    }

    public DraftResource(JSONObject data) throws JSONException {
        super(data);
        if (data.has("uri")) {
            setUri(Uri.parse(data.getString("uri")));
        }
    }

    @Nullable
    public AbstractAccount getAccount() {
        return account;
    }

    public Uri getUri() {
        return uri;
    }

    // also resolves the owning account when the uri carries a user id
    public DraftResource setUri(Uri mUri) {
        this.uri = mUri;
        int userId = NoteProviderUris.parseUserId(mUri);
        if (userId != -1) {
            account = AppLocator.accountManager().getAccountForUserId(userId);
        }
        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("guid", guid).put("note_guid", noteGuid).put("resource_file", resourceFile)
            .put("reco_data_file", recoDataFile).put("mime", mime).put("cached", cached).put("dirty", dirty)
            .put("file_name", filename).put("is_linked", isLinked);

        // Zero width, height and usn, and a length of -1, are left out of the JSON.
        if (width != 0) {
            data.put("width", width);
        }
        if (height != 0) {
            data.put("height", height);
        }
        if (usn != 0) {
            data.put("usn", usn);
        }
        if (hash != null) {
            // ISO-8859-1 maps each byte to one char, so any hash bytes come back unchanged.
            data.put("resource_hash", new String(hash, StandardCharsets.ISO_8859_1));
        }
        if (length != -1L) {
            data.put("length", length);
        }

        if (inkSignature != null) {
            data.put("ink_signature", inkSignature.serialize());
        }
        Bundle appData = this.appData;
        // Values are read with getString, so a non-string value yields null, which JSONObject.put
        // drops from the object.
        if (appData != null && !appData.isEmpty()) {
            JSONObject appDataJson = new JSONObject();
            for (String key : this.appData.keySet()) {
                appDataJson.put(key, this.appData.getString(key));
            }
            data.put("app_data", appDataJson);
        }

        if (uri != null) {
            data.put("uri", uri.toString());
        }
        return data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Logs only whether a hash exists, never its bytes.
        sb.append("uri=").append(uri).append("::size=").append(length).append("::mime=").append(mime).append("::hash=")
            .append(hash == null ? "is null" : "is not null");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (uri != null) {
            dest.writeInt(1);
            dest.writeString(uri.toString());
        } else {
            dest.writeInt(0);
        }
    }
}
