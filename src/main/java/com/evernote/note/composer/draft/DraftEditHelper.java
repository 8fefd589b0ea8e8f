/*
 * Applies one edit to the local draft of a single note, identified by its guid, linked notebook
 * guid and linked flag. Each edit method builds a fresh DraftNote wired to the shared listener,
 * changes it and saves it. The listener copies any error text reported to it into errorMessage,
 * and the method then turns non-empty text into an IOException. The static helpers resolve a
 * DraftResource from a resource uri or a guid through the account's notebook provider.
 * replaceResource chains that lookup into a new helper's replaceResourceInNote. Apart from
 * updateNoteMetadata, the edit methods mark the helper as saved, so one instance serves one such
 * edit.
 */
package com.evernote.note.composer.draft;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.note.composer.NoteSizeExceededException;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.account.Note;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Performs one-off edits on the draft of a single note: appending or replacing resources,
 * updating metadata and updating checkboxes.
 */
public class DraftEditHelper {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(DraftEditHelper.class);

    private AppAccountInfo account = null;
    /**
     * Holds the last error text passed to the listener's update. Each edit method throws an
     * IOException carrying it when it is non-empty after saving.
     */
    protected String errorMessage = null;
    protected DraftNote editor = null;
    /**
     * Set by the first appendResource2, replaceResourceInNote or updateCheckBoxes call. Any later
     * call to these on the same instance throws IOException.
     */
    private boolean saved = false;
    /**
     * Returned as-is by the listener's getDraftResources and may be null.
     */
    protected ArrayList<DraftResource> resources = null;
    private String noteGuid;
    private String linkedNotebookGuid;
    private boolean linked;

