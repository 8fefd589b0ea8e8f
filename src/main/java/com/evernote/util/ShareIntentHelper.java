/*
 * Collects the shared URIs and their MIME types from an incoming Intent. getShareItems tries its
 * sources in a fixed order and stops at the first one that yields items: ClipData, then the
 * EXTRA_STREAM list, then the intent data, then a single EXTRA_STREAM. It also offers helpers that
 * read a Parcelable with a non-null fallback, and a check of an intent's explicit target class.
 */
package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareIntentHelper {

    protected static final TaggedLogger log = TextHelpers.createWithMarker(ShareIntentHelper.class.getSimpleName(), "tag", ShareIntentHelper.class.getSimpleName(), null);

    /**
     * Add only if uri is not null. Resolve the mime type.
     */
    private static void addUriAndMime(final Context context,
                                      final List<ShareItem> items,
                                      final String intentMime, final Uri uri) {

        // Null inputs add nothing and log nothing, so the later fallbacks in getShareItems can
        // pass a null data or stream URI and the list simply stays empty.
        if (uri == null || context == null || items == null) {
            return;
        }

        log.info("****** getUriAndMimes(): Intent received to share uri: " + uri, null);

        ShareItem item = new ShareItem();
        item.uri = uri;
        // The wildcard-aware resolution comes first. The device lookup from the URI alone is used
        // only when that resolution returns null.
        item.mimeType = MimeTypes.resolveWildcardMime(intentMime, uri, context);
        if (item.mimeType == null) {
            item.mimeType = DeviceHelper.getUriMimeType(item.uri);
        }

        items.add(item);

    }
    
    /**
     * Gets a parcelable from an Intent, but falls back to the given default object if the parcel is missing.
     */
    @NonNull
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name, @NonNull T defaultObject) {
        Bundle extras = intent.getExtras();
        // The default is returned only when the intent has no extras or the named entry is
        // missing. A null default throws NullPointerException in those cases.
        return extras == null ? Objects.requireNonNull(defaultObject) : getParcelableOrDefault(extras, name, defaultObject);
    }
    
    /**
     * Gets a parcelable from a Bundle, but falls back to the given default object if the parcel is missing.
     */
    @NonNull
    public static <T extends Parcelable> T getParcelableOrDefault(Bundle extras, String name, @NonNull T defaultObject) {
        T parcelableObject = extras.getParcelable(name);

        return parcelableObject != null ? parcelableObject : Objects.requireNonNull(defaultObject);
    }

    public static class ShareItem {
        public Uri uri;
        public String mimeType;
    }

    public static List<ShareItem> getShareItems(Intent intent) {
        
        // When the app context is null, the ClipData and stream sources are skipped, and
        // addUriAndMime ignores the data URI, so the result is empty.
        Context psis = Evernote.getAppContext();
        List<ShareItem> rv = new ArrayList<>();
        ErrorReporter.canUseAnalytics();

        if (intent != null && psis != null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                log.debug("appendUrisFromClipData(): Extracted clip data with item count:"+clipData.getItemCount(),null);
                ClipDescription cd = clipData.getDescription();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ShareItem item = new ShareItem();
                    item.uri = clipData.getItemAt(i).getUri();
                    // The item was just created, so its mimeType is still null here. The
                    // resolution therefore works from the intent type and the URI, as it does for
                    // the stream list below.
                    item.mimeType = MimeTypes.resolveMimeType(item.mimeType, intent.getType(), item.uri, psis);
                    // Falls back to the clip description's MIME type at the same index only when
                    // one exists. For example, with 3 items and 1 description type, items 1 and 2
                    // keep an empty type.
                    if (TextUtils.isEmpty(item.mimeType) && (cd != null) && (i < cd.getMimeTypeCount())) {
                        item.mimeType = cd.getMimeType(i);
                    }
                    rv.add(item);
                }
            }
        }

        // The stream list is read only when ClipData supplied nothing, and only for
        // ACTION_SEND_MULTIPLE or the create-note action.
        if (rv.isEmpty() && intent != null && psis != null) {
            String action = intent.getAction();
            if (intent.hasExtra(Intent.EXTRA_STREAM)
                    && (Intent.ACTION_SEND_MULTIPLE.equals(action)
                        || "com.obnevio.voicenote.action.CREATE_NEW_NOTE".equals(action))) {
                ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Uri uri : list) {
                    ShareItem item = new ShareItem();
                    item.uri = uri;
                    item.mimeType = MimeTypes.resolveMimeType(null, intent.getType(), uri, psis);
                    rv.add(item);
                }
            }
        }

        if (rv.isEmpty()) {
            log.info("****** getUriAndMimes(): No files attached from lists.", null);
            if(intent!=null) {
                Uri d = intent.getData();
                addUriAndMime(psis, rv, intent.getType(), d);
            }
        }

        // Reaching this point means the data URI was null. The single stream extra is read only
        // for ACTION_SEND. For any other action, streamUri stays null and nothing is added.
        if (rv.isEmpty()) {
            log.info("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.", null);
            Uri streamUri = null;
            if (intent != null && psis != null) {
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                addUriAndMime(psis, rv, intent.getType(), streamUri);
            }
        }

        return rv;
    }

    public static boolean isIntentClassEqual(Intent intent, Class clazz){

        if( intent == null ){
            log.warn("isIntentClassEqualToClass - the intent param is null; returning false", null);
            return false;
        }

        // Only intents with an explicit component can match, so an implicit intent always returns
        // false.
        final ComponentName component = intent.getComponent();

        if( component == null ){
            log.warn("isIntentClassEqualToClass - intent.getComponent() returned null; returning false", null);
            return false;
        }

        // Compares the fully qualified class name, so a class with the same simple name in another
        // package does not match.
        return TextUtils.equals(component.getClassName(), clazz.getName());

    }
}
