/*
 * Collects per-note change bundles, grouped by broadcast action, and sends them in pages when
 * flush is called; it also sends single save-result intents and builds view intents for a target
 * app. The three note callbacks all route into queueNoteBundle. It drops notes that
 * isNotPersonalNote flags, builds a Bundle and appends it to pendingBundles under the action.
 * flush then drains every action's list in ordered broadcasts of up to 25 bundles and resets the
 * map to null. reportNoteResult and sendNoteFromDraft skip the queue and broadcast at once through
 * SaveNoteDoneBuilder.
 */
package com.evernote.publicinterface.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.Note;
import com.evernote.enml.MediaUtil;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.SaveNoteDoneBuilder;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import app.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BatchingNoteBroadcaster extends NoteBroadcaster
{
    protected final static TaggedLogger log = new TaggedLogger(BatchingNoteBroadcaster.class.getSimpleName(), null);
    /**
     * Queued bundles keyed by broadcast action string, so updated and uploaded notes travel in
     * separate broadcasts; it is null until the first queueNoteBundle call and again after each
     * flush that found entries.
     */
    HashMap<String, ArrayList<Bundle>> pendingBundles;

    /**
     * Returns true only when there is an account and its helper store says the guid is not in a
     * notebook. A null account, or an exception from the lookup (which is logged), yields false,
     * so the note is treated as reportable.
     */
    private boolean isNotPersonalNote(AbstractAccount acct ,String guid)
    {
        if (acct != null) {
            try {
                if (!acct.getHelperStore().isNoteInNotebook(guid)) {
                    return true;
                }
            } catch(Exception e) {
                log.error("exception while checking if personal note",e);
            }
        }
        return false;
    }

    @Override
    public void onNoteUpdated(String linkedNbGuid, Note note, boolean canEdit)
    {
        final String action = "com.obnevio.voicenote.action.NOTE_UPDATED";
        // A plain update has no previous guid and is queued with update type 1, the value
        // reportNoteResult labels as a new note.
        queueNoteBundle(null, linkedNbGuid, note, 1, canEdit, action);
    }

    @Override
    public void onLinkedNoteUpdated(String oldGuid, String linkedNbGuid, Note note, int noteUpdateType, boolean canEdit)
    {
        final String action = "com.obnevio.voicenote.action.NOTE_UPDATED";
        // Shares the updated-action list with onNoteUpdated, so both kinds of update go out
        // together on the next flush.
        queueNoteBundle(oldGuid, linkedNbGuid, note,noteUpdateType,canEdit, action);
    }

    @Override
    public void onLinkedNoteUploaded(String oldGuid, String linkedNbGuid, Note note, int noteUpdateType, boolean canEdit)
    {
        final String action = "com.obnevio.voicenote.action.NOTE_UPLOADED";
        // Uses a separate action key, so uploads are batched apart from updates.
        queueNoteBundle(oldGuid, linkedNbGuid, note,noteUpdateType, canEdit, action);
    }

    @Override
    public void reportNoteResult(String noteGuid, ContentClass contentClass, String draftAppdataValue, int noteUpdateType, int errorCode) {
        Context context = Evernote.getAppContext();
        // notes outside the personal notebooks are not reported
        if(isNotPersonalNote(AppLocator.accountManager().getActiveAccount(),noteGuid)) {
            return;
        }

        SaveNoteDoneBuilder sndb = new SaveNoteDoneBuilder();
        sndb.withNoteGuid(noteGuid);
        sndb.withNoteType(noteUpdateType);
        sndb.withContentClass(true, contentClass);
        sndb.withNoteAppData(draftAppdataValue);
        sndb.withErrorCode(errorCode);
        Intent i = sndb.getIntent();
        BroadcastUtils.sendEvernoteBroadcast(context, i);

        // Unlisted codes keep the UNKNOWN labels; for example, error code 4 has no case and is
        // reported as ERROR_UNKNOWN.
        String sNoteType = "NOTE_TYPE_UNKNOWN";
        switch(noteUpdateType) {
            case 1: sNoteType = "NOTE_TYPE_NEW_NOTE"; break;
            case 2: sNoteType = "NOTE_TYPE_NOTE_EDIT"; break;
            case 3: sNoteType = "NOTE_TYPE_NOTE_DELETE"; break;
            case 4: sNoteType = "NOTE_TYPE_NOTE_MOVE"; break;
        }
        String sErrorType = "ERROR_UNKNOWN";
        switch(errorCode) {
            case 0: sErrorType = "NO_ERROR"; break;
            case 1: sErrorType = "ERROR_NO_ACCOUNT"; break;
            case 2: sErrorType = "ERROR_INVALID_REQUEST"; break;
            case 3: sErrorType = "ERROR_SD_CARD_NOT_MOUNTED"; break;
            case 5: sErrorType = "ERROR_NOTE_SIZE_TOO_BIG"; break;
            case 6: sErrorType = "ERROR_SD_CARD_FULL"; break;
            case 7: sErrorType = "ERROR_GUID_NOT_FOUND"; break;
            case 8: sErrorType = "ERROR_NOTEBOOK_NOT_WRITEABLE";break;
        }
        // The label joins both names, e.g. update type 2 with error 0 gives
        // "NOTE_TYPE_NOTE_EDIT:NO_ERROR".
        EventTracker2.trackEvent("internal_android_exception", "SNote", sNoteType + ":" + sErrorType, 1L);
    }

    @Override
    public void sendNoteFromDraft(MetaInfo meta, int noteUpdateType)
    {
        Context context = Evernote.getAppContext();
        AbstractAccount account = AppLocator.accountManager().getActiveAccount();
        SaveNoteDoneBuilder sndb = new SaveNoteDoneBuilder();
        sndb.withNoteGuid(meta.getGuid());
        sndb.withTagsChanged(true);
        sndb.withNoteType(noteUpdateType);
        // For notes flagged by isNotPersonalNote the content class is sent as null, but the app
        // data below is still looked up with the meta's own class.
        final ContentClass tempContentClass =isNotPersonalNote(account,meta.getGuid()) ? null : meta.getContentClass();
        sndb.withContentClass(true, tempContentClass);
        sndb.withNoteAppData(meta.getAppDataValue(meta.getContentClass().getValue()));
        sndb.withUpdatedMs(meta.getUpdated());

        Intent i = sndb.getIntent();
        BroadcastUtils.sendEvernoteBroadcast(context, i);
    }

    @Override
    public Intent createIntent(Context context, ArrayList<Uri> attachments, Uri noteUri, String draftAppdataValue)
    {
        // The base intent already carries the attachments; re-putting them here is skipped when
        // attachments is null.
        Intent i = super.createIntent(context, attachments,noteUri,draftAppdataValue);
        if(attachments != null) {
            i.putExtra(Intent.EXTRA_STREAM, attachments);
        }

        // app data is "<json length>:<json>..."; the note id is stored under "e"
        String appDataEvernoteId = null;
        if (!TextUtils.isEmpty(draftAppdataValue)) {
            appDataEvernoteId = null;
            if(!TextUtils.isEmpty(draftAppdataValue)) {
                // Example: "11:{"e":"abc"}rest" gives a delimiter at index 2 and a length of 11,
                // so the substring from 3 to 14 is {"e":"abc"} and the id is "abc". A non-numeric
                // prefix leaves the length at -1 and nothing is parsed.
                int delimeterIdx = draftAppdataValue.indexOf(":");
                int jsonLength = -1;
                if (delimeterIdx != -1) {
                    String jsonLengthString = draftAppdataValue.substring(0, delimeterIdx);
                    try {
                        jsonLength = Integer.parseInt(jsonLengthString);
                    } catch (NumberFormatException nfe) {
                    }
                    if (jsonLength > 0) {
                        try {
                            // A length past the end of the string, invalid JSON or a missing "e"
                            // key all throw here; the exception is swallowed and no evernote_id
                            // extra is added.
                            String jsonString = draftAppdataValue.substring(delimeterIdx + 1, delimeterIdx + 1 + jsonLength);
                            JSONObject o = new JSONObject(jsonString);
                            appDataEvernoteId = o.getString("e");
                        } catch(Exception e) {
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(appDataEvernoteId)) {
            i.putExtra("evernote_id", appDataEvernoteId);
        }
        return i;
    }

    @Override
    public void flush()
    {
        // Each action's list is split into pages. For example, 60 queued bundles go out as three
        // ordered broadcasts of 25, 25 and 10.
        if(pendingBundles != null && !pendingBundles.isEmpty()) {
            for (String action : pendingBundles.keySet()) {
                ArrayList<Bundle> bundleList = pendingBundles.get(action);
                if(!bundleList.isEmpty()) {
                    // bundles are sent in pages of 25
                    ArrayList<Bundle> sendList = new ArrayList<Bundle>(25);
                    for (int i = 0; i < bundleList.size(); i++) {
                        if (sendList.size() < 25) {
                            sendList.add(bundleList.get(i));
                        }
                        // The last index forces a send, so a final partial page is not left
                        // behind.
                        if (sendList.size() == 25 || i == bundleList.size() - 1) {
                            log.debug("sendNotesModifiedBroadcast()::mBundleList.size()=" + bundleList.size(), null);
                            Context context = Evernote.getAppContext();
                            Intent intent = new Intent(action);
                            intent.putParcelableArrayListExtra("bundle_list", sendList);
                            // The target ContentClass writes into each intent before it is sent.
                            this.getTargetApp().putInIntent(intent);
                            BroadcastUtils.sendOrderedEvernoteBroadcast(context, intent);
                            sendList.clear();
                        }
                    }
                }
            }
            // Resetting to null discards everything just sent, so the next queueNoteBundle call
            // starts a fresh map.
            pendingBundles = null;
        }
    }

    public void queueNoteBundle(String oldGuid, String linkedNbGuid, Note note, int noteUpdateType, boolean isLinkedNbEditable, String action)
    {
        // The same active account is used both for the personal-note filter and for the app-data
        // and image lookups below.
        AbstractAccount account = AppLocator.accountManager().getActiveAccount();
        // only personal notes are queued
        if(isNotPersonalNote(account,note.getGuid())) {
            return;
        }
        log.debug("appendNoteAdded()lnbGuid=" + linkedNbGuid + "::note guid=" + note.getGuid(), null);
        Evernote.getAppContext();

        Bundle b = new Bundle();
        b.putString("guid", note.getGuid());
        b.putString("title", note.getTitle());
        b.putInt("usn", note.getUpdateSequenceNum());
        b.putInt("note_type", noteUpdateType);
        // Timestamps are added only when the note has them set, so receivers must treat these keys
        // as optional.
        if (note.isSetUpdated()) {
            b.putLong("updated_ms", note.getUpdated());
        }
        if (note.isSetCreated()) {
            b.putLong("created_ms", note.getCreated());
        }
        if (note.isSetDeleted()) {
            b.putLong("deleted_ms", note.getDeleted());
        }
        // deleted notes carry no content details
        if (noteUpdateType != 3) {
            b.putString("old_guid", oldGuid);
            b.putString("title", note.getTitle());
            b.putString("linked_notebook_guid", linkedNbGuid);
            b.putString("hash", MediaUtil.bytesToHex(note.getContentHash()));
            b.putBoolean("is_editable", isLinkedNbEditable);
            if (account != null) {
                // The second argument is true whenever a linked-notebook guid was given; the
                // app-data value is then chosen by the note's content class.
                Map<String, String> appDataMap = account.getHelperStore().getAppDataMap(note.getGuid(), linkedNbGuid != null);
                if(appDataMap != null)
                    b.putString("NOTEAPPDATA_VALUE", appDataMap.get(note.getAttributes().getContentClass()));
                ArrayList<Uri> uris = account.getHelperStore().getImageHashUris(note.getGuid(), (linkedNbGuid != null));
                b.putParcelableArrayList(Intent.EXTRA_STREAM, uris);
            }
        }

        // Maps and lists are created lazily, so an action gets an entry only once a bundle is
        // queued for it.
        if(pendingBundles == null) {
            pendingBundles = new HashMap<String, ArrayList<Bundle>>();
        }

        if (pendingBundles.get(action) == null) {
            pendingBundles.put(action, new ArrayList<Bundle>());
        }

        pendingBundles.get(action).add(b);
    }
}
