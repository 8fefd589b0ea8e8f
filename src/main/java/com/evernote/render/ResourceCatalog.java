/*
 * Indexes a note's resources by their hex hash and answers renderer lookups by hash: file name,
 * icon type, pixel size, the Resource itself and a content URI. The linked flag and the account's
 * user id are passed into the URI builders so they can tell linked resources apart. An unknown
 * hash yields null from every lookup except getIconType, which keys on a MIME type instead.
 */
package com.evernote.render;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.enml.ResourceResolver;
import com.evernote.enml.ViewSize;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.MimeTypes;
import com.evernote.util.StringHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceCatalog
        implements ResourceResolver {
    protected static final TaggedLogger logger = TaggedLogger.forClass(ResourceCatalog.class);

    /**
     * Keys are lowercase file extensions, and values are icon type names. Extensions not listed
     * resolve to "attachment-type-unknown" in getIconType.
     */
    private static final Map<String, String> docIconTypes = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("key", "attachment-type-pres");
            put("pages", "attachment-type-doc");
            put("numbers", "attachment-type-xls");
            put("pptx", "attachment-type-pres");
            put("ppt", "attachment-type-pres");
            put("pps", "attachment-type-pres");
            put("ppsx", "attachment-type-pres");
            put("pptm", "attachment-type-pres");
            put("xlsx", "attachment-type-xls");
            put("xls", "attachment-type-xls");
            put("csv", "attachment-type-xls");
            put("xlsm", "attachment-type-xls");
            put("docx", "attachment-type-doc");
            put("doc", "attachment-type-doc");
            put("rtf", "attachment-type-doc");
            put("txt", "attachment-type-doc");
            put("log", "attachment-type-doc");
            put("docm", "attachment-type-doc");
            put("pdf", "attachment-type-pdf");

        }
    });

    private final AbstractAccount account;
    /**
     * If two resources share a hash, the later one in the list replaces the earlier.
     */
    private Map<String, Resource> resourcesByHash = new HashMap();
    private boolean linked = false;

    public ResourceCatalog(Context context, List<? extends Resource> resources, boolean linked, AbstractAccount account) {
        this.linked = linked;
        this.account = account;
        if (resources != null) {
            for (Resource resource : resources) {
                this.resourcesByHash.put(resource.getHashHex(), resource);
            }
        }
    }

    /**
     * Returns the stored file name when it is non-empty. Otherwise it returns the guid with the
     * part after the first '/' (char code 47) of the MIME type as an extension, for example guid
     * "g1" with "image/png" gives "g1.png". With no MIME type, or a leading slash, the guid is
     * returned alone.
     */
    public String getFileName(String hash) {
        Resource resource = (Resource) this.resourcesByHash.get(hash);
        if (resource == null) {
            return null;
        }
        String result = resource.filename;
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // Without a file name, fall back to the guid plus the mime subtype as extension.
        result = resource.guid;
        String mime = resource.mime;
        if (mime == null) {
            return result;
        }
        int slashPos = mime.indexOf(47);
        if (slashPos <= 0 || mime.length() <= slashPos) {
            return result;
        }
        return new StringBuilder(TextHelpers.concatTwo(result, ".")).append(mime.substring(slashPos + 1)).toString();
    }

    /**
     * The argument is a MIME type. Its extension from MimeTypes is lowercased before the lookup,
     * and any miss, including a missing extension, gives "attachment-type-unknown".
     */
    public String getIconType(String type) {
        String ext = MimeTypes.getExtensionForMime(type);
        String rslt = null;
        if (!TextUtils.isEmpty(ext)) {
            rslt = docIconTypes.get(ext.toLowerCase());
        }
        if (TextUtils.isEmpty(rslt)) {
            rslt = "attachment-type-unknown";
        }
        return rslt;
    }

    /**
     * Returns null for an unknown hash, or when either dimension is zero, since then the product
     * is zero.
     */
    public ViewSize getImageSize(String hashHex) {
        Resource resource = (Resource) this.resourcesByHash.get(hashHex);
        if (resource == null) {
            return null;
        }
        ViewSize rslt = new ViewSize(resource.width, resource.height);
        if (rslt.width * rslt.height == 0) {
            rslt = null;
        }
        return rslt;
    }

    protected Resource getResource(String hashHex) {
        return (Resource) this.resourcesByHash.get(hashHex);
    }

    /**
     * Ink resources get a PNG rendering URI, and all others get the plain resource URI. Both are
     * built from the user id, the linked flag and the guid. An unknown hash is logged as a warning
     * and returns null.
     */
    public String getResourceUri(String hashHex, List<String> attributeOrder, ViewSize maxSize) {
        Resource resource = (Resource) this.resourcesByHash.get(hashHex);
        if (resource == null) {
            TextHelpers.logConcatWarning("Resource hash has no resource. Hash:", hashHex, logger, null);
            return null;
        }
        String mime = resource.mime;
        Uri uri;
        if ("application/vnd.evernote.ink".equals(mime)) {
            String inkGuid = resource.guid;
            uri = EInkGlHelper.inkPngUri(this.account.getUserId(), this.linked, inkGuid);
            logger.info("Resource URI " + uri + " rendered as ink.", null);
            return uri.toString();
        }
        StringHelper.mimeTypeToExtension(mime);
        uri = EInkGlHelper.resourceUri(this.account.getUserId(), this.linked, resource.guid);
        return uri.toString();
    }
}
