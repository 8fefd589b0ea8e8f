/*
 * Creates a draft for a note not yet stored. The constructors validate the notebook, assign or
 * generate a guid, fill MetaInfo with user, source application, source and restrictions, and then
 * refresh the note state. loadContent, holding an editing lock on the guid, opens the content up
 * to three times: to confirm it is simple rich text, to collect resource hashes, and to keep its
 * full text. getEnmlReader supplies each reader and tries a second way of opening when the first
 * throws.
 */
package com.evernote.note.composer.draft;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.db.repo.VelviTraDao;
import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AbstractAccount;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.enml.EnmlConverter;
import com.evernote.note.composer.richtext.EnmlEditabilityChecker;
import com.evernote.publicinterface.broadcast.BroadcastKeys;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.render.EvernoteStoreUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DraftNewNote extends Draft {

    protected static final TaggedLogger LOG4 = TaggedLogger.forClass(DraftNewNote.class);

    public DraftNewNote(Context context, String guid, String notebookGuid, boolean asTask, boolean forEdit, DraftHandler draftHandler, AbstractAccount account) throws Exception {
        // This constructor delegates with no feature and no broadcast.
        this(context, guid, notebookGuid, asTask, forEdit, draftHandler, account, null);
    }

    public DraftNewNote(Context context, String guid, String notebookGuid, boolean asTask, boolean forEdit, DraftHandler draftHandler, AbstractAccount account, String feature) throws Exception {
        this(context, guid, notebookGuid, asTask, forEdit, draftHandler, account, feature, false);
    }

    public DraftNewNote(Context context, String guid, String notebookGuid, boolean asTask, boolean forEdit, DraftHandler draftHandler, AbstractAccount account, String feature, boolean isBroadcast) throws Exception {
        super(context, notebookGuid, asTask, forEdit, draftHandler, account, feature, isBroadcast);

        // This check runs only after the superclass constructor has already received the notebook
        // guid. A null or empty one throws here.
        if (TextUtils.isEmpty(notebookGuid)) throw new IllegalArgumentException("notebook not set");
        // Only a null guid is replaced by a fresh UUID. An empty string passes through and fails
        // the next check.
        if (guid == null) {
            guid = Evernote.newUuid();
        }
        if (TextUtils.isEmpty(guid)) throw new NullPointerException("cannot generate new guid");
        TextHelpers.logConcat("DraftNewN::started::", guid, LOG4, null);

        this.newNote = true;
        // Simple rich text is assumed until loadContent checks the actual content.
        this.simpleRichText = true;

        this.metaInfo.setGuid(guid);
        this.metaInfo.setUserId(account);
        this.metaInfo.setSourceApplication("obnevio.voicenote.android");

        this.noteCreated = false;
        // Starting with an empty list means resources is never null, even when loadContent finds
        // no hashes.
        this.resources = new ArrayList<DraftResource>();
        if (isBroadcast) {
            this.metaInfo.setSource(BroadcastKeys.BROADCAST_SOURCE);
        } else {
            this.metaInfo.setSource("mobile.android");
        }

        // This applies the same rule as the database writer: a non-owner, or no answer from
        // isOwner, marks the note restricted with 1.
        if (!TextUtils.isEmpty(this.feature)) {
            if (!(Boolean) new VelviTraDao().isOwner(this.feature).blockingFirst(Boolean.FALSE)) {
                this.metaInfo.setNoteRestrictions(1);
            }
        }

        // Note state is refreshed only after guid, source and restrictions are all set.
        this.refreshNoteState();
    }

    @Override
    public void loadContent() throws IOException {
        String guid = this.metaInfo.getGuid();
        Reader reader = null;

        try {
            // The lock is released in finally, so it is freed even when the editability check
            // throws.
            EditingSessionManager.getInstance().lockEditing(guid);
            EnmlConverter converter = new EnmlConverter();

            reader = getEnmlReader();

            if (reader != null) {
                // Only a reader that opens can change the flag. With no reader, the flag keeps its
                // earlier value.
                this.simpleRichText = EnmlEditabilityChecker.isEditable(reader, null);
            }
            if (!isSimpleRichText()) {
                throw new IllegalArgumentException("this draft can only handle simple rich text");
            }

            // A failure to close is ignored. Setting reader to null stops finally from closing it
            // again.
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (Exception e) {
            }

            // reopen the content to collect the resource hashes
            reader = this.getEnmlReader();

            List<String> hashes = null;
            if (reader != null) {
                hashes = converter.readList(reader);
            }

            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (Exception e) {
            }

            // With no reader there are no hashes, so resources keeps its previous list and
            // plainText is not set.
            if (hashes != null) {
                this.resources = ClientUtils.queryDraftResources(account, guid, isLinked(), hashes, new CursorConverter() {
                    @Override
                    @Nullable
                    public Object convert(@NonNull Cursor cursor) {
                        // Each resource row becomes a DraftResource: the raw hash, the mime type,
                        // and a URI built from the user id, the linked flag, the note guid and the
                        // hash in hex.
                        byte[] hash = cursor.getBlob(cursor.getColumnIndex("hash"));
                        String hashHex = EvernoteStoreUtils.toHexString(hash);
                        String mime = cursor.getString(cursor.getColumnIndex("mime"));
                        Uri resourceUri = EInkGlHelper.noteResourceUri(DraftNewNote.this.account.getUserId(), isLinked(), guid, hashHex);
                        return new DraftResource(resourceUri, hash, mime);
                    }
                });

                if (this.isSimpleRichText()) {
                    reader = this.getEnmlReader();
                    if (reader != null) {
                        // The reader is drained in 2048-character chunks until read returns -1.
                        // Zero-length reads append nothing, and plainText receives the text
                        // exactly as read.
                        char[] buffer = new char[2048];
                        int read = -1;
                        StringBuilder builder = new StringBuilder();

                        while((read = reader.read(buffer)) >= 0) {
                            if (read > 0) {
                                builder.append(buffer, 0, read);
                            }
                        }

                        this.plainText = builder.toString();
                    }
                }
            }
        } finally {
            // Any reader left open by an exception is closed before the guid is unlocked.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            EditingSessionManager.getInstance().unlockEditing(guid);
        }

    }

    /**
     * Returns null when both attempts throw, after logging each error. Callers treat null as
     * having no content.
     */
    private Reader getEnmlReader() {
        Reader reader = null;

        try {
            reader = this.openContentReader(true);
        } catch (Exception e) {
            LOG4.e("DraftNewNote::getEnmlReader() got an exception: " + e, null);

            try {
                reader = this.openContentReader(false);
            } catch (Exception inner) {
                LOG4.e("DraftNewNote::getEnmlReader() inner got an exception: " + inner, null);
            }
        }

        return reader;
    }

    /**
     * Replaces the source set by the constructor. The source application value is left unchanged.
     */
    public void setSourceApp(String app) {
        this.metaInfo.setSource(app);
    }
}
