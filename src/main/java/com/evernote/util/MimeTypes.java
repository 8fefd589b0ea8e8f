package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MimeTypes {
    protected static final TaggedLogger log = TaggedLogger.forClass(MimeTypes.class);
    /**
     * Holds extension overrides that getExtensionForMime consults before MimeTypeMap; it is also
     * the source that extensionToMime inverts.
     */
    protected static final Map<String, String> mimeToExtension = Collections.unmodifiableMap(
            new HashMap<String, String>() {
                {
                    put("audio/aac", "");
                    put("audio/amr", "");
                    put("audio/mp3", "");
                    put("audio/mp4", "");
                    put("audio/ogg", "");
                    put("audio/wav", "wav");
                    put("", "");
                    put("video/ogg", "");
                    put("", "");
                    put("application/x-iwork-keynote-sffkey", "key");
                    put("application/x-iwork-pages-sffpages", "pages");
                    put("application/x-iwork-numbers-sffnumbers", "numbers");
                    put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "");
                    put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "");
                    put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "");
                    put("application/vnd.evernote.ink", "inkpng");
                    put("application/spd", "");
                }
            }
    );
    /**
     * Entries are stored in lowercase to match isArchiveMime, which lowercases its argument before
     * the lookup.
     */
    protected static final Set<String> archiveMimeTypes = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("application/x-tar");
            add("application/x-bzip2");
            add("application/x-gzip");
            add("application/x-compress");
            add("application/x-7z-compressed");
            add("application/vnd.android.package-archive");
            add("application/x-apple-diskimage");
            add("application/x-rar-compressed");
            add("application/zip");
        }
    });
    /**
     * Holds the category labels that generateFileName uses as name prefixes. The loop at the end
     * needs archiveMimeTypes to be already built, which holds only because that field is declared
     * above this one.
     */
    private static final Map<String, String> mimeToCategory = Collections.unmodifiableMap(
            new HashMap<String, String>() {
                {
                    put("image/*", "Image");
                    put("audio/*", "Audio");
                    put("video/*", "Video");
                    put("application/msword", "Document");
                    put("application/doc", "Document");
                    put("application/vnd.msword", "Document");
                    put("application/winword", "Document");
                    put("application/word", "Document");
                    put("application/x-msw6", "Document");
                    put("application/x-msword", "Document");
                    put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Document");
                    put("appl/text", "Document");
                    put("text/plain", "Document");
                    put("", "Document");
                    put("application/rtf", "Document");
                    put("application/vnd.ms-excel", "Spreadsheet");
                    put("application/msexcel", "Spreadsheet");
                    put("application/x-msexcel", "Spreadsheet");
                    put("application/x-ms-excel", "Spreadsheet");
                    put("application/vnd.ms-excel", "Spreadsheet");
                    put("application/x-excel", "Spreadsheet");
                    put("application/x-dos_ms_excel", "Spreadsheet");
                    put("application/xls", "Spreadsheet");
                    put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Spreadsheet");
                    put("application/x-xls", "Spreadsheet");
                    put("application/vnd.ms-powerpoint", "Presentation");
                    put("application/mspowerpoint", "Presentation");
                    put("application/ms-powerpoint", "Presentation");
                    put("application/mspowerpnt", "Presentation");
                    put("application/vnd-mspowerpoint", "Presentation");
                    put("application/powerpoint", "Presentation");
                    put("application/x-powerpoint", "Presentation");
                    put("application/x-mspowerpoint", "Presentation");
                    put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "Presentation");
                    put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "Presentation");
                    put("application/pdf", "PDF");
                    put("application/x-iwork-keynote-sffkey", "Keynote");
                    put("application/x-iwork-pages-sffpages", "Page");
                    put("application/x-iwork-numbers-sffnumbers", "Number");
                    put("application/spd", "SNote");
                    // Each archive type is labelled Archive, and put overwrites any earlier entry
                    // with the same key.
                    for (String mime : MimeTypes.archiveMimeTypes) {
                        put(mime, "Archive");
                    }
                }
            }
    );

    public static boolean isJpegOrPng(String mime) {
        return "image/jpeg".equals(mime) || "image/png".equals(mime);
    }

    public static boolean canEditUri(Uri uri, String mime) {
        Intent intentEdit = new Intent("android.intent.action.EDIT").setDataAndType(uri, mime);
        // Returns true when ActivityTracker's query for the EDIT intent yields at least one entry;
        // canViewUri does the same for VIEW.
        return ActivityTracker.queryExportedActivities(intentEdit).size() > 0;
    }

    public static boolean isSupportedImage(String mime) {
        return "image/jpeg".equals(mime) || "image/png".equals(mime) || "image/bmp".equals(mime) || "image/gif".equals(mime) || "image/x-ms-bmp".equals(mime);
    }

    public static boolean canViewUri(Uri uri, String mime) {
        Intent intentView = new Intent("android.intent.action.VIEW").setDataAndType(uri, mime);
        return ActivityTracker.queryExportedActivities(intentView).size() > 0;
    }

    public static boolean isWildcardMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.endsWith("/*");
    }

    public static String generateFileName(String mime) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(mime)) {
            builder.append("File_");
        } else {
            // The string is lowercased and trimmed only for the prefix checks. The category lookup
            // below uses the original mime, so that lookup is case-sensitive.
            String mime2 = mime.toLowerCase().trim();
            if (mime2.startsWith("image")) {
                builder.append("Image_");
            } else if (mime2.startsWith("audio")) {
                builder.append("Audio_");
            } else if (mime2.startsWith("video")) {
                builder.append("Video_");
            } else if (mimeToCategory.containsKey(mime)) {
                String category = mimeToCategory.get(mime);
                // The category is appended without an underscore. For example, application/pdf
                // gives "PDF" followed directly by the millisecond timestamp, while image types
                // give "Image_" and then the timestamp.
                builder.append(category);
            } else {
                builder.append("File_");
            }
        }
        builder.append(System.currentTimeMillis());
        return builder.toString();
    }

    @NonNull
    public static String resolveMimeType(@Nullable String initialMime, @Nullable String defaultMime, @Nullable Uri uri, Context context) {
        String mime;
        if (defaultMime == null) {
            defaultMime = "application/octet-stream";
        }
        // The Uri is consulted only when no type was given or the given type is text/uri-list;
        // with a null Uri, such a type is kept as it is.
        if ((initialMime == null || "text/uri-list".equals(initialMime)) && uri != null) {
            mime = getMimeType(uri, context);
        } else {
            mime = initialMime;
        }
        if (mime == null) {
            mime = defaultMime;
        }
        return resolveWildcardMime(mime, uri, context);
    }

    public static String getExtensionForMime(String mime) {
        if (TextUtils.isEmpty(mime)) {
            return null;
        }
        // Null or empty input returns null. Only a missing key falls back to MimeTypeMap; any
        // value stored in the table is returned exactly as stored.
        String result = mimeToExtension.get(mime);
        if (result == null) {
            result = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        }
        return result;
    }

    public static Set<String> getDocumentMimeTypes() {
        // The returned set is unmodifiable, so an add through it throws
        // UnsupportedOperationException.
        return documentMimeTypes;
    }

    public static boolean isArchiveMime(String mime) {
        // The input is lowercased first, so APPLICATION/ZIP matches. isAudioMime, isImageMime and
        // isVideoMime also lowercase, while isVCardMime compares exactly.
        return mime != null && archiveMimeTypes.contains(mime.toLowerCase());
    }

    public static boolean isAudioMime(String mime) {
        return mime != null && mime.toLowerCase().startsWith("audio/");
    }

    public static boolean isImageMime(String mime) {
        return mime != null && mime.toLowerCase().startsWith("image/");
    }

    public static boolean isVCardMime(String mime) {
        return "text/vcard".equals(mime) || "text/x-vcard".equals(mime) || "text/directory;profile=vCard".equals(mime) || "text/directory".equals(mime);
    }

    public static boolean isVideoMime(String mime) {
        return mime != null && mime.toLowerCase().startsWith("video/");
    }

    public static String getMimeTypeForFile(String fileOrUriStr) {
        if (TextUtils.isEmpty(fileOrUriStr)) {
            return "application/octet-stream";
        }
        // The extension is looked up first in extensionToMime and then in MimeTypeMap. An empty
        // result from either counts as not found, and the chain ends at application/octet-stream.
        String extension = StringHelper.getFileExtension(fileOrUriStr);
        String mime = extensionToMime.get(extension);
        if (TextUtils.isEmpty(mime)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (TextUtils.isEmpty(mime)) {
            mime = "application/octet-stream";
        }
        log.info(TextHelpers.concatFour("mimeTypeForFile()::extension=", extension, " mimeType=", mime), null);
        return mime;
    }

    public static String getMimeType(Uri uri, Context context) {
        if (uri == null) {
            return "application/octet-stream";
        }
        String localType = null;
        try {
            // Errors from the content resolver are swallowed so the extension-based lookup still
            // runs. That lookup receives uri.toString(), so the extension is taken from the whole
            // Uri string.
            localType = context.getContentResolver().getType(uri);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(localType)) {
            localType = getMimeTypeForFile(uri.toString());
        }
        if (TextUtils.isEmpty(localType)) {
            localType = "application/octet-stream";
        }
        // The steps above guarantee a non-empty string here, which meets normalizeMime's non-null
        // precondition.
        return normalizeMime(localType);
    }


    public static String resolveWildcardMime(@Nullable String mime, @Nullable Uri uri, @Nullable Context context) {
        // Detection needs both a Uri and a Context; without either, the wildcard is returned
        // unchanged.
        if (!TextUtils.isEmpty(mime) && isWildcardMime(mime) && uri != null && context != null) {
            String detectedMime = getMimeType(uri, context);
            return narrowMime(mime, detectedMime);
        }
        return mime;
    }


    public static String narrowMime(@Nullable String wildcardMime, @Nullable String resolvedMime) {
        if (!TextUtils.isEmpty(wildcardMime) && isWildcardMime(wildcardMime)
                && !TextUtils.isEmpty(resolvedMime) && !isWildcardMime(resolvedMime)) {
            String wildcardPrefix = wildcardMime.substring(0, wildcardMime.length() - 1);
            if (resolvedMime.startsWith(wildcardPrefix)) {
                return resolvedMime;
            }
            if (!resolvedMime.contains("*")) {
                return resolvedMime;
            }
        }
        return wildcardMime;
    }

    public static String normalizeMime(String mimeType) {
        // mimeType must not be null, because equals is called on it directly.
        if (mimeType.equals("application/excel")) {
            return "application/vnd.ms-excel";
        }

        if (mimeType.endsWith("/*")) {
            if (mimeType.startsWith("image")) {
                mimeType = "image/jpeg";
            } else {
                mimeType = "application/octet-stream";
            }
        }
        return mimeType;
    }

    /**
     * Inverts mimeToExtension, so it must be declared after it. When several MIME types share an
     * extension, HashMap iteration order decides which one the final put leaves.
     */
    private static final Map<String, String> extensionToMime = Collections.unmodifiableMap(
            new HashMap<String, String>() {
                {
                    for (String mime : MimeTypes.mimeToExtension.keySet()) {
                        put(MimeTypes.mimeToExtension.get(mime), mime);
                    }
                }
            }
    );
    /**
     * This is the set getDocumentMimeTypes exposes. Because it is a set, the repeated
     * application/vnd.ms-excel add leaves only one entry.
     */
    private static final Set<String> documentMimeTypes = Collections.unmodifiableSet(
            new HashSet<String>() {
                {
                    add("application/pdf");
                    add("application/msword");
                    add("application/doc");
                    add("application/vnd.msword");
                    add("application/winword");
                    add("application/word");
                    add("application/x-msw6");
                    add("application/x-msword");
                    add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    add("appl/text");
                    add("text/plain");
                    add("");
                    add("application/rtf");
                    add("application/vnd.ms-excel");
                    add("application/msexcel");
                    add("application/x-msexcel");
                    add("application/x-ms-excel");
                    add("application/vnd.ms-excel");
                    add("application/x-excel");
                    add("application/x-dos_ms_excel");
                    add("application/xls");
                    add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    add("application/x-xls");
                    add("text/csv");
                    add("text/comma-separated-values");
                    add("application/vnd.ms-powerpoint");
                    add("application/mspowerpoint");
                    add("application/ms-powerpoint");
                    add("application/mspowerpnt");
                    add("application/vnd-mspowerpoint");
                    add("application/powerpoint");
                    add("application/x-powerpoint");
                    add("application/x-mspowerpoint");
                    add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
                }
            }
    );
}