    /**
     * Callback handed to every DraftNote built here. It records errors, declines conflict
     * resolution and reports the draft as syncable and complete. It serves content from the
     * current editor and from the resources field; the other hooks do nothing.
     */
    private DraftHandler listener = new DefaultDraftHandler() {

        @Override
        public void update(String errorMessage, String operation, boolean isIntermediate) {
            // Only the error text is kept, and each call overwrites the previous one, including
            // with null.
            DraftEditHelper.this.errorMessage = errorMessage;
        }

        @Override
        public Draft.ConflictResponse resolveConflict(Note remoteNote) {
            return Draft.ConflictResponse.NO_RESPONSE;
        }

        @Override
        public void reset() {
        }

        @Override
        public boolean isSyncable() {
            return true;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public void setSyncNeeded(boolean syncNeeded) {
        }

        @Override
        public void attach(MetaInfo metaInfo) {
        }

        @Override
        public void detach(MetaInfo metaInfo) {
        }

        @Override
        public String readEnml() {
            // Reads the editor field, so this must only be reached after an edit method has
            // assigned it. It returns the editor's plain text, or null when there is none.
            String s = editor.plainText;
            if (s != null) {
                return s;
            } else {

                return null;
            }
        }

        @Override
        public List<String> getTags() {
            return null;
        }

        @Override
        public List<DraftResource> getDraftResources() {
            if (resources != null) {
                return resources;
            } else {

                return null;
            }
        }

        @Override
        public Uri getDraftUri() {
            return null;
        }
    };

    /**
     * @param noteGuid
     * @param linkedNotebookGuid
     * @param isLinked
     * @param account
     * @throws Exception
     */
    public DraftEditHelper(String noteGuid, String linkedNotebookGuid, boolean isLinked, AppAccountInfo account)
            throws Exception {
        this.noteGuid = noteGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.linked = isLinked;
        this.account = account;
    }

    /**
     * Loads the DraftResource identified by the given uri.
     *
     * @param resourceUri
     * @return
     */
    public static DraftResource loadResource(Uri resourceUri, boolean isLinked) throws Exception {
        // Resolves a resource uri to a DraftResource. When the type segment contains "resources",
        // hash, mime and length come from the provider row of the account for the uri's user id.
        // Otherwise the hash is decoded from the hex in path segment 3, mime stays null and length
        // stays 0.
        int userId = NoteProviderUris.parseUserId(resourceUri);

        // uris without a user id hold the type and id in the first two path segments
        String resourceSubTypePath = "";
        String resuideOrResguid = "";
        if (userId == -1) {
            resourceSubTypePath = resourceUri.getPathSegments().get(0);
            resuideOrResguid = resourceUri.getPathSegments().get(1);
        } else {
            resourceSubTypePath = resourceUri.getPathSegments().get(2);
            resuideOrResguid = resourceUri.getPathSegments().get(3);
        }
        byte[] hash = null;
        String mime = null;
        long length = 0;
        Cursor cursor = null;
        try {
            // The id segment is appended to the linked or personal resources content uri to
            // address a single provider row.
            Uri resourceUri2 = isLinked ? NoteProviderUris.LinkedResources.CONTENT_URI.buildUpon().appendPath(resuideOrResguid).build() :
                        NoteProviderUris.Resources.CONTENT_URI.buildUpon().appendPath(resuideOrResguid).build();
            // If no account matches the user id, the cursor and hash stay null, so an old-style
            // uri then ends in the IOException below.
            AbstractAccount acct1 = AppLocator.accountManager().getAccountForUserId(userId);
            boolean oldStyleResourcesUri = resourceSubTypePath.contains("resources");
            if (oldStyleResourcesUri) {
                LOG.debug("processing old style resources uri", null);
                cursor = acct1 == null ? null : acct1.getNotebookProvider().query(resourceUri2,
                        new String[]{"hash", "mime", "length"}, null, null, null);
                // Only the first row is used; an empty result leaves hash null.
                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                    length = cursor.getLong(2);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (hash == null && resourceSubTypePath.contains("resources")) {
            // old style uri whose resource was not found
            throw new IOException();
        }

        // Path segment 3 must then hold the hash as hex. This holds even for a uri without a user
        // id, where the id was read from segment 1.
        if (hash == null) {
            String hexHash = resourceUri.getPathSegments().get(3);
            LOG.debug("pulling hash from uri - got: " + hexHash, null);
            hash = EvernoteStoreUtils.hexToBytes(hexHash);
        }
        DraftResource res = new DraftResource(resourceUri, hash, mime);

        // restore length
        res.length = length;
        return res;
    }


    /**
     * Finds the resource with the given guid in the account's resources.
     *
     * @param account,  which account to use
     * @param resguid,  resource global id
     * @param isLinked, true if it's from a linked notebook
     */
    public static DraftResource findResource(AbstractAccount account, String resguid,
                                             boolean isLinked) {
        // Looks up the first row whose guid equals resguid in the linked or personal resources
        // table. The guid is quoted with sqlEscapeString, so quotes inside it stay within the SQL
        // literal. A found resource gets a uri built from the account's user id, the linked flag,
        // its note guid and its hex hash. Null is returned when no row matches.
        Cursor cursor = null;
        try {
            if (isLinked) {
                cursor = account.getNotebookProvider().query(
                        NoteProviderUris.LinkedResources.CONTENT_URI,
                        null,
                        "guid=" + DatabaseUtils.sqlEscapeString(resguid),
                        null,
                        null);
            } else {
                cursor = account.getNotebookProvider().query(
                        NoteProviderUris.Resources.CONTENT_URI,
                        null,
                        "guid=" + DatabaseUtils.sqlEscapeString(resguid),
                        null,
                        null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                DraftResource mResource = new DraftResource(cursor, isLinked);
                Uri resourceUri = EInkGlHelper.noteResourceUri(account.getUserId(), isLinked,
                        mResource.noteGuid, mResource.getHashHex());
                mResource.setUri(resourceUri);
                return mResource;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Replaces the resource at srcUri in the note with the one at resultUri.
     *
     * @param noteGuid
     * @param linkedNotebookGuid
     * @param srcUri
     * @param resultUri
     * @param isLinked
     * @param activity
     * @param account
     * @return the new resource uri
     */
    public static String replaceResource(String noteGuid, String linkedNotebookGuid, Uri srcUri, Uri resultUri, boolean isLinked,
                                          Activity activity, AppAccountInfo account) throws Exception {
        LOG.debug("replaceResource()::noteGuid=" + noteGuid + "::srcUri=" + srcUri + "::resultUri=" + resultUri, null);
        // Resolves srcUri with the same steps as loadResource. It then asks a new helper for this
        // note to swap that resource for the one at resultUri.
        int userId = NoteProviderUris.parseUserId(srcUri);

        String resourceSubTypePath = "";
        String resuideOrResguid = "";
        if (userId == -1) {
            resourceSubTypePath = srcUri.getPathSegments().get(0);
            resuideOrResguid = srcUri.getPathSegments().get(1);
        } else {
            resourceSubTypePath = srcUri.getPathSegments().get(2);
            resuideOrResguid = srcUri.getPathSegments().get(3);
        }
        byte[] hash = null;
        String mime = null;
        long length = 0;
        Cursor cursor = null;
        try {
            Uri resourceUri2 = isLinked ? NoteProviderUris.LinkedResources.CONTENT_URI.buildUpon().appendPath(resuideOrResguid).build() :
                    NoteProviderUris.Resources.CONTENT_URI.buildUpon().appendPath(resuideOrResguid).build();
            AbstractAccount acct1 = AppLocator.accountManager().getAccountForUserId(userId);
            boolean oldStyleResourcesUri = resourceSubTypePath.contains("resources");
            if (oldStyleResourcesUri) {
                LOG.debug("processing old style resources uri", null);
                cursor = acct1 == null ? null : acct1.getNotebookProvider().query(resourceUri2,
                        new String[]{"hash", "mime", "length"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                    length = cursor.getLong(2);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (hash == null && resourceSubTypePath.contains("resources")) {
            // old style uri whose resource was not found
            throw new IOException();
        }

        if (hash == null) {
            String hexHash = srcUri.getPathSegments().get(3);
            LOG.debug("pulling hash from uri - got: " + hexHash, null);
            hash = EvernoteStoreUtils.hexToBytes(hexHash);
        }
        DraftResource origRes = new DraftResource(srcUri, hash, mime);

        // restore length
        origRes.length = length;

        // The replacement is described here only by its uri, with hash and mime null.
        DraftResource destRes = new DraftResource(resultUri, null, null);
        // A fresh helper is used because each instance accepts only one saving edit.
        String newUri = new DraftEditHelper(noteGuid, linkedNotebookGuid, isLinked, account)
                .replaceResourceInNote(activity, origRes, destRes, account);
        TextHelpers.logConcatError("swap resource - got a newResourceUri: ", newUri, LOG, null);
        return newUri;
    }

    /**
     * Resets the digest first, so bytes fed to md earlier do not mix into the result. It then
     * hashes the UTF-8 bytes of s and returns them as hex. MessageDigest is not thread-safe, so a
     * shared md must not be used concurrently.
     */
    public static String computeHash(String s, MessageDigest md) throws NoSuchAlgorithmException {
        md.reset();
        return EvernoteStoreUtils.bytesToHex(md.digest(EvernoteStoreUtils.utf8Bytes(s)), false);
    }

    public void appendResource2(Context activity, DraftResource resource, long entitlementForTheseAttachments, boolean isUpgradeable) throws Exception {
        LOG.debug("appendResource()::resource=" + resource, null);
        // A new DraftNote is built on every call, before the saved check, from the helper's note
        // identity and the listener.
        editor = new DraftNote(activity, noteGuid, linkedNotebookGuid, linked, 1, listener, account.getAccount());
        if (saved) {
            throw new IOException();
        }
        // The size check runs only for a positive entitlement. Example: size 20000000, entitlement
        // 6000000 and max 25000000 give 26000000, which is more than the max. That throws
        // NoteSizeLimitException when upgradeable and NoteSizeExceededException otherwise, each
        // with the log text as message.
        if (entitlementForTheseAttachments > 0) {
            long size = editor.getTotalResourceSize();
            long allowedSize = account.getNoteSizeMax();
            StringBuilder sbLog = new StringBuilder();
            sbLog.append("current notesize:").append(size).append(" required:").append(size + entitlementForTheseAttachments)
                    .append(" maxAllowed:").append(allowedSize).append(" isUpgradeable:").append(isUpgradeable);
            if (allowedSize < size + entitlementForTheseAttachments) {
                if (isUpgradeable) {
                    throw new NoteSizeLimitException(sbLog.toString());
                } else {
                    throw new NoteSizeExceededException(sbLog.toString());
                }
            }
        }
        editor.appendResource(activity, resource);
        // The listener's update may record errorMessage during this save; it is checked only after
        // saved is set.
        editor.saveNow(activity, true, true);
        // this is a one off draft. Closed now.
        saved = true;
        // saved stays true even when the save reported an error, so the instance cannot be reused
        // to retry.
        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }
    }

    public String replaceResourceInNote(Context activity, DraftResource origRes, DraftResource destRes, AppAccountInfo account) throws Exception {
        // The DraftNote is opened with the helper's own account, while the account parameter is
        // passed on to replaceResource. The method returns the uri reported by that call.
        LOG.debug("replaceResource()::origRes=" + origRes + "::destRes=" + destRes, null);
        editor = new DraftNote(activity, noteGuid, linkedNotebookGuid, linked, 1, listener, this.account.getAccount());
        if (saved) {
            throw new IOException();
        }
        String newUri = editor.replaceResource(activity, origRes, destRes, account);
        editor.saveNow(activity, true, true);
        // this is a one off draft. Closed now.
        saved = true;
        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }
        return newUri;
    }

    public void updateNoteMetadata(Context activity, String key, String url) throws Exception {
        // Unlike the other edits, this one neither checks nor sets saved and saves with
        // saveIntermediateInternal instead of saveNow. It can therefore be repeated on one
        // instance.
        editor = new DraftNote(activity, noteGuid, linkedNotebookGuid, linked, 0, listener, account.getAccount());
        editor.metaInfo.putAppData(key, url);
        editor.saveIntermediateInternal(activity, true, true, false, null);
        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }
    }

    public void updateCheckBoxes(Context activity, AbstractAccount conflictDestAcct, int[] checkBoxIdx, boolean[] checked, boolean createConflictingNote) throws Exception {
        LOG.debug("updateCheckBox() :: createConflictNote:" + createConflictingNote, null);
        // Maps each checkbox index to its new state. checked must be at least as long as
        // checkBoxIdx, or an ArrayIndexOutOfBoundsException is thrown. For repeated indices the
        // last value wins: indices {2, 2} with {true, false} give 2 -> false.
        HashMap<Integer, Boolean> updates = new HashMap<Integer, Boolean>();

        for (int i = 0, n = checkBoxIdx.length; i < n; i++) {
            updates.put(checkBoxIdx[i], checked[i]);
        }
        editor = new DraftNote(activity, noteGuid, linkedNotebookGuid, linked, 1, listener, account.getAccount());
        if (saved) {
            throw new IOException();
        }
        editor.replaceChecklists(updates);
        // With createConflictingNote, the draft is copied to a new note in conflictDestAcct and a
        // sync is requested, and the edited draft is not saved with saveNow. Otherwise it is saved
        // in place.
        if (createConflictingNote) {
            DraftNote.copyDraftToNewNote(activity, conflictDestAcct, noteGuid, linkedNotebookGuid, linked);
            SyncService.requestSync(activity, null,"DraftEditHelper::updateCheckBox with conflict note");
        } else {
            editor.saveNow(activity, true, true);
        }
        // this is a one off draft. Closed now.
        saved = true;
        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }
    }
}
