/*
 * Holds per-operation boolean flags and integer session values and copies them to and from a
 * Bundle, each field under its own fixed key. fromBundle and toBundle use the same key list, so a
 * round trip keeps every value. A key renamed in only one of them would read back as the default.
 * A null argument to either method yields null.
 */
package com.evernote.ui.helper;

import android.os.Bundle;

public class Permissions {

    /**
     * Each boolean is stored under a key starting with SI_NO_ and reads as false when that key is
     * absent.
     */
    public boolean noRead;
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noEmail;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noExpungeNote;
    /**
     * Stored under the SI_NO_SET_IS_ACTIVE key in both directions.
     */
    public boolean noDelete;
    public boolean noSetNotebook;
    public boolean noSetTags;
    public boolean noSetNoteAttributes;
    public boolean noGetNoteVersion;
    /**
     * Each int uses its flag's key with an _S suffix and reads as 0 when absent.
     */
    public int readSession;
    public int updateTitleSession;
    public int updateContentSession;
    public int emailSession;
    public int shareSession;
    public int sharePubliclySession;
    public int expungeNoteSession;
    /**
     * Paired with SI_NO_SET_IS_ACTIVE_S, matching the key used for noDelete.
     */
    public int deleteSession;
    public int setNotebookSession;
    public int setTagsSession;
    public int setNoteAttributesSession;
    public int getNoteVersionSession;

    public static Permissions fromBundle(Bundle bundle) {
        if (bundle != null) {
            // Missing keys take the defaults given here, so an empty Bundle yields an object with
            // every flag false and every session 0.
            Permissions permissions = new Permissions();
            permissions.noRead = bundle.getBoolean("SI_NO_READ", false);
            permissions.noUpdateTitle = bundle.getBoolean("SI_NO_UPDATE_TITLE", false);
            permissions.noUpdateContent = bundle.getBoolean("SI_NO_UPDATE_CONTENT", false);
            permissions.noEmail = bundle.getBoolean("SI_NO_EMAIL", false);
            permissions.noShare = bundle.getBoolean("SI_NO_SHARE", false);
            permissions.noSharePublicly = bundle.getBoolean("SI_NO_SHARE_PUBLICLY", false);
            permissions.noExpungeNote = bundle.getBoolean("SI_NO_EXPUNGE_NOTE", false);
            permissions.noDelete = bundle.getBoolean("SI_NO_SET_IS_ACTIVE", false);
            permissions.noSetNotebook = bundle.getBoolean("SI_NO_SET_NOTEBOOK", false);
            permissions.noSetTags = bundle.getBoolean("SI_NO_SET_TAGS", false);
            permissions.noSetNoteAttributes = bundle.getBoolean("SI_NO_SET_NOTE_ATTRIBUTES", false);
            permissions.noGetNoteVersion = bundle.getBoolean("SI_NO_GET_NOTE_VERSION", false);
            permissions.readSession = bundle.getInt("SI_NO_READ_S", 0);
            permissions.updateTitleSession = bundle.getInt("SI_NO_UPDATE_TITLE_S", 0);
            permissions.updateContentSession = bundle.getInt("SI_NO_UPDATE_CONTENT_S", 0);
            permissions.emailSession = bundle.getInt("SI_NO_EMAIL_S", 0);
            permissions.shareSession = bundle.getInt("SI_NO_SHARE_S", 0);
            permissions.sharePubliclySession = bundle.getInt("SI_NO_SHARE_PUBLICLY_S", 0);
            permissions.expungeNoteSession = bundle.getInt("SI_NO_EXPUNGE_NOTE_S", 0);
            permissions.deleteSession = bundle.getInt("SI_NO_SET_IS_ACTIVE_S", 0);
            permissions.setNotebookSession = bundle.getInt("SI_NO_SET_NOTEBOOK_S", 0);
            permissions.setTagsSession = bundle.getInt("SI_NO_SET_TAGS_S", 0);
            permissions.setNoteAttributesSession = bundle.getInt("SI_NO_SET_NOTE_ATTRIBUTES_S", 0);
            permissions.getNoteVersionSession = bundle.getInt("SI_NO_GET_NOTE_VERSION_S", 0);
            return permissions;
        }
        return null;
    }

