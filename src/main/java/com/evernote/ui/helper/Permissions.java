package com.evernote.ui.helper;

import android.os.Bundle;

/**
 * Holds the restriction flags and their session ints, copied to and from a Bundle under the
 * "SI_NO_*" keys.
 */
public class Permissions {

    public boolean noRead;
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noEmail;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noExpungeNote;
    public boolean noDelete;
    public boolean noSetNotebook;
    public boolean noSetTags;
    public boolean noSetNoteAttributes;
    public boolean noGetNoteVersion;
    public int readSession;
    public int updateTitleSession;
    public int updateContentSession;
    public int emailSession;
    public int shareSession;
    public int sharePubliclySession;
    public int expungeNoteSession;
    public int deleteSession;
    public int setNotebookSession;
    public int setTagsSession;
    public int setNoteAttributesSession;
    public int getNoteVersionSession;

    /**
     * A null bundle gives null. Missing keys default to false or 0, meaning not restricted.
     */
    public static Permissions fromBundle(Bundle paramBundle) {
        if (paramBundle != null) {
            Permissions localPermissions = new Permissions();
            localPermissions.noRead = paramBundle.getBoolean("SI_NO_READ", false);
            localPermissions.noUpdateTitle = paramBundle.getBoolean("SI_NO_UPDATE_TITLE", false);
            localPermissions.noUpdateContent = paramBundle.getBoolean("SI_NO_UPDATE_CONTENT", false);
            localPermissions.noEmail = paramBundle.getBoolean("SI_NO_EMAIL", false);
            localPermissions.noShare = paramBundle.getBoolean("SI_NO_SHARE", false);
            localPermissions.noSharePublicly = paramBundle.getBoolean("SI_NO_SHARE_PUBLICLY", false);
            localPermissions.noExpungeNote = paramBundle.getBoolean("SI_NO_EXPUNGE_NOTE", false);
            // noDelete is stored under the SI_NO_SET_IS_ACTIVE key. toBundle must use the same
            // key, or a round trip loses it.
            localPermissions.noDelete = paramBundle.getBoolean("SI_NO_SET_IS_ACTIVE", false);
            localPermissions.noSetNotebook = paramBundle.getBoolean("SI_NO_SET_NOTEBOOK", false);
            localPermissions.noSetTags = paramBundle.getBoolean("SI_NO_SET_TAGS", false);
            localPermissions.noSetNoteAttributes = paramBundle.getBoolean("SI_NO_SET_NOTE_ATTRIBUTES", false);
            localPermissions.noGetNoteVersion = paramBundle.getBoolean("SI_NO_GET_NOTE_VERSION", false);
            // Each session value uses its flag's key plus "_S".
            localPermissions.readSession = paramBundle.getInt("SI_NO_READ_S", 0);
            localPermissions.updateTitleSession = paramBundle.getInt("SI_NO_UPDATE_TITLE_S", 0);
            localPermissions.updateContentSession = paramBundle.getInt("SI_NO_UPDATE_CONTENT_S", 0);
            localPermissions.emailSession = paramBundle.getInt("SI_NO_EMAIL_S", 0);
            localPermissions.shareSession = paramBundle.getInt("SI_NO_SHARE_S", 0);
            localPermissions.sharePubliclySession = paramBundle.getInt("SI_NO_SHARE_PUBLICLY_S", 0);
            localPermissions.expungeNoteSession = paramBundle.getInt("SI_NO_EXPUNGE_NOTE_S", 0);
            localPermissions.deleteSession = paramBundle.getInt("SI_NO_SET_IS_ACTIVE_S", 0);
            localPermissions.setNotebookSession = paramBundle.getInt("SI_NO_SET_NOTEBOOK_S", 0);
            localPermissions.setTagsSession = paramBundle.getInt("SI_NO_SET_TAGS_S", 0);
            localPermissions.setNoteAttributesSession = paramBundle.getInt("SI_NO_SET_NOTE_ATTRIBUTES_S", 0);
            localPermissions.getNoteVersionSession = paramBundle.getInt("SI_NO_GET_NOTE_VERSION_S", 0);
            return localPermissions;
        }
        return null;
    }

    /**
     * The inverse of fromBundle, with identical keys, so fromBundle(toBundle(p)) restores every
     * field. A null input gives null.
     */
    public static Bundle toBundle(Permissions paramPermissions) {
        if (paramPermissions != null) {
            Bundle localBundle = new Bundle();
            localBundle.putBoolean("SI_NO_READ", paramPermissions.noRead);
            localBundle.putBoolean("SI_NO_UPDATE_TITLE", paramPermissions.noUpdateTitle);
            localBundle.putBoolean("SI_NO_UPDATE_CONTENT", paramPermissions.noUpdateContent);
            localBundle.putBoolean("SI_NO_EMAIL", paramPermissions.noEmail);
            localBundle.putBoolean("SI_NO_SHARE", paramPermissions.noShare);
            localBundle.putBoolean("SI_NO_SHARE_PUBLICLY", paramPermissions.noSharePublicly);
            localBundle.putBoolean("SI_NO_EXPUNGE_NOTE", paramPermissions.noExpungeNote);
            localBundle.putBoolean("SI_NO_SET_IS_ACTIVE", paramPermissions.noDelete);
            localBundle.putBoolean("SI_NO_SET_NOTEBOOK", paramPermissions.noSetNotebook);
            localBundle.putBoolean("SI_NO_SET_TAGS", paramPermissions.noSetTags);
            localBundle.putBoolean("SI_NO_SET_NOTE_ATTRIBUTES", paramPermissions.noSetNoteAttributes);
            localBundle.putBoolean("SI_NO_GET_NOTE_VERSION", paramPermissions.noGetNoteVersion);
            localBundle.putInt("SI_NO_READ_S", paramPermissions.readSession);
            localBundle.putInt("SI_NO_UPDATE_TITLE_S", paramPermissions.updateTitleSession);
            localBundle.putInt("SI_NO_UPDATE_CONTENT_S", paramPermissions.updateContentSession);
            localBundle.putInt("SI_NO_EMAIL_S", paramPermissions.emailSession);
            localBundle.putInt("SI_NO_SHARE_S", paramPermissions.shareSession);
            localBundle.putInt("SI_NO_SHARE_PUBLICLY_S", paramPermissions.sharePubliclySession);
            localBundle.putInt("SI_NO_EXPUNGE_NOTE_S", paramPermissions.expungeNoteSession);
            localBundle.putInt("SI_NO_SET_IS_ACTIVE_S", paramPermissions.deleteSession);
            localBundle.putInt("SI_NO_SET_NOTEBOOK_S", paramPermissions.setNotebookSession);
            localBundle.putInt("SI_NO_SET_TAGS_S", paramPermissions.setTagsSession);
            localBundle.putInt("SI_NO_SET_NOTE_ATTRIBUTES_S", paramPermissions.setNoteAttributesSession);
            localBundle.putInt("SI_NO_GET_NOTE_VERSION_S", paramPermissions.getNoteVersionSession);
            return localBundle;
        }
        return null;
    }

    @Override
    public String toString() {
        // The labels carry an "m" prefix that the field names do not have.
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
