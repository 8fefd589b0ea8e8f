package com.evernote.note.composer.richtext.script;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.note.composer.Attachment;
import com.evernote.util.JsonBuilder;

import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

/**
 * An attachment as the web editor knows it: besides the resource, the editor's id for it (ceGuid),
 * the local id it had before its resource got a guid, and how far its file has loaded.
 */
public class AttachmentCe extends Attachment {

    /** The editor's id of this attachment in the note's content. */
    public String ceGuid;
    /** Id of the attachment inside this device's draft, before it has a resource guid. */
    public String localId;
    /** Load state of the file as sent to the editor (loading, loaded). */
    public String loadState;

    public AttachmentCe(Context context, Uri uri, String filename, String mime, long length, byte[] hash,
                        @Nullable String ceGuid) throws IOException {
        super(context, uri, 0, filename, mime, length, null, hash);
        this.ceGuid = ceGuid != null ? ceGuid : UUID.randomUUID().toString();
        this.localId = this.ceGuid;
    }

    /**
     * The attachment that the editor describes in json (the form toJsonBuilder writes), in the note
     * noteGuid; hashHex is its resource hash.
     */
    public static AttachmentCe fromJson(Context context, String noteGuid, JSONObject json, String hashHex,
                                        @Nullable String ceGuid) throws IOException {
        String url = json.optString("url", null);
        AttachmentCe attachment = new AttachmentCe(context, url == null ? null : Uri.parse(url),
                json.optString("filename", null), json.optString("reference", null), json.optLong("size", -1L),
                hexToBytes(hashHex), ceGuid != null ? ceGuid : json.optString("guid", null));
        attachment.noteGuid = noteGuid;
        attachment.loadState = json.optString("loadstate", null);
        return attachment;
    }

    /** What the editor is sent about this attachment. */
    public JsonBuilder toJsonBuilder(String hashHex, boolean focus, boolean autocomplete, boolean isResponse) {
        Uri uri = getUri();
        return JsonBuilder.create()
                .put("guid", ceGuid)
                .put("hash", hashHex)
                .put("reference", mime)
                .putOpt("filename", filename)
                .put("size", length)
                .putOpt("url", uri == null ? null : uri.toString())
                .putOpt("loadstate", loadState)
                .put("focus", focus)
                .put("autocomplete", autocomplete)
                .put("response", isResponse);
    }

    private static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex) || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
