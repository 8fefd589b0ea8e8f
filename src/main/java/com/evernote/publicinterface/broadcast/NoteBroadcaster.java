package com.evernote.publicinterface.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.account.Note;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.Draft.ConflictResponse;

import java.util.ArrayList;

/**
 * Base for senders that tell companion apps about note changes. Every hook does nothing unless a
 * subclass overrides it.
 */
public abstract class NoteBroadcaster
{
    /**
     * Flushes every known sender. The getInstance calls may return null when a target app is
     * absent, so nulls are skipped.
     */
    public synchronized static void flushAll()
    {
        final NoteBroadcaster[] handlers = new NoteBroadcaster[3];
        handlers[0] = SamsungNoteContentClass.getInstance();
        handlers[1] = QMemoPlusIntentSender.getInstance();
        handlers[2] = ExampleIntentSender.getInstance();

        for(NoteBroadcaster n : handlers) {
            if(n != null) {
                n.flush();
            }
        }
    }

    @Deprecated
    public synchronized static NoteBroadcaster fromKey(String key)
    {
        ContentClass c = ContentClass.fromString(key);
        return c.getHandler();
    }

    /**
     * The MIME type is built from the target's ContentClass, giving "application/<class>". The
     * note URI is the intent's data, which the read permission lets the receiver open; the
     * attachment URIs go in EXTRA_STREAM.
     */
    public Intent createIntent(Context context, ArrayList<Uri> attachments, Uri noteUri, String draftAppdataValue)
    {
        Intent i = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(noteUri, "application/" + getTargetApp())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
                .putExtra("NOTEAPPDATA_VALUE", draftAppdataValue);
        return i;
    }

    public void onNoteUpdated(String linkedNbGuid, Note note, boolean canEdit)
    {
        //default no action
    }

    public void onLinkedNoteUpdated(String oldGuid, String linkedNbGuid, Note note, int noteUpdateType, boolean isLinkedNbEditable)
    {
        //default no action
    }

    public void onLinkedNoteUploaded(String oldGuid, String linkedNbGuid, Note note, int noteUpdateType, boolean isLinkedNbEditable)
    {
        //default no action
    }

    public void reportNoteResult(String noteGuid, ContentClass contentClass, String draftAppdataValue, int noteUpdateType, int errorCode)
    {
        //default no action
    }

    public void sendNoteFromDraft(MetaInfo meta, int noteUpdateType)
    {
        //default no action
    }

    /**
     * Stays false unless a subclass overrides it.
     */
    public boolean isAvailable()
    {
        return false;
    }

    public abstract ConflictResponse getDraftConflictPolicy();

    public abstract ContentClass getTargetApp();

    public void flush()
    {
        return; //default empty.
    }
}
