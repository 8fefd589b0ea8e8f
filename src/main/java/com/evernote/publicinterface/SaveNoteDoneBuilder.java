/*
 * Builds one save-note-done broadcast intent by adding extras through chained calls, each
 * returning the same builder. Most setters skip their extra for a null, empty, zero or false
 * value, so a receiver sees only what was set; the linked, tags-changed and title-changed flags,
 * note type and updated time are written whenever their method is called. getIntent returns the
 * live intent, so later calls still change what the caller holds.
 */
package com.evernote.publicinterface;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.util.AppLocator;

public class SaveNoteDoneBuilder {

    private Intent intent = new Intent("com.obnevio.voicenote.action.SAVE_NOTE_DONE");

    public SaveNoteDoneBuilder withNoteAppData(String noteAppData) {
        if (noteAppData != null) {
            intent.putExtra("NOTEAPPDATA_VALUE", noteAppData);
        }
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * clearFlag true puts a non-null, non-EMPTY content class into the intent. clearFlag false
     * drops it in release builds and throws IllegalArgumentException in debug builds. Null or
     * EMPTY is ignored whatever clearFlag is.
     */
    public SaveNoteDoneBuilder withContentClass(boolean clearFlag, ContentClass contentClass) {
        if (contentClass != null && !contentClass.equals(ContentClass.EMPTY)) {
            if(clearFlag) {
                contentClass.putInIntent(intent);
            } else if (AppLocator.features().isDebugBuild()){
                throw new IllegalArgumentException("Do not pass in content class as an extra to SAVE_NOTE_DONE. Otherwise third party apps will incorrectly listen to this broadcast.");
            }
        }
        return this;
    }

    public SaveNoteDoneBuilder withErrorCode(int errorCode) {
        // Zero adds no extra, so a receiver finds error_code only for non-zero codes.
        if (errorCode != 0) {
            intent.putExtra("error_code", errorCode);
        }
        return this;
    }

    public SaveNoteDoneBuilder withNoteGuid(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            // The same guid goes under both note_guid and guid; an empty or null guid adds
            // neither.
            intent.putExtra("note_guid", guid);
            intent.putExtra("guid", guid);
        }
        return this;
    }

    public SaveNoteDoneBuilder withLinkedFlag(boolean linkedFlag) {
        intent.putExtra("is_linked_flag", linkedFlag);
        return this;
    }

    public SaveNoteDoneBuilder withReminderChanged(boolean visible) {
        // Only true is written; false leaves reminder_changed absent rather than false.
        if (visible) {
            intent.putExtra("reminder_changed", true);
        }
        return this;
    }

    public SaveNoteDoneBuilder withTagsChanged(boolean visible) {
        intent.putExtra("EXTRA_TAGS_CHANGED", visible);
        return this;
    }

    public SaveNoteDoneBuilder withTitleChanged(boolean visible) {
        intent.putExtra("EXTRA_TITLE_CHANGED", visible);
        return this;
    }

    public SaveNoteDoneBuilder withLinkedNotebookGuid(String linkedNotebookGuid) {
        if (linkedNotebookGuid != null) {
            intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
        }
        return this;
    }

    public SaveNoteDoneBuilder withNoteType(int noteType) {
        intent.putExtra("note_type", noteType);
        return this;
    }

    public SaveNoteDoneBuilder withOldGuid(String oldGuid) {
        if (!TextUtils.isEmpty(oldGuid)) {
            intent.putExtra("old_guid", oldGuid);
        }
        return this;
    }

    public SaveNoteDoneBuilder withUpdatedMs(long updatedMs) {
        intent.putExtra("updated_ms", updatedMs);
        return this;
    }

    /**
     * Adds an extra to inform the receiver which account the save done receiver represents.
     */
    public SaveNoteDoneBuilder withAccount(@Nullable AbstractAccount account) {
        if (account != null) {
            AppLocator.accountManager().putAccountInIntent(intent, account);
        }
        return this;
    }
}
