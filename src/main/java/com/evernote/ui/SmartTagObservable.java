/*
 * Emits one SmartTagInfo for each default sticker tag in the app resources. Each carries the tag
 * name, the account's default notebook GUID and that notebook's name. If the tag array fails to
 * load, the error is logged and the stream ends empty. A failure during the notebook lookup or
 * emission ends the stream with onError instead.
 */
package com.evernote.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.util.ClipboardUtils;
import com.obnevio.voicenote.R;

final class SmartTagObservable implements io.reactivex.ObservableOnSubscribe<SmartNotebookSettingsActivity.SmartTagInfo> {
    final AbstractAccount account;

    SmartTagObservable(AbstractAccount account) {
        this.account = account;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<SmartNotebookSettingsActivity.SmartTagInfo> e) throws Exception {

        String notebookName = null;
        String[] entries;
        Context context = Evernote.getAppContext();

        try {
            String[] defaultTags = context.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
            entries = ClipboardUtils.trimEntries(defaultTags, false);
        } catch(Throwable t) {
            try {
                SmartNotebookSettingsActivity.LOG.error(t, null);
            } finally {
                e.onComplete();
            }
            return;
        }

        // A null result from trimEntries also ends the stream without items.
        if(entries == null) {
            e.onComplete();
        } else {
            try {
                // Despite its name, userId holds the default notebook GUID. The notebook name is
                // looked up only when that GUID is non-empty; otherwise notebookName stays null.
                String userId = this.account.getSessionInfo().getDefaultNotebookGuid();
                if(!TextUtils.isEmpty(userId)) {
                    notebookName = this.account.getLinkedProvider().getNotebookNameOrShareName(userId, false);
                }

                for(int i = 0; i < entries.length; ++i) {
                    // Defaults.ENTRIES is read at the same index as entries, so it must be at
                    // least as long. A shorter array throws, which reaches onError after the
                    // earlier items were already emitted.
                    SmartNotebookSettingsActivity.SmartTagInfo info = new SmartNotebookSettingsActivity.SmartTagInfo(SmartNotebookSettingsActivity.Defaults.ENTRIES[i]);
                    info.tagName = entries[i];
                    info.userId = userId;
                    info.notebookName = notebookName;
                    e.onNext(info);
                }
            } catch(Throwable t) {
                // Returning here skips onComplete, so the stream ends with only the error.
                e.onError(t);
                return;
            }
            e.onComplete();
        }
    }
}
