/*
 * Gets, stores and sizes preview bitmaps for notes, and picks which of a note's resources should
 * stand for it. getThumbnail first asks ProviderUtils for a bitmap. If there is none, it may fill
 * in the usn, mime type and resource guid from the snippets table, chooses a session for a linked
 * notebook, a single-note share or the plain account, and calls createOrDownloadBitmap. That
 * method either renders a cached video or QMemo resource, or downloads thumbnail bytes from the
 * service. It then hands them to SyncService.saveThumbnail and may broadcast completion, after
 * which getThumbnail scales the bitmap. selectThumbnailCandidate ranks resources by mime type, and
 * the remaining helpers read the stored thumbnail usn, test mime types and supply an SQL filter.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.edam.type.LazyMap;
import com.evernote.account.SharedNotebook;
import com.evernote.account.NoteResource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.media.ThumbnailLoader;
import app.text.TextHelpers;
import app.util.BroadcastUtils;
import com.obnevio.voicenote.R;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * A set of utility functions for dealing with note thumbnails
 */
public class NoteThumbnails {
    /**
     * Shared by every method here; it is built once in the static block, tagged with the class's
     * simple name.
     */
    protected static final TaggedLogger LOG;

    static {
        String simpleName = NoteThumbnails.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Produces the bitmap for one note from one of two sources and saves it through SyncService.
     * It returns null when the mime type is unsupported, when no cached resource could be
     * rendered, when free space is below the threshold, or when the corruption flag is set.
     * Otherwise it returns the bitmap held in the saved ThumbnailInfo, which may be null if the
     * download gave no decodable data.
     */
    public static Bitmap createOrDownloadBitmap(Context context, AbstractAccount account, BaseSession session, String noteGuid, boolean isLinked, String mimeTypeParam, String resourceGuid, int usn, boolean sendEvent) throws Exception {
        // Check right away if we know what the mime type is or not
        String mimeType = mimeTypeParam;
        // Rejects unsupported types before any database, disk or network work is done.
        if (!isThumbnailMimeType(mimeType)) {
            return null;
        }

        ThumbnailInfo info = null;
        byte[] noteThumbnailData = null;
        Bitmap bitmap = null;

        // determines size of note thumbnail
        int size = getThumbnailSize(context, false);

        // Decides, together with the mime type, whether the thumbnail is rendered locally rather
        // than downloaded.
        boolean isQMemo;

        // Any Throwable from the content class lookup is treated as "not QMemo", so a failed
        // lookup only sends the note down the download path.
        try {
            final String key = account.getHelperStore().getContentClass(noteGuid, isLinked);
            final ContentClass cc = ContentClass.fromString(key);
            isQMemo = cc.equals(ContentClass.QMEMO);
        } catch (Throwable error) {
            LOG.error("failed to fetch content class", null);
            isQMemo = false;
        }

        // Video and QMemo thumbnails are extracted from the cached resource itself
        if (mimeType != null && (mimeType.startsWith("video") || isQMemo)) {
            Cursor c = null;
            try {
                // Get the notes resources and lets see if we have something to display
                Uri uri;
                if (isLinked) {
                    uri = NoteProviderUris.LinkedResources.linkedResources;
                } else {
                    uri = NoteProviderUris.Resources.resources;
                }
                // Only resources already cached on the device are considered. Column 0 is read as
                // the resource guid and column 1 as its mime.
                c = account.getNotebookProvider().query(uri, new String[]{"guid", "mime"},
                        "cached = '1' AND note_guid = ?",
                        new String[]{noteGuid}, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        // Needs a whole-string match, ignoring case, rather than the prefix match
                        // used elsewhere, so "video/mp4" does not match "video/3gpp".
                        if (mimeType.equalsIgnoreCase(c.getString(1))) {
                            Uri resourceUri = uri.buildUpon().appendEncodedPath(c.getString(0)).build();
                            try {
                                // The note is locked for editing while its resource is read, and
                                // the finally block releases the lock even if the loader throws.
                                EditingSessionManager.getInstance().lockEditing(noteGuid);
                                bitmap = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, resourceUri, 1, size, size);
                                if (bitmap == null) {
                                    LOG.warn("Couldn't create a video thumbnail, probably a format Android doesn't support yet", null);
                                } else {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // The rendered frame is re-encoded as JPEG at quality 80, so
                                    // that there are bytes to store alongside the bitmap.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                    noteThumbnailData = stream.toByteArray();
                                    // Stops at the first matching resource that renders. A null
                                    // result falls through to the next cursor row instead.
                                    break;
                                }
                            } finally {
                                EditingSessionManager.getInstance().unlockEditing(noteGuid);
                            }
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                LOG.error("createOrDownloadBitmap()", e);
                // Any failure while querying or rendering returns null, and nothing is saved.
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // No matching cached resource, or none that rendered: nothing is saved or broadcast.
            if (bitmap == null) {
                return null;
            }

        } else {
            // calculate where we have space left.
            long storageAvailable;
            // A preference picks which storage volume is measured for free space.
            if (Prefs.getPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
                storageAvailable = SystemUtils.getInternalAvailableBytes();
            } else {
                storageAvailable = SystemUtils.getExternalAvailableBytes();
            }

            // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes. A negative reading skips the
            // check and lets the download go ahead.
            if ((storageAvailable >= 0) && (storageAvailable < 100 * 1024 * 1024)) {
                LOG.debug("cannot download thumbnails, space threshold not met:" + storageAvailable, null);
                return null;
            } else {
                // check if db is corrupted when createOrDownloadBitmap
                if (Prefs.getPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_DB_CORRUPTED", false) == true) {
                    // When the thumbnail database has been flagged as corrupted, downloads stop
                    // until the flag is cleared.
                    LOG.debug("WE HAVE CORRUPTED THUMBNAIL DB MEMORY MAP", null);
                    return null;
                } else {
                    // Otherwise yes we have a mimeType so lets download it
                    if (!TextUtils.isEmpty(resourceGuid)) {
                        // A known resource guid asks for that resource's thumbnail; otherwise the
                        // note-level snippet thumbnail is requested. Both use the size computed
                        // above.
                        noteThumbnailData = session.getSnippetResourceThumbnail(resourceGuid, size, true);
                    } else {
                        noteThumbnailData = session.getSnippetThumbnail(noteGuid, size);
                    }

                    // create bitmap
                    if (noteThumbnailData != null) {
                        // ensure Bitmap uses RGB565 constructor (make configurable?)
                        // other possibility RGB_8888.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving
                        // memory, at the cost of alpha and colour depth.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeByteArray(noteThumbnailData, 0, noteThumbnailData.length, options);
                        if (bitmap == null) {
                            LOG.error("*** Thumbnail data from server cannot be decoded ***", null);
                        }
                    } else {
                        LOG.error("*** Thumbnail data from server is null ****", null);
                    }
                }
            }
        }

        // create thumbnail info object with mime type and the tuple.
        info = new ThumbnailInfo(mimeType, bitmap, noteThumbnailData);

        // save the thumbnail data into the thumbnail cache file if everything all goes well.
        boolean ret = false;
        try {
            // Runs for both branches. Here info.data is either the JPEG made from the local
            // resource or the raw server bytes.
            ret = SyncService.saveThumbnail(account, noteGuid, isLinked, usn, info);
        } catch (Exception e) {
            LOG.error("Unable to save thumbnail data", e);
            // A save failure still returns the bitmap to the caller, but no broadcast is sent.
            return info.bitmap;
        }

        // The broadcast goes out only when the save reports success and the caller asked for an
        // event. It is ordered and carries the note guid and account info.
        if (ret && sendEvent) {
            // send broadcast with noteguid as the extra
            Intent i = new Intent("com.obnevio.voicenote.action.THUMBNAIL_DONE");
            i.putExtra("note_guid", noteGuid);
            AppLocator.accountManager().putAccountInfo(i, account);
            BroadcastUtils.sendOrderedEvernoteBroadcast(context, i);
        }

        return info.bitmap;
    }

    public static int getThumbnailSize(Context context, boolean isTablet) {
        // TabletDetector.isTablet2() wins over the isTablet argument, which only matters when it
        // is false. getDimension returns float pixels and the cast truncates, so 120.75 becomes
        // 120.
        return (int) (TabletDetector.isTablet2() ? context.getResources().getDimension(R.dimen.snippet_grid_height) : (isTablet ? context.getResources().getDimension(R.dimen.snippet_height) : context.getResources().getDimension(R.dimen.snippet_photo_only_width)));
    }

    // finds a thumbnail and resizes it based on the width and height.
    public static Bitmap getThumbnail(Context context, String guid, boolean isLinked, int width, int height, String mimeType, String resourceGuid, int usn, boolean checkV4Server, AbstractAccount account) {
        Bitmap bitmap = null;
        // A download is attempted only when ProviderUtils returns no bitmap.
        bitmap = ProviderUtils.getThumbnail(guid, account);

        if (bitmap == null) {
            // A usn of -1 or a null mime type means the caller doesn't know them, so they are read
            // from the snippets table.
            if (usn == -1 || mimeType == null) {
                Cursor c = null;
                try {
                    // Matches the snippet row for this guid whose snippets_table.usn is "0" and
                    // whose mime type is set. The first row's values replace the usn, mime type
                    // and resource guid passed in.
                    c = account.getNotebookProvider().query(NoteProviderUris.Snippets.snippets, queryColumns,
                            "snippets_table.usn =?  AND snippets_table.note_guid =?  AND mime_type IS NOT NULL",
                            new String[]{"0", guid}, null);
                    if (c != null && c.moveToFirst()) {
                        usn = c.getInt(0);
                        mimeType = c.getString(1);
                        resourceGuid = c.getString(2);
                    }
                } catch (Exception e) {
                    // A failed lookup is only logged, and the values passed in are used.
                    LOG.error("getThumbnail()::", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            if (mimeType == null) {
                TextHelpers.concatDetail(
                        "getThumbnail() - mimeType is null; aborting and returning null ",
                        guid, LOG, null);
                return null;
            }

            // create the thumbnail
            try {
                final EvernoteSession session = EvernoteService
                        .getSession2(context, account.getSessionInfo());
                BaseSession thumbnailSession = session;
                if (isLinked) {
                    // A linked note needs the session of its shared notebook. If the notebook
                    // cannot be found, null is returned without a download.
                    SharedNotebook notebook = account.getNotebookProvider().fetchNotebookForLinkedNote(guid);
                    if (notebook == null) {
                        return null;
                    }
                    thumbnailSession = session.getLinkedNotebookSession(context, notebook);
                } else if (account.getHelperStore().isSingleNoteShare(guid)) {
                    // A note shared on its own is fetched through a session scoped to that single
                    // note.
                    thumbnailSession = session.getSingleSessionWithNoteIfSingleNoteShare(guid);
                }
                // checkV4Server is passed as sendEvent, so it decides whether the completion
                // broadcast is sent.
                bitmap = createOrDownloadBitmap(context, account, thumbnailSession, guid,
                        isLinked, mimeType, resourceGuid, usn, checkV4Server);
            } catch (Exception ex) {
                // On any failure the bitmap stays null, and the method returns null.
                LOG.error("Error downloading thumbnail " + ex, ex);
            }
        }

        Bitmap result = null;
        if (bitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            boolean scale = false;

            // Scaling needs both dimensions to be positive; otherwise the bitmap keeps its own
            // size. For example, 200x150 asked for at 100x100 is scaled to exactly 100x100, and
            // the aspect ratio is not kept.
            if ((width > 0) && (height > 0)) // ensure valid scale request
            {
                // assign width and height options.
                options.outHeight = height;
                options.outWidth = width;
                if ((width != bitmap.getWidth()) || (height != bitmap.getHeight())) {
                    scale = true;
                } else {
                    scale = false;
                }
            } else // do not scale
            {
                options.outWidth = bitmap.getWidth();
                options.outHeight = bitmap.getHeight();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                scale = false;
            }

            if (scale) {
                // create scaled bitmap
                try {
                    // filter=false uses nearest-neighbour sampling, which is faster but rougher
                    // than bilinear.
                    result = Bitmap.createScaledBitmap(bitmap, width, height, false);
                } catch (OutOfMemoryError e) {
                    LOG.error("couldn't create scaled thumbnail", e);
                    // Running out of memory while scaling gives null rather than the unscaled
                    // bitmap.
                    return null;
                }
                if (result != null) {
                    bitmap = result;
                    result = null;
                }
            }
        }

        return bitmap;
    }

    /**
     * The mime type comes from the widget snippet for the note. The resource guid starts as null,
     * so it is only set if the snippet lookup in getThumbnail finds a row.
     */
    public static Bitmap getDefaultThumbnail(Context context, String guid, boolean isLinked, boolean checkV4Server, AbstractAccount account) {
        // Width and height of 0 mean no scaling. A usn of -1 forces the snippet lookup in
        // getThumbnail.
        return getThumbnail(context, guid, isLinked, 0, 0, WidgetUtils.getSnippet(account, isLinked, guid).mimeType, null, -1, checkV4Server, account);
    }

    /**
     * Carries one thumbnail from createOrDownloadBitmap into SyncService.saveThumbnail: its mime
     * type, the decoded bitmap and the encoded bytes.
     */
    public static class ThumbnailInfo {
        public String mimeType;
        public Bitmap bitmap;
        public byte[] data;

        public ThumbnailInfo(String type, Bitmap tnbitmap, byte[] tndata) {
            mimeType = type;
            bitmap = tnbitmap;
            data = tndata;
        }

        @Override
        public String toString() {
            StringBuilder bld = TextHelpers.newBuilderWith("ThumbnailInfo type=")
                    .append(mimeType)
                    .append(" bitmap = ")
                    .append(bitmap)
                    .append(" len =");
            // Prints -1 when there is no data at all, so that case can be told apart from an empty
            // array (length 0).
            bld.append(this.data == null ? -1 : this.data.length);
            return bld.toString();
        }
    }

    /**
     * The result of selectThumbnailCandidate. Priority comes from the mime type, and postItFlag is
     * 1 only when a postit resource was chosen.
     */
    public static class ThumbnailCandidate {
        public String mimeType = null;
        public int rank = 0;
        public int priority = 0;  // big number is better
        public String guid;
        public int postItFlag;

        public ThumbnailCandidate() {
        }

        /**
         * Copying keeps the chosen candidate separate from tempCandidate, which the loop reuses
         * and overwrites for every resource.
         */
        public ThumbnailCandidate(ThumbnailCandidate copy) {
            this.mimeType = copy.mimeType;
            this.rank = copy.rank;
            this.priority = copy.priority;
            this.guid = copy.guid;
            this.postItFlag = copy.postItFlag;
        }
    }

    /**
     * Column order matters: getThumbnail reads these by index as usn, mime, then resource guid.
     */
    public static final String[] queryColumns = new String[]{
            "notes.usn",
            "snippets_table.mime_type",
            "snippets_table.res_guid"
    };

    /**
     * Walks the resources and keeps the one with the highest priority: video 100, audio 11, Skitch
     * PDF 10, image 9, PDF 8, ink 7, anything else 1. For [image/png 800x600, audio/mpeg] the
     * image scores 9, then the audio scores 11 and replaces it. A postit resource ends the walk at
     * once and wins. The result is null for a null iterator, or when only resources without a mime
     * type remain.
     */
    public static ThumbnailCandidate selectThumbnailCandidate(String sourceUrl, Iterator<NoteResource> iterator) {
        if (iterator == null) {
            return null;
        }

        ThumbnailCandidate candidate = new ThumbnailCandidate();
        ThumbnailCandidate tempCandidate = new ThumbnailCandidate();

        while (iterator.hasNext()) {
            NoteResource resource = iterator.next();

            String mimeType;
            boolean isImage;
            // Holds the raw mime until it is lower-cased with Locale.ENGLISH, so locale-specific
            // case rules cannot change the prefix checks.
            String lowerCaseMime = resource.getMime();

            if (TextUtils.isEmpty(lowerCaseMime)) {
                // A missing mime becomes "none" and scores 1. If it ends up the best candidate,
                // the final check turns the result into null.
                mimeType = "none";
                isImage = false;
            } else {
                lowerCaseMime = lowerCaseMime.toLowerCase(Locale.ENGLISH);
                mimeType = lowerCaseMime.trim();
                isImage = mimeType.startsWith("image");

                // Never select any image < 75 x 75 as thumbnail.
                if (isImage && (resource.getHeight() < 75 || resource.getWidth() < 75)) {
                    // Small images are dropped entirely; for example, 100x60 is skipped because 60
                    // < 75.
                    continue;
                }
            }

            // Don't bother continuing if we already have a video and the current mime type is not an image
            if (candidate.priority == 100 && !isImage) {
                // Once a video (100) is held, only images are still examined. Their score of 9
                // cannot beat it, but a postit image can still take over.
                continue;
            }

            boolean postit = false;
            if (resource.isSetAttributes()) {
                ResourceAttributes attributes = resource.getAttributes();
                if (attributes != null && attributes.isSetApplicationData()) {
                    LazyMap applicationData = attributes.getApplicationData();
                    if (applicationData != null) {
                        Set<String> keys = applicationData.getKeysOnly();
                        // A resource counts as a postit when its application data has a "postit"
                        // key.
                        if (keys != null && keys.contains("postit")) {
                            postit = true;
                        }
                    }
                }
            }

            if (!postit) {

                // PDFs from Skitch get their own type
                if (sourceUrl != null && "evernote.skitch.pdf".equals(sourceUrl) && "application/pdf".equals(mimeType)) {
                    mimeType = "skitch/pdf";
                }

                tempCandidate.mimeType = mimeType;
                // Reset here because tempCandidate keeps its fields from the previous resource.
                tempCandidate.priority = 0;

                if (mimeType.startsWith("video")) {
                    tempCandidate.priority = 100;
                } else if (mimeType.startsWith("audio")) {
                    tempCandidate.priority = 11;
                } else if (mimeType.startsWith("skitch/pdf")) {
                    tempCandidate.priority = 10;
                } else if (mimeType.startsWith("image")) {
                    tempCandidate.priority = 9;
                } else if (mimeType.startsWith("application/pdf")) {
                    tempCandidate.priority = 8;
                } else if (mimeType.startsWith("application/vnd.evernote.ink")) {
                    tempCandidate.priority = 7;
                } else {
                    tempCandidate.priority = 1;
                }

                // Only a strictly higher priority replaces the held candidate, so among equals the
                // earliest resource stays unless a higher rank is present.
                if (tempCandidate.priority > candidate.priority) {
                    candidate = new ThumbnailCandidate(tempCandidate);
                } else if (candidate.priority <= tempCandidate.priority && tempCandidate.rank > candidate.rank) {
                    candidate = new ThumbnailCandidate(tempCandidate);
                }
            } else {

                // Select "postit" as thumbnail mime
                candidate.mimeType = "image";
                // The held candidate is changed in place with the postit's guid. The break means
                // any later resources are never looked at.
                candidate.priority = 0;
                candidate.guid = resource.getGuid();
                candidate.postItFlag = 1;

                break;
            }
        }

        // Catches both an empty list and a list where only "none" entries scored.
        if (TextUtils.isEmpty(candidate.mimeType) || "none".equals(candidate.mimeType)) {
            return null;
        }

        return candidate;
    }

    /**
     * @return the USN of the thumbnail currently in the database for a given noteGuid
     */
    public static int getThumbnailUsn(@NonNull AbstractAccount account, String noteGuid) {
        // Gives -1 when there is no row or the query fails, the same value getThumbnail treats as
        // an unknown usn. Only the first matching row is read.
        int foundUsn = -1;
        Cursor c = null;
        try {
            c = account.getNotebookProvider()
                    .query(NoteProviderUris.Snippets.snippets, new String[]{"usn"},
                            "note_guid =? ", new String[]{noteGuid},
                            null);
            if (c != null && c.moveToFirst()) {
                foundUsn = c.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("getThumbnailUSN()", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return foundUsn;
    }

    /**
     * Compares each later mime type to the first one using case-sensitive equals. [image/png,
     * image/jpeg] gives true; a single resource, an empty list or a null iterator gives false. If
     * the first mime is null, the next resource becomes the baseline.
     */
    public static boolean hasMixedMimeTypes(Iterator<NoteResource> iterResources) {
        if (iterResources == null) {
            return false;
        }

        String mimeType = null;

        while (iterResources.hasNext()) {
            NoteResource resource = iterResources.next();

            // Set mime type from first resource
            if (mimeType == null) {
                mimeType = resource.getMime();
                continue;
            }

            // If additional resources differ mime type, break
            if (!mimeType.equals(resource.getMime())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses prefix matching, so a value such as "image/png" is accepted when any entry of
     * NoteProviderUris.supportedMimeTypes is a prefix of it. Null or empty values give false.
     */
    public static boolean isThumbnailMimeType(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            for (String type : NoteProviderUris.supportedMimeTypes) {
                if (mimeType.startsWith(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getMimeTypeFilterSql() {
        // Wrapped in parentheses with a trailing space so it can be joined with AND into a larger
        // WHERE clause. Each LIKE pattern is a prefix match, and SQLite's LIKE ignores ASCII case
        // by default.
        return "( mime_type Like 'image%' OR mime_type Like 'video%' OR mime_type Like 'application/pdf%' OR mime_type Like 'application/vnd.evernote.ink%') ";
    }
}
