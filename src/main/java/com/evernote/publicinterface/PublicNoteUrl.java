/*
 * Parses https share links of the form shown in the block comment into their guid, token and shard
 * id, and derives a note store uri on the same host. fromString and fromUri go through a ten-entry
 * LruCache whose create hook calls isValidUri, so an invalid uri yields null and a valid one is
 * parsed once while it stays cached. isNotInDatabase checks the account's local store and records
 * its answer in cachedEmpty, which the Parcelable methods carry along with the parsed fields.
 */
package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.weburl.WebUrls;

import java.util.List;

/*
    A public note URL looks like this:
    https://<host>/shard/<shard id>/sh/<note guid>/<token>

    That link will give you
        - a shard id
        - a note guid
        - an auth token

    From the shard id, a note store URI on the same host is put together.
    This code is just meant to be a simple parser for the public note URL that puts together the various components
 */

public class PublicNoteUrl implements Parcelable {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(PublicNoteUrl.class);

    /**
     * The null check matters because LruCache.get rejects a null key with an exception.
     */
    public static PublicNoteUrl fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        return CACHE.get(uri);
    }

    /**
     * isEmpty covers both null and the empty string; any other text is parsed and then validated
     * through fromUri.
     */
    public static PublicNoteUrl fromString(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        return fromUri(uri);
    }

    /**
     * Pattern that matches URIs we know how to parse
     */
    public static boolean isValidUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (!WebUrls.isTrustedUri(uri)) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!"https".equals(scheme)) {
            return false;
        }
        List<String> pathSegments = uri.getPathSegments();
        // The path must be exactly shard/<id>/sh/<guid>/<token>. E.g. /shard/s1/sh/g/t passes,
        // while /shard/s1/sh/g or a path with one more trailing segment fails.
        if (pathSegments.size() != 5) {
            return false;
        }
        String shardIdPrefix = pathSegments.get(0);
        if (!shardIdPrefix.equals("shard")) {
            return false;
        }
        String sharePrefix = pathSegments.get(2);
        if (!sharePrefix.equals("sh")) {
            return false;
        }
        return true;
    }

    //--------------------------- CONTENT --------------------------------------------------------------------

    protected PublicNoteUrl(Uri uri) {
        // The index reads assume the five-segment shape that isValidUri checks; the cache calls
        // this constructor only after that check.
        List<String> pathSegments = uri.getPathSegments();
        this.uri = uri;
        this.guid = pathSegments.get(3);
        this.token = pathSegments.get(4);
        this.shardId = pathSegments.get(1);
        this.notestoreUri = uri.buildUpon().path(pathSegments.get(0)).appendPath(pathSegments.get(1)).appendPath("notestore").build();
    }

    /**
     * Holds up to ten parsed urls keyed by uri. When create returns null for an invalid uri,
     * LruCache stores nothing and get returns null, so such a uri is validated again on every
     * lookup.
     */
    private static final LruCache<Uri, PublicNoteUrl> CACHE = new LruCache<Uri, PublicNoteUrl>(10) {
        @Override
        protected PublicNoteUrl create(Uri key) {
            return isValidUri(key) ? new PublicNoteUrl(key) : null;
        }
    };

    private final Uri uri;
    private final String guid;
    private final String token;
    private final String shardId;
    private final Uri notestoreUri;
    private Boolean cachedEmpty;

    public String getGuid() {
        return guid;
    }

    public String getToken() {
        return token;
    }

    public Uri getNotestoreUri() {
        return notestoreUri;
    }

    public String getShardId() {
        return shardId;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Returns false when lookupNoteId gives a negative id; otherwise it is true only if the stored
     * public share url for the guid is empty. A read failure is logged and leaves false. Every
     * call overwrites cachedEmpty with the result.
     */
    public boolean isNotInDatabase(@NonNull AbstractAccount account) {
        boolean ret = false;

        if (account.getHelperStore().lookupNoteId(guid) < 0) {
            ret = false;
        } else {
            try {
                ret = TextUtils.isEmpty(account.getSyncHelper().getPublicSharedNoteUrl(guid));
            } catch (Exception e) {
                LOG.error("Could not read value from db", e);
            }
        }

        cachedEmpty = ret;
        return cachedEmpty;
    }

    //--------------------------- PARCELABLE --------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.guid);
        dest.writeString(this.token);
        dest.writeString(this.shardId);
        dest.writeParcelable(this.notestoreUri, flags);
        // cachedEmpty goes out as one byte, so null and false both become 0 and come back as
        // false. The Parcel constructor must read the fields in this same order.
        dest.writeByte((byte) (Boolean.TRUE.equals(this.cachedEmpty) ? 1 : 0));
    }

    protected PublicNoteUrl(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.guid = in.readString();
        this.token = in.readString();
        this.shardId = in.readString();
        this.notestoreUri = in.readParcelable(Uri.class.getClassLoader());
        this.cachedEmpty = 1 == in.readByte();
    }

    public static final Creator<PublicNoteUrl> CREATOR = new Creator<PublicNoteUrl>() {
        @Override
        public PublicNoteUrl createFromParcel(Parcel source) {
            return new PublicNoteUrl(source);
        }

        @Override
        public PublicNoteUrl[] newArray(int size) {
            return new PublicNoteUrl[size];
        }
    };

}