    public static Bundle toBundle(Permissions permissions) {
        if (permissions != null) {
            // Writes every field even when it holds its default, so the Bundle always carries all
            // 24 keys.
            Bundle bundle = new Bundle();
            bundle.putBoolean("SI_NO_READ", permissions.noRead);
            bundle.putBoolean("SI_NO_UPDATE_TITLE", permissions.noUpdateTitle);
            bundle.putBoolean("SI_NO_UPDATE_CONTENT", permissions.noUpdateContent);
            bundle.putBoolean("SI_NO_EMAIL", permissions.noEmail);
            bundle.putBoolean("SI_NO_SHARE", permissions.noShare);
            bundle.putBoolean("SI_NO_SHARE_PUBLICLY", permissions.noSharePublicly);
            bundle.putBoolean("SI_NO_EXPUNGE_NOTE", permissions.noExpungeNote);
            bundle.putBoolean("SI_NO_SET_IS_ACTIVE", permissions.noDelete);
            bundle.putBoolean("SI_NO_SET_NOTEBOOK", permissions.noSetNotebook);
            bundle.putBoolean("SI_NO_SET_TAGS", permissions.noSetTags);
            bundle.putBoolean("SI_NO_SET_NOTE_ATTRIBUTES", permissions.noSetNoteAttributes);
            bundle.putBoolean("SI_NO_GET_NOTE_VERSION", permissions.noGetNoteVersion);
            bundle.putInt("SI_NO_READ_S", permissions.readSession);
            bundle.putInt("SI_NO_UPDATE_TITLE_S", permissions.updateTitleSession);
            bundle.putInt("SI_NO_UPDATE_CONTENT_S", permissions.updateContentSession);
            bundle.putInt("SI_NO_EMAIL_S", permissions.emailSession);
            bundle.putInt("SI_NO_SHARE_S", permissions.shareSession);
            bundle.putInt("SI_NO_SHARE_PUBLICLY_S", permissions.sharePubliclySession);
            bundle.putInt("SI_NO_EXPUNGE_NOTE_S", permissions.expungeNoteSession);
            bundle.putInt("SI_NO_SET_IS_ACTIVE_S", permissions.deleteSession);
            bundle.putInt("SI_NO_SET_NOTEBOOK_S", permissions.setNotebookSession);
            bundle.putInt("SI_NO_SET_TAGS_S", permissions.setTagsSession);
            bundle.putInt("SI_NO_SET_NOTE_ATTRIBUTES_S", permissions.setNoteAttributesSession);
            bundle.putInt("SI_NO_GET_NOTE_VERSION_S", permissions.getNoteVersionSession);
            return bundle;
        }
        return null;
    }

    @Override
    public String toString() {
        // The labels use an m prefix that differs from the field names and from the Bundle keys.
        return "Permissions{" +
                "mNoRead=" + this.noRead +
                ", mNoUpdateTitle=" + this.noUpdateTitle +
                ", mNoUpdateContent=" + this.noUpdateContent +
                ", mNoEmail=" + this.noEmail +
                ", mNoShare=" + this.noShare +
                ", mNoSharePublicly=" + this.noSharePublicly +
                ", mNoExpungeNote=" + this.noExpungeNote +
                ", mNoDelete=" + this.noDelete +
                ", mNoSetNotebook=" + this.noSetNotebook +
                ", mNoSetTags=" + this.noSetTags +
                ", mNoSetNoteAttributes=" + this.noSetNoteAttributes +
                ", mNoGetNoteVersion=" + this.noGetNoteVersion +
                ", mReadSession=" + this.readSession +
                ", mUpdateTitleSession=" + this.updateTitleSession +
                ", mUpdateContentSession=" + this.updateContentSession +
                ", mEmailSession=" + this.emailSession +
                ", mShareSession=" + this.shareSession +
                ", mSharePubliclySession=" + this.sharePubliclySession +
                ", mExpungeNoteSession=" + this.expungeNoteSession +
                ", mDeleteSession=" + this.deleteSession +
                ", mSetNotebookSession=" + this.setNotebookSession +
                ", mSetTagsSession=" + this.setTagsSession +
                ", mSetNoteAttributesSession=" + this.setNoteAttributesSession +
                ", mGetNoteVersionSession=" + this.getNoteVersionSession + '}';
    }
}
