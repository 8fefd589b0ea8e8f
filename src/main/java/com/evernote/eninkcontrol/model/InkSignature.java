package com.evernote.eninkcontrol.model;

import android.content.Context;

import com.evernote.eninkcontrol.png.PngPageFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What marks an image resource as a handwriting page: the page metadata that the ink control
 * stored in the PNG, and whether the pen kit control wrote it (its header chunk) or the plain one
 * (its metadata chunk).
 */
public class InkSignature {
    private static final String KEY_PEN_KIT = "pen_kit";
    private static final String KEY_META = "meta";

    public final boolean isPenKit;
    public final JSONObject meta;

    public InkSignature(boolean isPenKit, JSONObject meta) {
        this.isPenKit = isPenKit;
        this.meta = meta;
    }

    public InkSignature(JSONObject json) throws JSONException {
        this(json.optBoolean(KEY_PEN_KIT, false), json.getJSONObject(KEY_META));
    }

    /**
     * Reads the signature of a resource file, or returns null when it is no PNG or holds no ink
     * page.
     */
    public static InkSignature load(Context context, String resourcePath, String mimeType)
            throws IOException, JSONException {
        if (resourcePath == null || !"image/png".equalsIgnoreCase(mimeType)) {
            return null;
        }
        JSONObject header;
        try (InputStream in = new BufferedInputStream(new FileInputStream(resourcePath))) {
            header = PngPageFile.readHeaderJson(in);
        }
        if (header != null) {
            return new InkSignature(true, header);
        }
        JSONObject meta;
        try (InputStream in = new BufferedInputStream(new FileInputStream(resourcePath))) {
            meta = PngPageFile.readMetaJson(in);
        }
        return meta == null ? null : new InkSignature(false, meta);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_PEN_KIT, isPenKit);
        json.put(KEY_META, meta);
        return json;
    }

    public JSONObject serialize() throws JSONException {
        return toJson();
    }
}
