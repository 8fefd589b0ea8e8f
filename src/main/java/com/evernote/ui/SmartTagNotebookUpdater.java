/*
 * Fills in the notebook for each smart tag passing through. A tag that has a notebook GUID just
 * gets its name looked up. A tag without one is moved to the account's default notebook: its smart
 * tags row is updated by sticker id, and the info is marked as non-linked and non-business. The
 * same object is returned, changed in place.
 */
package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;

import io.reactivex.functions.Function;

final class SmartTagNotebookUpdater implements Function<SmartNotebookSettingsActivity.SmartTagInfo, SmartNotebookSettingsActivity.SmartTagInfo> {
    /**
     * Default notebook GUID and name, looked up once per instance and reused for later tags; while
     * the default GUID is null, the lookup repeats on each call.
     */
    private String notebookGuid;
    private String notebookName;
    final AbstractAccount account;

    SmartTagNotebookUpdater(AbstractAccount abstractAccount) {
        this.account = abstractAccount;
    }

    @Override
    public SmartNotebookSettingsActivity.SmartTagInfo apply(SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo) throws Exception {
        if (smartTagInfo.notebookGuid != null) {
            smartTagInfo.notebookName = this.account.getLinkedProvider().getNotebookName(smartTagInfo.notebookGuid, smartTagInfo.notebookIsLinked);
        } else {
            if (this.notebookGuid == null) {
                this.notebookGuid = this.account.getSessionInfo().getDefaultNotebookGuid();
                if (this.notebookGuid != null) {
                    this.notebookName = this.account.getLinkedProvider().getNotebookName(this.notebookGuid, false);
                }
            }
            // Without a default notebook the tag keeps no notebook and nothing is written.
            if (this.notebookGuid != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("notebook_guid", this.notebookGuid);
                this.account.getSyncStateProvider().update(NoteProviderUris.SmartTags.CONTENT_URI, contentValues, "sticker_id=?", new String[]{String.valueOf(smartTagInfo.stickerId)});
                smartTagInfo.notebookName = this.notebookName;
                smartTagInfo.notebookGuid = this.notebookGuid;
                smartTagInfo.notebookIsLinked = false;
                smartTagInfo.notebookIsBusiness = false;
            }
        }
        SmartNotebookSettingsActivity.LOGGER.debug("smart tags: " + smartTagInfo, null);
        return smartTagInfo;
    }
}
