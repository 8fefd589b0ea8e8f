/*
 * Tracks which message attachments have been seen, using static lists and flags that every caller
 * shares, and looks up details for newly seen ones. checkForNewAttachments compares the account's
 * current attachment list with the previous one and records the difference in newAttachments. It
 * passes only the first new entry to loadAttachmentInfo, which fills in titles, notebook guids and
 * linked state from the messages content provider, the helper store and the linked provider. Being
 * static synchronized, the check runs one caller at a time on the class lock.
 */
package com.evernote.messaging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.Query;
import com.evernote.client.AbstractAccount;
import com.evernote.message.AttachmentType;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.CursorRow;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachmentLoader {

    /**
     * Attachments seen on the previous check; the whole list is replaced at the end of each
     * checkForNewAttachments call.
     */
    public static List<MessageUtil.AttachmentInfo> knownAttachments = new ArrayList<>();
    public static List<MessageUtil.AttachmentInfo> newAttachments = new ArrayList<>();
    public static boolean hasNewAttachments = false;
    public static boolean syncing = false;

    protected static final TaggedLogger LOG;

    static {
        String simpleName = MessageAttachmentLoader.class.getSimpleName();
        LOG = app.text.TextHelpers.createWithTag(simpleName, "tag", simpleName, null);
    }

    // Fills in the details of the note or notebook the attachment points to
    @WorkerThread
    private static void loadAttachmentInfo(@NonNull AbstractAccount account, @NonNull MessageUtil.AttachmentInfo info) {
        // Any failure, whether from the query or from the helper store, is logged and leaves info
        // with whatever fields were already set.
        try {
            Context context = Evernote.getAppContext();
            // Reads the type and guid columns from the attachments URI built from info.messageId;
            // only the returned row, if any, is used.
            Query query = (Query.ContentQuery) Query.forUri(NoteProviderUris.Messages.messages.buildUpon()
                    .appendPath(Long.toString(info.messageId)).appendPath("attachments").build())
                    .setProjection("type", "guid");
            CursorRow row = (CursorRow) query.execute(context.getContentResolver())
                    .convert(CursorRow.CONVERTER).orNull();
            if (row != null) {
                info.type = row.getInt(0);
                if (info.type == AttachmentType.NOTE.getValue()) {
                    String guid = row.getString(1);
                    boolean linked = account.getHelperStore().isLinkedNote(guid);
                    info.noteGuid = guid;
                    info.linked = linked;
                    info.title = account.getHelperStore().getTitle(guid, linked);
                    info.notebookGuid = linked ? account.getHelperStore().getNotebookGuid(guid, true) : account.getHelperStore().getNotebookGuid(guid, false);
                    info.notebookName = account.getLinkedProvider().getNotebookNameOrShareName(info.notebookGuid, linked);
                    if (linked) {
                        info.linkedGuid = account.getHelperStore().getLinkedGuid(guid);
                    }
                } else {
                    // For non-note types the guid is looked up as a notebook; a non-null linked
                    // notebook guid marks it linked and replaces guid, so notebookGuid and the
                    // title come from the linked notebook.
                    String guid = row.getString(1);
                    String notebookGuid = account.getLinkedProvider().findLinkedNotebookGuid(guid);
                    info.linked = notebookGuid != null;
                    if (info.linked) {
                        info.linkedGuid = account.getLinkedProvider().getLinkedGuid(guid);
                        guid = notebookGuid;
                    }
                    info.notebookGuid = guid;
                    info.title = account.getLinkedProvider().getNotebookNameOrShareName(info.notebookGuid, info.linked);
                }
            }
        } catch (Exception ex) {
            LOG.error(app.text.TextHelpers.newBuilderWith("unable to get message attachment information ").append(ex.getMessage()).toString(),
                    null);
        }
    }

    // Only the first of the new attachments gets its details loaded
    public static synchronized void checkForNewAttachments(AbstractAccount account) {
        syncing = true;
        List<MessageUtil.AttachmentInfo> idList = account.getMessageUtil().getAttachments();
        // With no attachments nothing can be new, and the known list is emptied so every later
        // attachment counts as new.
        if (idList == null || idList.isEmpty()) {
            hasNewAttachments = false;
            knownAttachments.clear();
            return;
        }
        // removeAll relies on AttachmentInfo.equals. For example, current [A, B, C] against known
        // [A, B] leaves [C], so hasNewAttachments becomes true, only C is loaded, and known
        // becomes [A, B, C].
        List<MessageUtil.AttachmentInfo> newList = new ArrayList<>(idList);
        newList.removeAll(knownAttachments);
        newAttachments.clear();
        newAttachments.addAll(newList);
        if (newList.size() > 0) {
            hasNewAttachments = true;
            loadAttachmentInfo(account, newList.get(0));
        } else {
            hasNewAttachments = false;
        }
        knownAttachments.clear();
        knownAttachments.addAll(idList);
    }

}
