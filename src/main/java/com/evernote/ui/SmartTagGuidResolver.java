/*
 * Fills a smart tag's tagName from the account's tag provider, looked up by its tagGuid and linked
 * flag. Entries with a null tagGuid pass through unchanged, and the same object is returned,
 * changed in place.
 */
package com.evernote.ui;

import com.evernote.client.AbstractAccount;

import io.reactivex.functions.Function;

final class SmartTagGuidResolver implements Function<SmartNotebookSettingsActivity.SmartTagInfo, SmartNotebookSettingsActivity.SmartTagInfo> {
    final AbstractAccount account;

    SmartTagGuidResolver(AbstractAccount abstractAccount) {
        this.account = abstractAccount;
    }

    @Override
    public SmartNotebookSettingsActivity.SmartTagInfo apply(SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo) throws Exception {
        if (smartTagInfo.tagGuid != null) {
            smartTagInfo.tagName = this.account.getTagProvider().getTagName(smartTagInfo.tagGuid, smartTagInfo.tagIsLinked);
        }
        return smartTagInfo;
    }
}
