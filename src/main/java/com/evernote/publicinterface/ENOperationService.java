package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.DraftNewNote;

/**
 * Note operations that other parts of the app hand over as a background job ("ENOperationJob"):
 * the job's extras are read as the intent of the action in "EXTRA_ACTION" (text, title, an
 * attachment in EXTRA_STREAM), and a new note is saved from them in the signed-in account.
 */
public class ENOperationService {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ENOperationService.class);

    public static final String TAG = "ENOperationJob";

    private ENOperationService() {
    }

    /** Saves the note that the intent describes in its account; false when it can't be saved. */
    public static boolean createNote(Context context, Intent intent) {
        IntentDraftParser parser = new IntentDraftParser(context);
        ShapeResult shape = parser.parseIntent(intent);
        if (parser.getAccountStatus() != 0) {
            LOG.warn("createNote - no account", null);
            return false;
        }
        int status = parser.validateDraft(shape, null);
        if (status != 0) {
            LOG.warn("createNote - the note can't be saved, status " + status, null);
            return false;
        }
        try {
            new DraftNewNote(context, null, shape.notebookGuid, false, false, new IntentDraft(shape) {
            }, parser.account).requestSave(true, false, null, false);
            return true;
        } catch (Exception e) {
            LOG.error("createNote - failed", e);
            return false;
        }
    }

    public static class ENOperationJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            PersistableBundleCompat extras = params.getExtras();
            String action = extras.getString("EXTRA_ACTION", null);
            if (action == null) {
                return Result.FAILURE;
            }
            Intent intent = new Intent(action);
            intent.putExtra("FROM_THIRD_PARTY_APP", extras.getBoolean("FROM_THIRD_PARTY_APP", false));
            String title = extras.getString(Intent.EXTRA_TITLE, null);
            if (title != null) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            String text = extras.getString(Intent.EXTRA_TEXT, null);
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            String stream = extras.getString(Intent.EXTRA_STREAM, null);
            if (stream != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stream));
            }
            return createNote(getContext(), intent) ? Result.SUCCESS : Result.FAILURE;
        }
    }
}
